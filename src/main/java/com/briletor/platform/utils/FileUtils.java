/*
 * Static helpers for files under the app's data directory on external storage. They download a URL
 * to a file on a background thread, build the cache, apps, shares and logs directory tree, name
 * new log and zip files, merge files into a zip archive, copy streams and build a device-info
 * header for logs. Each directory helper starts from ensureDataDirExists, and the two log
 * subdirectories go through ensureLogFilesExists, so calling any of them creates the missing
 * parents. Download progress and results go through a Handler made on the caller's thread. copy
 * and appendZipTo share one soft-referenced 4 KB buffer from getTempBuffer.
 */
package com.briletor.platform.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.briletor.platform.appupgrade.CancellationSignal;
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
    private static final String	ORIGIN_LOG_FILE_SUFFIX					= ".log";
    private static final String	ZIP_LOG_FILE_SUFFIX					= ".zip";

    public static final String	DIR_ANDROID							= "Android/data/";
    public static final String	LOG_DIR_NAME							= "logs/";
    public static final String	SHARE_DIR_NAME						= "shares/";
    public static final String	CACHE_DIR_NAME						= "cache/";
    public static final String	UPGRADE_APPFILE_DIR_NAME				= "apps/";
    public static final String	LOG_ZIP_FILE_DIR_NAME					= "zipFiles/";
    public static final String	LOG_ORIGIN_FILE_DIR_NAME				= "originFiles/";
    private static final String	TAG									= "FileUtils";
    /**
     * Holds the Build-field part of the log header once constructOriginLogHeader has run; the DATE
     * line is never stored here.
     */
    private static String			sOriginLogFileHeaderCache 			= null;
    /**
     * Reused 4096-byte copy buffer; the soft reference lets the garbage collector reclaim it under
     * memory pressure, and getTempBuffer then allocates a new one.
     */
    private static SoftReference<byte[]>	sBuffer = null;
    
    /**
     * 异步获取网络下载文件
     */
    public static File downloadFile(final Context context, final String uri, String downloadPath, final IAsyncResultCallback<File> callback, final CancellationSignal cancellationSignal) {
        // A null or empty uri returns null at once: no thread is started and the callback is never
        // called.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // The Handler binds to the calling thread's Looper, so progress, result and error
        // callbacks all run on that thread; the caller therefore needs a prepared Looper, or this
        // constructor throws.
        final Handler handler = new Handler();
        // Returned straight away while the background thread is still writing, so readers must
        // wait for onResult before using the contents.
        final File file = new File(downloadPath);
        new Thread(new Runnable() {
            // One progress runnable is reused: setParams overwrites the percentage, and
            // removeCallbacks before post keeps at most one progress update queued.
            PartDownloadPostRunnable<File> mRunnable = new PartDownloadPostRunnable<File>(callback);;
            @Override
            public void run() {
                URL url;
                boolean isSuccess = true;
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                long progress = 0;
                long length = 0;
                Md5Tracker tracker = new Md5Tracker();

                try {
                    url = new URL(uri);
                    URLConnection urlConnection = url.openConnection();
                    // 1000 * 60 * 60 = 3,600,000 ms, so both the connect and read timeouts are one
                    // hour.
                    urlConnection.setConnectTimeout(1000 * 60 * 60);
                    urlConnection.setReadTimeout(1000 * 60 * 60);
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    // Is -1 when the server sends no length, and then the progress percentage is
                    // never updated.
                    length = urlConnection.getContentLength();
                    byte[] bs = new byte[1024 * 4];
                    int len = 0;
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    // The tracker sees exactly the chunks written to the file, and endTrack runs
                    // in finally, so the digest matches whatever bytes reached disk.
                    tracker.beginTrack();
                    while ((len = in.read(bs)) != -1) {
                        // Cancellation is checked only after each read returns. A canceled
                        // download keeps its partial file and is reported as onError(-1).
                        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                            isSuccess = false;
                            break;
                        }
                        out.write(bs, 0, len);
                        tracker.track(bs, 0, len);
                        progress += len;
                        if (length > 0) {
                            // Multiplying in long avoids int overflow on large files; e.g.
                            // progress 2048 of length 8192 gives 2048 * 100 / 8192 = 25.
                            mRunnable.setParams((int) (progress * 100 / length));
                        }
                        handler.removeCallbacks(mRunnable);
                        handler.post(mRunnable);
                    }
                    out.flush();
                } catch (MalformedURLException e) {
                    Log.printError(TAG, e);
                    isSuccess = false;
                } catch (IOException e) {
                    Log.printError(TAG, e);
                    isSuccess = false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.printError(TAG, e);
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.printError(TAG, e);
                        }
                    }

                    // The MD5 is computed and stored under the file's absolute path on every path
                    // through this block, including failure and cancel.
                    tracker.endTrack();
                    String md5 = tracker.getMd5Code();
                    SPUtils.saveMd5(file.getAbsolutePath(), md5);

                    // A canceled read, a bad URL and an IOException all end here with isSuccess
                    // false and report the same code, -1.
                    if (isSuccess) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(file);
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(-1);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
        return file;
    }

    /**
     * mkdirs results are ignored here and in the sibling helpers, so the returned directory may
     * not exist if creation failed.
     */
    public static File ensureCacheDirExists() {
        File file = new File(ensureDataDirExists(), CACHE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Resolves to the external storage root plus "Android/data/com.briletor.platform". A plain
     * file at that path is deleted and replaced by a directory.
     */
    public static File ensureDataDirExists() {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_ANDROID);
        dir = new File(dir, "com.briletor.platform");
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            if (!dir.isDirectory()) {
                boolean succ = dir.delete();
                Log.d(TAG, "delete data dir result: " + succ);
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static File ensureAppsDirExists() {
        File file = new File(ensureDataDirExists(), UPGRADE_APPFILE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
    
    public static File ensureOriginLogsDirExists() {
        File file = new File(ensureLogFilesExists(), LOG_ORIGIN_FILE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File ensureZipLogsDirExists() {
        File file = new File(ensureLogFilesExists(), LOG_ZIP_FILE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
    
    /**
     * Only builds the File object, named with the current millisecond time plus ".log"; nothing is
     * created on disk.
     */
    public static File createNewOriginLogFile() {
        return new File(ensureOriginLogsDirExists(), System.currentTimeMillis() + ORIGIN_LOG_FILE_SUFFIX);
    }

    /**
     * Returns whatever listFiles lists first, in no guaranteed order. An empty or unreadable
     * directory yields a new millisecond-named ".zip" File that does not exist yet.
     */
    public static File getOrCreateNewZipLogFile() {
        File dir = ensureZipLogsDirExists();
        File[] files = dir.listFiles();
        File result = null;
        if (files == null || files.length <= 0 || files[0] == null) {
            result = new File(dir, System.currentTimeMillis() + ZIP_LOG_FILE_SUFFIX);
        } else {
            result = files[0];
        }
        return result;
    }

    public static File ensureShareDirExits() {
        File file = new File(ensureDataDirExists(), SHARE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * ZipOutputStream cannot append, so an existing archive is first copied to its path plus
     * "temp". The archive is then reopened for writing, which truncates it, the old entries are
     * copied back from the copy, and each new file is added as a top-level entry. Each added file
     * is deleted after it is compressed.
     */
    public static void addFileToZipFile(File zipFile, File... files) {
        if (files == null || zipFile == null) {
            return;
        }
        ZipOutputStream out = null;
        File temp = null;
        try {
            if (zipFile.exists()) {
                temp = new File(zipFile.getAbsolutePath() + "temp");
                copyFile(zipFile, temp);
                // The length check makes sure the copy is complete before the original gets
                // truncated; on return, finally still deletes the partial copy.
                if (!temp.exists() || temp.length() != zipFile.length()) {
                    Log.d(TAG, "copy of zip file incomplete, keep original");
                    return;
                }
            }
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            if (temp != null) {
                appendZipTo(temp, out);
            }

            for (File file : files) {
                // An empty basedir makes the entry name the file's bare name. A name already in
                // the archive makes putNextEntry throw ZipException, an IOException caught below,
                // so the remaining files are skipped.
                compressFile(file, out, "");
            }
        } catch (FileNotFoundException e) {
            Log.printError(TAG, e);
        } catch (IOException e) {
            Log.printError(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.printError(TAG, e);
                }
            }
            if (temp != null) {
                // Runs on every exit path, so the temporary copy never outlives the call.
                temp.delete();
            }
        }
    }
    
    /**
     * Errors are logged, not thrown, and both streams are closed whether or not the copy
     * succeeded.
     */
    public static void copyStreamAndClose(InputStream in, OutputStream out) {
        try {
            copy(in, out);
        } catch (IOException e) {
            Log.printError(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.printError(TAG, e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.printError(TAG, e);
                }
            }
        }
    }
    
    /**
     * Does nothing when src is null or missing or dest is null; failing to open either file is
     * only logged.
     */
    public static void copyFile(File src, File dest) {
        if (src != null && src.exists() && dest != null) {
            try {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);
                copyStreamAndClose(in, out);
            } catch (FileNotFoundException e) {
                Log.printError(TAG, e);
            }
        }
    }
    
    
    /**
     * Build fields are formatted once and cached, while a fresh DATE line is prepended on every
     * call.
     */
    public static String constructOriginLogHeader() {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(sOriginLogFileHeaderCache)) {
            builder.append("ID: ").append(Build.ID).append("\n");
            builder.append("BOARD: ").append(Build.BOARD).append("\n");
            builder.append("BOOTLOADER: ").append(Build.BOOTLOADER).append("\n");
            builder.append("BRAND: ").append(Build.BRAND).append("\n");
            builder.append("CPU_ABI: ").append(Build.CPU_ABI).append("\n");
            builder.append("CPU_ABI2: ").append(Build.CPU_ABI2).append("\n");
            builder.append("DEVICE: ").append(Build.DEVICE).append("\n");
            builder.append("HARDWARE: ").append(Build.HARDWARE).append("\n");
            builder.append("HOST: ").append(Build.HOST).append("\n");
            builder.append("MANUFACTURER: ").append(Build.MANUFACTURER).append("\n");
            builder.append("TIME: ").append(Build.TIME).append("\n");
            builder.append("PRODUCT: ").append(Build.PRODUCT).append("\n");
            builder.append("USER: ").append(Build.USER).append("\n");
            builder.append("RADIO: ").append(Build.RADIO).append("\n");
            builder.append("DISPLAY: ").append(Build.DISPLAY).append("\n");
            builder.append("\n");
            sOriginLogFileHeaderCache = builder.toString();
        } else {
            builder.append(sOriginLogFileHeaderCache);
        }
        // Inserting at index 0 puts the current date above the cached or newly built device lines.
        builder.insert(0, "DATE: " + new Date() + "\n");
        return builder.toString();
    }
    

    public static File ensureLogFilesExists() {
        File file = new File(ensureDataDirExists(), LOG_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
    
    /**
     * Returns the shared buffer if it is still reachable, otherwise a new 4096-byte one.
     */
    private static byte[] getTempBuffer() {
        byte[] buffer = null;
        if (sBuffer != null) {
            buffer = sBuffer.get();
        }
        // allocate again when there was no buffer yet or it has been collected
        if (buffer == null) {
            buffer = new byte[4096];
            sBuffer = new SoftReference<byte[]>(buffer);
        }
        return buffer;
    }
    
    /**
     * Each entry object from the old archive is passed to putNextEntry, so names and metadata
     * carry over, while the contents are streamed through copy. Zip errors are logged, and the
     * entries copied so far stay in the output.
     */
    private static void appendZipTo(File temp, ZipOutputStream out) {
        ZipFile tempZip = null;
        try {
            tempZip = new ZipFile(temp);
            Enumeration<? extends ZipEntry> enumeration = tempZip.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                out.putNextEntry(entry);
                InputStream in = tempZip.getInputStream(entry);
                copy(in, out);
                out.closeEntry();
            }
        } catch (ZipException e) {
            Log.printError(TAG, e);
        } catch (IOException e) {
            Log.printError(TAG, e);
        } finally {
            if (tempZip != null) {
                try {
                    tempZip.close();
                } catch (IOException e) {
                    Log.printError(TAG, e);
                }
            }
        }
    }
    
    /**
     * A null stream on either side copies nothing. Neither stream is flushed or closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) return;
        byte[] buffer = getTempBuffer();
        int length = 0;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
    
    /**
     * The entry is named basedir plus the file name. A missing file or null stream adds no entry.
     * closeEntry runs in finally, so an entry opened before a read error is still closed.
     */
    private static void compressFile(File file, ZipOutputStream out, String basedir) throws IOException {
        if (!file.exists() || out == null) {
            return;
        }
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            ZipEntry entry = new ZipEntry(basedir + file.getName());
            out.putNextEntry(entry);
            int count;
            byte data[] = new byte[1024 * 4];
            while ((count = bis.read(data, 0, 1024 * 4)) != -1) {
                out.write(data, 0, count);
            }
            // Closing before delete releases the file handle. The second close in finally is a
            // no-op on an already closed stream.
            bis.close();
            file.delete();
        } finally {
            if (bis != null) {
                bis.close();
            }
            out.closeEntry();
        }
    }
    
    /**
     * Carries the latest download percentage from the download thread to the handler thread. mLock
     * guards that handoff, so run always reads a fully written value.
     */
    private static class PartDownloadPostRunnable<T> implements Runnable {
        private Object mLock = new Object();
        int mParams;
        IAsyncResultCallback<T> callback;

        PartDownloadPostRunnable(IAsyncResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            int params;
            synchronized (mLock) {
                params = mParams;
            }
            if (callback != null) {
                // Only the percentage is delivered; the second argument of onPartResult is always
                // null here.
                callback.onPartResult(params, null);
            }
        }

        public void setParams(int params) {
            synchronized (mLock) {
                mParams = params;
            }
        }
    }
}

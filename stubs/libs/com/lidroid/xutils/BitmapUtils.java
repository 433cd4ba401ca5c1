// Stand-in for xUtils 2's BitmapUtils: display() loads an image URL into a view. The image comes
// from a memory cache, a disk cache file or an HTTP GET on a background thread, is decoded with
// BitmapFactory (scaled down to the configured maximum size) and handed to the callback on the
// main thread. A view that was given a newer URL meanwhile is left alone.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "xutils-bitmap");
        t.setDaemon(true);
        return t;
    });

    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    /** The URL each view should show now; read and written on the main thread. */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();
    private int maxWidth;
    private int maxHeight;

    public BitmapUtils(Context context, String diskCachePath) {
        diskCacheDir = diskCachePath == null ? null : new File(diskCachePath);
        int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(Math.max(cacheKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public <T extends View> void display(final T container, final String uri,
            final DefaultBitmapLoadCallBack<T> callBack) {
        wanted.put(container, uri);
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(uri);
            main.post(() -> {
                if (bitmap != null) {
                    memoryCache.put(uri, bitmap);
                }
                if (!uri.equals(wanted.get(container))) {
                    return;
                }
                wanted.remove(container);
                if (bitmap != null) {
                    callBack.onLoadCompleted(container, uri, bitmap);
                } else {
                    // This stub passes null as the failed drawable, so DefaultBitmapLoadCallBack
                    // leaves the view as it was; xUtils 2 passes the load-failed drawable
                    // configured for the display.
                    callBack.onLoadFailed(container, uri, null);
                }
            });
        });
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir == null ? null : diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("img_")) {
                    file.delete();
                }
            }
        }
    }

    public void clearMemoryCache(String uri) {
        memoryCache.remove(uri);
    }

    public void clearDiskCache(String uri) {
        File file = cacheFile(uri);
        if (file != null) {
            file.delete();
        }
    }

    public void clearCache(String uri) {
        clearMemoryCache(uri);
        clearDiskCache(uri);
    }

    private File cacheFile(String uri) {
        return diskCacheDir == null ? null
                : new File(diskCacheDir, "img_" + Integer.toHexString(uri.hashCode()) + "_" + uri.length());
    }

    /** Runs on the executor; null when the image cannot be fetched or decoded. */
    private Bitmap load(String uri) {
        File file = cacheFile(uri);
        try {
            if (file != null && file.isFile()) {
                byte[] data = Files.readAllBytes(file.toPath());
                Bitmap bitmap = decode(data);
                if (bitmap != null) {
                    return bitmap;
                }
                file.delete();
            }
        } catch (IOException e) {
            // fall back to the network
        }
        byte[] data = fetch(uri);
        Bitmap bitmap = data == null ? null : decode(data);
        if (bitmap != null && file != null && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                // the image is shown all the same, only not cached
            }
        }
        return bitmap;
    }

    /**
     * This stub only reads through URL.openConnection. A bare file path or an assets/ path, which
     * xUtils 2 also loads, throws MalformedURLException here and gives null.
     */
    private static byte[] fetch(String uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() >= 300) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth
                    && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

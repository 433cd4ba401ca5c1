package com.briletor.platform.appupgrade;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.briletor.platform.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a downloaded upgrade package (in {@link FileUtils#ensureAppsDirExists()}) to the installer
 * as a content:// uri, read-only: from Android 7 on, a file:// uri given to another app throws
 * FileUriExposedException. Not exported; the installer reads it through the uri permission that
 * the install intent grants.
 */
public class ApkFileProvider extends ContentProvider {

    private static final String AUTHORITY = "com.briletor.platform.apkfiles";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static Uri getUri(File apkFile) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(apkFile.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(FileUtils.ensureAppsDirExists(), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

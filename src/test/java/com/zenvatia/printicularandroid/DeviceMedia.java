/*
 * Serves as the device's media store in tests. install() registers this provider under the
 * MediaStore authority. addPhoto() writes a small JPEG under DCIM and inserts its row through the
 * content resolver, and the app's own queries then read those rows back. Rows live in an in-memory
 * SQLite table made in onCreate, and insert fills in the bucket id and name from the file's folder
 * so photos group by folder. Updates, deletes and type lookups do nothing.
 */
package com.zenvatia.printicularandroid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's media store, which Robolectric lacks: image rows kept in SQLite as a device keeps them,
 * each row's folder (bucket id and name) taken from its file's directory as the device's media
 * scanner does.
 */
public class DeviceMedia extends ContentProvider {

    /**
     * In-memory, so rows last only as long as this provider instance.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Must run before addPhoto or any media query, since both go through the resolver to this
        // authority.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Writes a JPEG into DCIM/folder and adds its row, as the camera and the scanner do. */
    public static File addPhoto(String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        // An existing folder is fine; the result is not checked.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60 by 40 image, matching the width and height put in the row.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(ImageColumns.DATA, file.getPath());
        row.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, so the file's millisecond time is divided by 1000.
        row.put(ImageColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(ImageColumns.WIDTH, 60);
        row.put(ImageColumns.HEIGHT, 40);
        // Goes through the resolver rather than the database, so insert() adds the bucket columns.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        // Column names follow MediaStore's image columns, so the app's projections and selections
        // work unchanged.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " date_added INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0,"
                + " bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(values.getAsString(ImageColumns.DATA)).getParentFile();
        // The bucket id is the hash of the lower-cased folder path as text, so two files in
        // DCIM/Trip share one id and the name "Trip".
        values.put(ImageColumns.BUCKET_ID, String.valueOf(dir.getPath().toLowerCase(Locale.ROOT).hashCode()));
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, dir.getName());
        // Appends the new row id to the given URI.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored; every query reads the one images table.
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}

package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The device's photos, read from MediaStore. The first album holds every photo, newest first,
 * followed by one album per folder (MediaStore bucket). Photos point at their files, so they count
 * as local and the cart can check the file is still there.
 */
public class LocalSource extends PhotoSource {

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
    };

    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

    @Override
    public boolean isLoggedIn(@NonNull Context context) {
        return true;
    }

    @Override
    public Completable login(@NonNull Activity activity) {
        return Completable.complete();
    }

    @Override
    public void logOut(@NonNull Context context) {
        // The device's own photos need no sign-in.
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.LOCAL;
    }

    /**
     * No photos give no albums at all, not an empty "All" album.
     */
    @Override
    public Observable<List<Album>> loadAlbums(@NonNull Context context) {
        return Observable.fromCallable(() -> {
            Map<String, PhotoAlbum> folders = new LinkedHashMap<>();
            List<Photo> photos = query(context, null, null, folders);
            List<Album> albums = new ArrayList<>();
            if (!photos.isEmpty()) {
                PhotoAlbum all = new PhotoAlbum(ALL, ALL);
                all.setInternalPhotos(photos);
                albums.add(all);
                albums.addAll(folders.values());
            }
            return albums;
        });
    }

    @Override
    public Observable<List<Photo>> loadPhotos(@NonNull Context context, @NonNull PhotoAlbum album) {
        return Observable.fromCallable(() -> {
            List<Photo> photos = ALL.equals(album.getId())
                    ? query(context, null, null, null)
                    : query(context, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{album.getId()}, null);
            album.setInternalPhotos(photos);
            return photos;
        });
    }

    /**
     * Reads the matching images, skipping rows without a file path or with a type that is not an
     * image. When folders is given, each photo is also added to the album of its folder. A missing
     * media provider reads as no photos.
     */
    private static List<Photo> query(Context context, @Nullable String selection, @Nullable String[] selectionArgs,
                                     @Nullable Map<String, PhotoAlbum> folders) {
        List<Photo> photos = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, SORT_ORDER)) {
            if (cursor == null) {
                return photos;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                if (path == null) {
                    continue;
                }
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
                if (!isMimeTypeAnImage(mimeType != null ? mimeType : guessMimeType(path))) {
                    continue;
                }
                Photo photo = toPhoto(cursor, path);
                photos.add(photo);

                if (folders != null) {
                    String folderId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                    String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    if (folderId != null) {
                        PhotoAlbum folder = folders.get(folderId);
                        if (folder == null) {
                            folder = new PhotoAlbum(folderId, folderName != null ? folderName : folderId);
                            folder.setInternalPhotos(new ArrayList<>());
                            folders.put(folderId, folder);
                        }
                        folder.getInternalPhotos().add(photo);
                    }
                }
            }
        }
        return photos;
    }

    /**
     * The id matches the one a shared gallery photo gets, so the same photo is recognised from
     * either path. A photo stored rotated by 90 or 270 degrees reports its upright size.
     */
    private static Photo toPhoto(Cursor cursor, String path) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
        int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
        int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
        String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));

        Uri uri = Uri.fromFile(new File(path));
        Photo photo = new Photo("local_" + id, uri, uri, SourceTypeEnum.LOCAL);
        photo.setName(new File(path).getName());
        if (date != null) {
            photo.setDate(date);
        }
        photo.setmOrientation(orientation);
        boolean sideways = orientation == 90 || orientation == 270;
        photo.setWidth(sideways ? height : width);
        photo.setHeight(sideways ? width : height);
        return photo;
    }
}

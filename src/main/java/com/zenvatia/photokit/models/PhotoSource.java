package com.zenvatia.photokit.models;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.Observable;

/**
 * A source that lists albums and the photos in them. Loading is cold: nothing runs until the
 * caller subscribes, on the scheduler the caller chooses.
 */
public abstract class PhotoSource extends Source {

    public abstract Observable<List<Album>> loadAlbums(@NonNull Context context);

    /**
     * Emits the album's photos and also keeps them in the album.
     */
    public abstract Observable<List<Photo>> loadPhotos(@NonNull Context context, @NonNull PhotoAlbum album);
}

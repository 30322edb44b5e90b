package com.zenvatia.photokit.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * An album that caches the photos its source loaded. Null photos mean nothing was loaded yet.
 */
public class PhotoAlbum extends Album {

    @Nullable
    private List<Photo> mInternalPhotos;

    public PhotoAlbum(@NonNull String id, @NonNull String name) {
        super(id, name);
    }

    @Nullable
    public List<Photo> getInternalPhotos() {
        return mInternalPhotos;
    }

    public void setInternalPhotos(@Nullable List<Photo> internalPhotos) {
        mInternalPhotos = internalPhotos;
    }

    /**
     * Valid while every cached photo is; one expired photo makes the album load again.
     */
    @Override
    public boolean isValid() {
        if (mInternalPhotos != null) {
            for (Photo photo : mInternalPhotos) {
                if (!photo.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }
}

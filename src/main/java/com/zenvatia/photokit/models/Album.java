package com.zenvatia.photokit.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A named group of photos within a source. The keyword is only used by sources that search, such
 * as the "google.search" album.
 */
public class Album {

    @NonNull
    private final String mId;

    @NonNull
    private final String mName;

    @Nullable
    private String mKeyword;

    public Album(@NonNull String id, @NonNull String name) {
        mId = id;
        mName = name;
    }

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public void setKeyword(@Nullable String keyword) {
        mKeyword = keyword;
    }

    /**
     * An album holds nothing that expires; subclasses that cache photos say otherwise.
     */
    public boolean isValid() {
        return true;
    }
}

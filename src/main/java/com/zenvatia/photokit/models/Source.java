/*
 * Serves as the abstract base for photo sources. Subclasses report login state, log in as a
 * Completable, log out and give their source type. The static helpers guess a MIME type from a
 * path's extension and test whether that type is an image.
 */
package com.zenvatia.photokit.models;

import android.app.Activity;
import android.content.Context;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvatia.photokit.SourceTypeEnum;

import io.reactivex.Completable;

public abstract class Source {

    public static final String ROOT = "Root";
    public static final String ALL = "All";

    public abstract boolean isLoggedIn(@NonNull Context context);
    public abstract Completable login(@NonNull Activity activity);
    public abstract void logOut(@NonNull Context context);

    public abstract SourceTypeEnum getSourceType();

    /**
     * Returns null when the extension is missing or not in the platform MIME table.
     */
    @Nullable
    protected static String guessMimeType(final String filePath) {

        final String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);

        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    /**
     * Substring match, so "image/png" passes, while null or an empty string fails.
     */
    protected static boolean isMimeTypeAnImage(final @Nullable String mimeType) {
        return mimeType != null && !mimeType.isEmpty() && mimeType.contains("image");
    }

}

package com.zenvatia.photokit;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Entry point of the photo kit; the application calls initialize once at start. No source of this
 * build reads anything from it: each takes the context from its caller, and Google Photos, the one
 * source the partner API switch concerns, is a sign-in stand-in. So it keeps nothing.
 */
public final class PhotoKit {

    private PhotoKit() {
    }

    public static void initialize(@NonNull Context context, boolean enableGooglePhotosPartnerApi) {
    }
}

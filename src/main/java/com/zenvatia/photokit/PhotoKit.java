package com.zenvatia.photokit;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Entry point of the photo kit. The application calls initialize once at start; the sources are
 * built afresh on every use, so what they share lives here.
 */
public final class PhotoKit {

    private static Context sContext;
    private static boolean sGooglePhotosPartnerApiEnabled;

    private PhotoKit() {
    }

    /**
     * Keeps the application context, never an activity, so nothing is leaked across screens.
     */
    public static void initialize(@NonNull Context context, boolean enableGooglePhotosPartnerApi) {
        sContext = context.getApplicationContext();
        sGooglePhotosPartnerApiEnabled = enableGooglePhotosPartnerApi;
    }
}

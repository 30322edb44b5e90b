package com.zenvatia.printicularandroid;

/**
 * Build settings of the app.
 */
public final class BuildConfig {
    /**
     * The Google Photos partner API is not available to this build.
     */
    public static final boolean ENABLE_GOOGLE_PHOTOS_PARTNER_API = false;
}

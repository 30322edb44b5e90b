package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenvatia.printicularandroid.PrinticularApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Feature settings read from Firebase Remote Config. The defaults are in
 * R.xml.remote_config_defaults; the Context parameters are not needed for the lookup.
 */
public class FirebaseSettings {

    private static final String NEW_UPLOADER_ENABLED = "new_uploader_enabled";
    private static final String TRANSFER_ACCELERATION_ENABLED = "transfer_acceleration_enabled";
    private static final String UNAVAILABLE_PRODUCT_IDS = "unavailable_product_ids";
    private static final String SPECIAL_PRODUCT_STORE_SEARCH_ENABLED = "special_product_store_search_enabled";
    private static final String SPECIAL_PRODUCT_STORE_DISTANCE = "special_product_store_distance";
    private static final String SHIPPING_OPTIONS_ENABLED = "shipping_options_enabled";
    private static final String PREVIEW_DIALOG_BACKGROUND_COLOR = "preview_dialog_background_color";
    private static final String PHOTO_SOURCES_ORDER = "photo_sources_order";

    private static final String[] ALL_KEYS = {NEW_UPLOADER_ENABLED, TRANSFER_ACCELERATION_ENABLED,
            UNAVAILABLE_PRODUCT_IDS, SPECIAL_PRODUCT_STORE_SEARCH_ENABLED, SPECIAL_PRODUCT_STORE_DISTANCE,
            SHIPPING_OPTIONS_ENABLED, PREVIEW_DIALOG_BACKGROUND_COLOR, PHOTO_SOURCES_ORDER};

    /**
     * Set once the values have been logged for the current order.
     */
    private static boolean sIsLogged = false;

    private static FirebaseRemoteConfig config() {
        return FirebaseRemoteConfig.getInstance();
    }

    public static boolean isNewUploaderEnabled(Context context) {
        return config().getBoolean(NEW_UPLOADER_ENABLED);
    }

    public static boolean isTransferAccelerationEnabled(Context context) {
        return config().getBoolean(TRANSFER_ACCELERATION_ENABLED);
    }

    /**
     * False for a product whose id is in the comma-separated unavailable list.
     */
    public static boolean isProductAvailable(Context context, Product product) {
        return !splitList(config().getString(UNAVAILABLE_PRODUCT_IDS)).contains(product.getId());
    }

    public static boolean isSpecialProductStoreSearchEnabled(Context context) {
        return config().getBoolean(SPECIAL_PRODUCT_STORE_SEARCH_ENABLED);
    }

    /**
     * The largest store distance, in the unit of Store.getDistance, for special products.
     */
    public static double getSpecialProductStoreDistance(Context context) {
        return config().getDouble(SPECIAL_PRODUCT_STORE_DISTANCE);
    }

    public static boolean isShippingOptionsEnable(Context context) {
        return config().getBoolean(SHIPPING_OPTIONS_ENABLED);
    }

    /**
     * An empty value disables the preview dialog.
     */
    public static String getPreviewDialogBackgroundColorString(Context context) {
        return config().getString(PREVIEW_DIALOG_BACKGROUND_COLOR);
    }

    /**
     * EnumSourceType names in tab order, or null when the value is empty.
     */
    public static List<String> getOrderOfPhotoSources(Context context) {
        String value = config().getString(PHOTO_SOURCES_ORDER);
        return TextUtils.isEmpty(value) ? null : splitList(value);
    }

    /**
     * Logs every value once per order; resetLoggingStatus starts the next order.
     */
    public static void logAllConfigs(Context context) {
        if (sIsLogged) {
            return;
        }
        sIsLogged = true;
        PrinticularApplication application = (PrinticularApplication) context.getApplicationContext();
        for (String key : ALL_KEYS) {
            application.getAnalyticsTracker().logEvent("RemoteConfig", "remote_config",
                    key + ": " + config().getString(key), null);
        }
    }

    public static void resetLoggingStatus() {
        sIsLogged = false;
    }

    private static List<String> splitList(String value) {
        return Arrays.asList(value.trim().split("\\s*,\\s*"));
    }
}

/*
 * Maps the app's analytics calls onto Firebase Analytics events. Every event also carries the GTM
 * tracking id read from a string resource and a fixed app version name. init must run before any
 * log method, because it creates the FirebaseAnalytics handle that the log methods use. Purchases
 * become one ECOMMERCE_PURCHASE event with a nested list of per-item bundles.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalyticsImpl implements AnalyticsInterface {

    private static final String SCREEN_NAME_KEY = "screen_name";
    private static final String EVENT_LABEL_KEY = "Label";
    private static final String EVENT_VALUE_KEY = "Value";
    private static final String PRODUCT_LIST_KEY = "items";
    private static final String APP_VERSION_NAME_KEY = "app_version_name";
    private static final String GATRACKING_ID_GTM_KEY = "gatracking_id_gtm";
    private static final String EVENT_CATEGORY_VIEW_SCREEN = "SCREEN";
    private static final String EVENT_ACTION_VIEW_SCREEN = "view_screen";

    /**
     * Static, so all instances share it and the most recent init sets its value.
     */
    private static String GATRACKING_ID_GTM = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Application application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        GATRACKING_ID_GTM = application.getApplicationContext()
                .getString(R.string.gaTrackingId_gtm);
    }

    /**
     * Builds one bundle per line item, attaches them under "items" to a transaction bundle, and
     * logs a single purchase event.
     */
    @Override
    public void logPurchase(PrinticularOrder printicularOrder, Order sdkOrder, CountrySettings countrySettings) {
        //items
        ArrayList<Bundle> products = new ArrayList<>();
        List<LineItem> lineItems = sdkOrder.getLineItems();

        for (LineItem lineItem : lineItems) {
            Product product = lineItem.getProduct();
            Bundle productBundle = new Bundle();
            productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getShortDescription());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, String.valueOf(product.getCategoryId()));
            // The print service's display name is used both as each item's brand and as the
            // transaction's affiliation.
            productBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, printicularOrder.getPrintService().getDisplayName());
            productBundle.putLong(FirebaseAnalytics.Param.QUANTITY, lineItem.getQuantity());
            productBundle.putString(FirebaseAnalytics.Param.CURRENCY, sdkOrder.getCurrency());
            try {
                // A unit price such as "4.99" becomes 4.99; an unparseable price leaves PRICE out
                // of that item's bundle, but the item is still added to the list.
                productBundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(lineItem.getUnitPrice()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            products.add(productBundle);
        }

        //transaction
        Bundle orderBundle = new Bundle();
        orderBundle.putParcelableArrayList(PRODUCT_LIST_KEY, products);
        orderBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, sdkOrder.getId());
        orderBundle.putString(FirebaseAnalytics.Param.AFFILIATION, printicularOrder.getPrintService().getDisplayName());
        // Total, tax and freight come straight from the SDK order and are not recomputed from the
        // line items.
        orderBundle.putDouble(FirebaseAnalytics.Param.VALUE, sdkOrder.getTotal());
        orderBundle.putDouble(FirebaseAnalytics.Param.TAX, sdkOrder.getTaxTotal());
        orderBundle.putDouble(FirebaseAnalytics.Param.SHIPPING, sdkOrder.getFreightTotal());
        orderBundle.putString(FirebaseAnalytics.Param.CURRENCY, sdkOrder.getCurrency());
        orderBundle.putString(GATRACKING_ID_GTM_KEY, GATRACKING_ID_GTM);
        orderBundle.putString(APP_VERSION_NAME_KEY, "1.4.0");
        String couponCode = sdkOrder.getCouponCode();
        // The coupon parameter is added only when the order has a code.
        if (couponCode != null) {
            orderBundle.putString(FirebaseAnalytics.Param.COUPON, couponCode);
        }

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, orderBundle);
    }

    @Override
    public void logScreen(String title) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, EVENT_CATEGORY_VIEW_SCREEN);
        params.putString(SCREEN_NAME_KEY, title);
        params.putString(GATRACKING_ID_GTM_KEY, GATRACKING_ID_GTM);
        params.putString(APP_VERSION_NAME_KEY, "1.4.0");
        mFirebaseAnalytics.logEvent(EVENT_ACTION_VIEW_SCREEN, params);
    }

    @Override
    public void logEvent(String contentType, String action, String label, Integer value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(GATRACKING_ID_GTM_KEY, GATRACKING_ID_GTM);
        params.putString(APP_VERSION_NAME_KEY, "1.4.0");
        // Label and value are optional and are left out of the bundle when null, not stored as
        // null.
        if (label != null) {
            params.putString(EVENT_LABEL_KEY, label);
        }

        if (value != null) {
            params.putInt(EVENT_VALUE_KEY, value);
        }

        // The action becomes the Firebase event name, so callers are expected to pass a name
        // Firebase accepts; AnalyticsTracker lowercases it and replaces its spaces first.
        mFirebaseAnalytics.logEvent(action, params);
    }

    /**
     * Errors are events with content type "ERROR", the message as label and no value; for example,
     * the Rx handler's call logs event "rx_undeliverable_exception" with label "code, message".
     */
    @Override
    public void logError(String action, String errorMessage) {
        logEvent("ERROR", action, errorMessage, null);
    }
}

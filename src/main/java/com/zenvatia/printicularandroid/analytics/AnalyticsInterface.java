/*
 * Contract for one analytics backend. The app calls init with its Application first, then reports
 * screens, events, errors and purchases through the other four methods.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

/**
 * One analytics backend. Label, value and errorMessage may be null.
 */
public interface AnalyticsInterface {

    void init(Application application);

    /**
     * A purchase is reported with both the app-side order and the server's order, plus the country
     * settings.
     */
    void logPurchase(PrinticularOrder printicularOrder, Order sdkOrder, CountrySettings countrySettings);

    void logScreen(String screenName);

    void logEvent(String contentType, String action, String label, Integer value);

    void logError(String action, String errorMessage);
}

/*
 * Composite tracker that forwards every analytics call, in registration order, to a Facebook
 * tracker, a Firebase tracker and then any extra trackers the caller supplies. The constructor
 * initializes all of them, so each tracker is ready as soon as the composite exists.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

import java.util.ArrayList;
import java.util.Arrays;

public class AnalyticsTracker implements AnalyticsInterface {

    private final ArrayList<AnalyticsInterface> mAnalyticsObjects = new ArrayList<>();

    /**
     * The varargs may be null, as PrinticularApplication's default hook passes, in which case only
     * the two built-in trackers are used.
     */
    public AnalyticsTracker(Application application, AnalyticsInterface... analyticsInterfaces) {
        mAnalyticsObjects.add(new FacebookAnalyticsImpl());
        mAnalyticsObjects.add(new FirebaseAnalyticsImpl());


        if (analyticsInterfaces != null) {
            mAnalyticsObjects.addAll(Arrays.asList(analyticsInterfaces));
        }

        init(application);
    }

    /**
     * Calling this again re-initializes every delegate, not only newly added ones.
     */
    @Override
    public void init(Application application) {
        for (AnalyticsInterface ai : mAnalyticsObjects) {
            ai.init(application);
        }
    }

    @Override
    public void logPurchase(PrinticularOrder printicularOrder, Order sdkOrder,
                            CountrySettings countrySettings) {
        for (AnalyticsInterface ai : mAnalyticsObjects) {
            ai.logPurchase(printicularOrder, sdkOrder, countrySettings);
        }
    }

    @Override
    public void logScreen(String screenName) {
        for (AnalyticsInterface ai : mAnalyticsObjects) {
            ai.logScreen(screenName);
        }
    }

    /**
     * The action must be non-null; it is normalized before forwarding, so "Add To Cart" becomes
     * "add_to_cart".
     */
    @Override
    public void logEvent(String contentType, String action, String label, Integer value) {
        for (AnalyticsInterface ai : mAnalyticsObjects) {
            ai.logEvent(contentType, action.replace(" ", "_").toLowerCase(), label, value);
        }
    }

    /**
     * Unlike logEvent, the action is passed through without normalization.
     */
    @Override
    public void logError(String action, String errorMessage) {
        for (AnalyticsInterface ai : mAnalyticsObjects) {
            ai.logError(action, errorMessage);
        }
    }
}

/*
 * Reports app analytics to Facebook App Events through a logger created in init. Every other
 * method uses that logger, and mLogger is set only in init, so init must run first. Screens become
 * viewed-content events tagged "SCREEN". General events use the action as the event name, with the
 * content type and an optional label in a Bundle. Errors go through the same path under content
 * type "ERROR". Purchases send the server order's total and currency, with its id, line-item count
 * and print service name.
 */
package com.zenvatia.printicularandroid.analytics;

import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Sends screens, events, errors and purchases to Facebook App Events.
 */
public class FacebookAnalyticsImpl implements AnalyticsInterface {

    private static final String EVENT_CATEGORY_VIEW_SCREEN = "SCREEN";

    private AppEventsLogger mLogger;

    @Override
    public void init(Application application) {
        mLogger = AppEventsLogger.newLogger(application);
    }

    @Override
    public void logPurchase(PrinticularOrder printicularOrder, Order sdkOrder, CountrySettings countrySettings) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, sdkOrder.getId());
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, sdkOrder.getLineItems().size());
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, printicularOrder.getPrintService().getDisplayName());
        // Currency.getInstance throws IllegalArgumentException when the order's currency string is
        // not an ISO 4217 code, and then no purchase is logged.
        mLogger.logPurchase(BigDecimal.valueOf(sdkOrder.getTotal()),
                Currency.getInstance(sdkOrder.getCurrency()), params);
    }

    @Override
    public void logScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, EVENT_CATEGORY_VIEW_SCREEN);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, screenName);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    @Override
    public void logEvent(String contentType, String action, String label, Integer value) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        if (label != null) {
            params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, label);
        }

        // The value becomes the event's value to sum.
        if (value != null) {
            // The Integer is unboxed and widened to the double this logEvent overload takes, so 3
            // is sent as 3.0.
            mLogger.logEvent(action, value, params);
        } else {
            mLogger.logEvent(action, params);
        }
    }

    @Override
    public void logError(String action, String errorMessage) {
        // A null errorMessage leaves out the description, because logEvent skips a null label.
        logEvent("ERROR", action, errorMessage, null);
    }
}

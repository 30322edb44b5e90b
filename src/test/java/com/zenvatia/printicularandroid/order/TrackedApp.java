/*
 * An application for tests that adds one analytics tracker through the app's extra-trackers hook.
 * The tracker records "purchase <id>" for each purchase and the action name for each error in the
 * static logged list, which tests then read. Screens, events and init are ignored.
 */
package com.zenvatia.printicularandroid.order;

import android.app.Application;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.analytics.AnalyticsInterface;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app with one more tracker, through the app's own hook: it keeps the purchases and errors logged. */
public class TrackedApp extends PrinticularApplication {

    /**
     * A copy-on-write list, so adds and reads from different threads need no lock.
     */
    static final List<String> logged = new CopyOnWriteArrayList<>();

    @Override
    protected AnalyticsInterface[] getExtraAnalyticsInterface() {
        // Clearing here means the list holds only what was logged since the app last asked for its
        // extra trackers.
        logged.clear();
        return new AnalyticsInterface[] {new AnalyticsInterface() {
            public void init(Application application) {
            }

            public void logPurchase(PrinticularOrder printicularOrder, Order sdkOrder, CountrySettings countrySettings) {
                // The SDK order's id is used, which is the same id the confirmation screen
                // receives.
                logged.add("purchase " + sdkOrder.getId());
            }

            public void logScreen(String screenName) {
            }

            public void logEvent(String contentType, String action, String label, Integer value) {
            }

            public void logError(String action, String errorMessage) {
                // Only the action name is kept and the message is dropped, so tests match on names
                // such as the upload's missing-file action.
                logged.add(action);
            }
        }};
    }
}

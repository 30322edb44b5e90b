/*
 * Application subclass that holds process-wide order state, a lazily built analytics tracker, and
 * startup wiring. onCreate calls init, which builds the tracker first so the RxJava global error
 * handler can report to it, then initializes PhotoKit, starts a Firebase Remote Config fetch and
 * initializes the Printicular SDK. A successful config fetch is broadcast on
 * mOnFirebaseUpdatedProcessor, which screens join through addRemoteConfigProcessorListener. The
 * static order is shared by the whole process, and resetOrder replaces it while carrying over its
 * promo.
 */
package com.zenvatia.printicularandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.photokit.PhotoKit;
import com.zenvatia.printicularandroid.analytics.AnalyticsInterface;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.util.FileUtil;
import com.zenvatia.printicularandroid.util.FirebaseSettings;

import io.reactivex.Notification;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.PublishProcessor;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class PrinticularApplication extends MultiDexApplication {

    /**
     * Static, so it belongs to the process rather than to any activity; getPrinticularOrder
     * creates it lazily.
     */
    private static PrinticularOrder sPrinticularOrder;   //This holds all the data of the User's order

    /**
     * Holds the pending Remote Config fetch and is set back to null by its completion listener.
     */
    private Task<Boolean> currentTask = null;

    private AnalyticsTracker analyticsTracker;

    /**
     * PublishProcessors are hot, so a subscriber receives only items emitted after it subscribes.
     */
    public PublishProcessor<Notification<List<Product>>> mProductProcessor = PublishProcessor.create();
    public PublishProcessor<Object> mOnFirebaseUpdatedProcessor = PublishProcessor.create();

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance and the result is
     * never null.
     */
    public synchronized static PrinticularOrder getPrinticularOrder() {
        if (sPrinticularOrder == null) {
            sPrinticularOrder = new PrinticularOrder();
        }
        return sPrinticularOrder;
    }

    /**
     * Replaces the shared order outright; passing null makes the next getPrinticularOrder call
     * build a fresh, empty order.
     */
    public static void restorePrinticularOrder(PrinticularOrder order) {
        sPrinticularOrder = order;
    }

    /**
     * Deletes everything under the app's internal folder, then swaps in a new order that keeps
     * only the old promo; it reads sPrinticularOrder directly, so an order must already exist when
     * this is called.
     */
    public void resetOrder() {
        File cacheDir = FileUtil.getAppInternalFolder(this);
        if (cacheDir != null) {
            FileUtil.deleteFilesRecursive(cacheDir);
        }

        Promo promo = sPrinticularOrder.getPromo();
        // Clearing the field first is what forces getPrinticularOrder to build a new instance
        // instead of returning the old one.
        sPrinticularOrder = null;

        // Preserve the promo
        getPrinticularOrder().setPromo(promo);

        FirebaseSettings.resetLoggingStatus();
    }

    /**
     * The tracker is built once; getExtraAnalyticsInterface lets subclasses add trackers beyond
     * the built-in ones.
     */
    public synchronized AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            //Add any specific analytics trackers here
            analyticsTracker = new AnalyticsTracker(this, getExtraAnalyticsInterface());
        }
        return analyticsTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * The tracker is built first because the Rx error handler below and the Remote Config failure
     * path both log through it.
     */
    protected void init() {
        // Init analytics tracker
        getAnalyticsTracker();

        // Handle unsubscribed Observables
        RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
            // Unwrapping the UndeliverableException exposes the real cause, so SDK errors reach
            // the branch that logs their code and message.
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            if (throwable instanceof PrinticularSdkError) {
                PrinticularSdkError error = (PrinticularSdkError) throwable;
                getAnalyticsTracker().logError("rx_undeliverable_exception", error.getCode()
                        + ", " + error.getMsg());
                Timber.e("Rx Exception: " + error.getCode() + ", " + error.getMsg());
            } else {
                // Other errors are reported by class name and message, for example
                // "java.io.IOException, timeout".
                getAnalyticsTracker().logError("rx_undeliverable_exception", throwable.getClass()
                        .getCanonicalName() + ", " + throwable.getMessage());
                Timber.e("Rx Exception: " + throwable.getClass().getCanonicalName()
                        + ", " + throwable.getMessage());
            }
        });

        PhotoKit.initialize(this, BuildConfig.ENABLE_GOOGLE_PHOTOS_PARTNER_API);

        // Check for new Firebase config
        updateFirebaseRemoteConfig();

        Timber.i("Firebase Instance Id: " + FirebaseInstanceId.getInstance().getToken());

        // True on API 21 and above; the SDK receives it as a capability flag.
        boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // SDK initialization failures are printed and swallowed, so app startup continues even if
        // the SDK did not initialize.
        try{
            PrinticularSDK.initialize(getSharedPreferences("com.galvaren.printaphotie",
                    Context.MODE_PRIVATE), this,"printaphotieGoogleNoappsflyer","1.4.0",
                    "YOUR_PRINTICULAR_API_KEY", false, isLollipopOrLater);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The handler receives true after each successful config fetch; the caller must dispose the
     * returned Disposable to stop receiving updates.
     */
    public Disposable addRemoteConfigProcessorListener(Consumer<Object> handler) {
        return mOnFirebaseUpdatedProcessor.subscribe(handler);
    }

    private void updateFirebaseRemoteConfig() { //Fetches and activates Firebase Remote Config, notifying listeners on success
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);

        // Defaults are set before the fetch so that config reads return the bundled values until a
        // fetch succeeds.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        currentTask = firebaseRemoteConfig.fetchAndActivate();
        currentTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Timber.i("Firebase Remote config fetch succeeded");
                firebaseRemoteConfig.activate();
                mOnFirebaseUpdatedProcessor.onNext(true);
            } else {
                String errorMessage = "Firebase Remote config fetch failed";
                if (task.getException() != null) {
                    errorMessage = errorMessage + ": " + task.getException().getMessage();
                }
                Timber.e(errorMessage);
                // A failed fetch is sent to analytics only when an order exists and the app is in
                // the foreground; otherwise it goes only to the log.
                if (sPrinticularOrder != null && isAppInForeground()) {
                    getAnalyticsTracker().logError("firebase_remote_config_error",
                            PrinticularApplication.class.getSimpleName() + ": " + errorMessage);
                }
            }
            currentTask = null;
        });
    }

    /**
     * Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND; a
     * missing ActivityManager or a null process list counts as background.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                (activityManager != null) ? activityManager.getRunningAppProcesses() : null;
        if (appProcesses == null) {
            return false;
        }
        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A separate "General" preferences file, distinct from the one handed to the SDK in init.
     */
    public SharedPreferences getGeneralSharedPreferences() {
        return getSharedPreferences("General", Context.MODE_PRIVATE);
    }

    /**
     * Subclass hook; returning null adds no trackers, because AnalyticsTracker skips a null array.
     */
    protected AnalyticsInterface[] getExtraAnalyticsInterface() {
        return null;
    }
}

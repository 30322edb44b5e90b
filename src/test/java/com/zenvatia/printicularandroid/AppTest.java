package com.zenvatia.printicularandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.api.service.JsonApiServiceGenerator;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stand-in server is up before the app starts, each test begins with
 * an empty order (the order is process-wide) and a WorkManager of its own application, its calls
 * to the server end within it, and Firebase forgets the test's application after it.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        SdkTestSupport.server();
    }

    @Before
    public void emptyOrder() {
        PrinticularApplication.restorePrinticularOrder(null);
    }

    /** The manifest's startup makes WorkManager once per JVM, for the first test's application. */
    @Before
    public void ownWorkManager() {
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    /** A reply still on its way would reach the next test's screens through the main looper. */
    @After
    public void finishCalls() throws Exception {
        Field builder = JsonApiServiceGenerator.class.getDeclaredField("httpClient");
        builder.setAccessible(true);
        Dispatcher calls = ((OkHttpClient.Builder) builder.get(null)).build().dispatcher();
        do { // a reply may make the next call, as a dry run's territories do
            SdkTestSupport.await(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    @After
    public void forgetFirebaseApp() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown text view of the activity's window (snackbars included) reads the text. */
    public static boolean shows(Activity activity, String text) {
        idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether the view, or a view inside it, is shown and reads the text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.zenvatia.printicularandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

/**
 * Base of the app's tests: the stand-in server is up before the app starts, each test begins with
 * an empty order (the order is process-wide), its calls to the server end within it, and Firebase
 * forgets the test's application after it.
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

    /** A reply still on its way would reach the next test's screens through the main looper. */
    @After
    public void finishCalls() throws Exception {
        Field builder = JsonApiServiceGenerator.class.getDeclaredField("httpClient");
        builder.setAccessible(true);
        Dispatcher calls = ((OkHttpClient.Builder) builder.get(null)).build().dispatcher();
        for (int i = 0; i < 2; i++) {
            SdkTestSupport.await(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void forgetFirebaseApp() {
        FirebaseApp.clearInstancesForTest();
    }
}

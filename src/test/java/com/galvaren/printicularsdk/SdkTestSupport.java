package com.galvaren.printicularsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.PrintApiServer;

/** One stand-in server for the whole test run, the SDK pointed at it, and waiting on the main looper. */
public final class SdkTestSupport {

    /** The app's own values: the SDK's interceptors keep those of the first SDK in the process. */
    public static final String APP = "printaphotieGoogleNoappsflyer";
    public static final String VERSION = "1.4.0";
    public static final String KEY = "YOUR_PRINTICULAR_API_KEY";

    private static PrintApiServer server;

    public static synchronized PrintApiServer server() {
        if (server == null) {
            androidRetrofit();
            server = new PrintApiServer();
            server.start();
        }
        // A test class with its own Robolectric config runs in another sandbox, with its own server.
        System.setProperty("printicular.baseUrl", server.baseUrl());
        return server;
    }

    /**
     * On a device Retrofit delivers callbacks on the main thread; it tells Android by the VM's name,
     * which here is the JVM's. Its platform is fixed once, before the app builds its services.
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, SdkTestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("sdk-test", Context.MODE_PRIVATE);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Initializes the SDK as the app does and returns the shared instance. */
    public static PrinticularSDK sdk() throws Exception {
        server();
        PrinticularSDK.initialize(prefs(), context(), APP, VERSION, KEY, false, true);
        return PrinticularSDK.shared(context());
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Captures one callback answer. */
    public static class Result<T> implements PrinticularCallback<T> {
        private volatile boolean done;
        private T value;
        private PrinticularSdkError error;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(PrinticularSdkError e) {
            error = e;
            done = true;
        }

        public T get() {
            await(() -> done);
            assertNull(error == null ? null : error.getCode() + " " + error.getMsg(), error);
            assertNotNull(value);
            return value;
        }

        public PrinticularSdkError error() {
            await(() -> done);
            assertNotNull("expected a failure", error);
            return error;
        }
    }
}

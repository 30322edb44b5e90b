package com.zenvatia.printicularandroid;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stand-in server is up before the app starts, each test begins with
 * an empty order (the order is process-wide) and a WorkManager of its own application, and Firebase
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

    /** The manifest's startup makes WorkManager once per JVM, for the first test's application. */
    @Before
    public void ownWorkManager() {
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void forgetFirebaseApp() {
        FirebaseApp.clearInstancesForTest();
    }
}

package com.zenvatia.printicularandroid;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

/**
 * Base of the app's tests: the stand-in server is up before the app starts, each test begins with
 * an empty order (the order is process-wide), and Firebase forgets the test's application after it.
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

    @After
    public void forgetFirebaseApp() {
        FirebaseApp.clearInstancesForTest();
    }
}

/*
 * Tests that the cart outlives the app's process. They check that it is restored at the next
 * start, emptied after a placed order, and handed back to a screen that is restored from saved
 * state. A new process is imitated by dropping the app's order with restorePrinticularOrder(null),
 * and in one test also by nulling BaseActivity's static order field through reflection.
 * retainerDone waits for the OrderRetainerWorker jobs to finish between steps, because their
 * effects are only checked after that.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.screen.BaseActivity;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.service.ordersaver.OrderRetainerWorker;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SavedCartTest extends AppTest {

    @Test
    public void theCartLeftOnTheFirstScreenComesBackAtTheNextStartButNotAfterAnOrder() throws Exception {
        cart("kept", "29");
        // The service is kept so that it can be put back on the restored order before the
        // confirmation screen is opened.
        PrintService service = order().getPrintService();
        ActivityController<AddPhotosActivity> first = Robolectric.buildActivity(AddPhotosActivity.class).setup();
        // Lets any work queued while the screen opened finish before the screen stops.
        retainerDone();
        first.pause().stop(); // the user leaves the first screen
        retainerDone();

        AddPhotosActivity next = nextStart();
        // The restored cart shows one item, the same photo that was left behind.
        SdkTestSupport.await(() -> shows(next, "Cart (1)"));
        assertEquals("kept", order().getOrderItems().get(0).getPhoto().getId());

        order().setPrintService(service);
        // Building the confirmation screen counts as a placed order; after that, the next start
        // must come up with an empty cart.
        Robolectric.buildActivity(ConfirmationActivity.class).setup(); // an order was placed
        retainerDone();
        nextStart();
        retainerDone();
        assertTrue(order().getOrderItems().isEmpty());
    }

    @Test
    public void aScreenThatANewProcessBringsBackGetsItsOrderBack() throws Exception {
        line(cart("restored", "29"), "29", "2901", 2);
        Bundle state = new Bundle();
        // Saves the screen's state into the bundle that the restored screen gets below.
        Robolectric.buildActivity(ChooseSizeActivity.class).setup().saveInstanceState(state);
        CountDownLatch written = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) queues on AsyncTask's default serial executor. When this
        // latch opens, anything queued there earlier, such as work started by the save, has run.
        AsyncTask.execute(written::countDown);
        written.await();

        // The system ends the process: the app's and the screens' order are gone.
        PrinticularApplication.restorePrinticularOrder(null);
        // The field is static, so it is read and set with a null target.
        Field screensOrder = BaseActivity.class.getDeclaredField("sPrinticularOrder");
        screensOrder.setAccessible(true);
        screensOrder.set(null, null);
        ChooseSizeActivity back = Robolectric.buildActivity(ChooseSizeActivity.class).setup(state).get();
        // The restored screen stays open, so it found an order, and its line still has quantity 2.
        assertFalse(back.isFinishing());
        assertTrue(shows(back, "4x6 Print"));
        assertEquals(2, order().getOrderItems().get(0).getLineItems().get(0).getQuantity());
    }

    /** A new process starts with no order, and the first screen comes up. */
    private static AddPhotosActivity nextStart() {
        PrinticularApplication.restorePrinticularOrder(null);
        return Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
    }

    /** Waits until the saved cart's work has all run. */
    private static void retainerDone() {
        // Polls until every work item tagged with the worker's class name has finished. allMatch
        // on an empty list is true, so if no work was queued this returns at once.
        SdkTestSupport.await(() -> {
            try {
                return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                        .getWorkInfosByTag(OrderRetainerWorker.class.getName()).get().stream().allMatch(work -> work.getState().isFinished());
            } catch (Exception e) {
                // get() throws checked exceptions; they are wrapped so that the lambda compiles
                // and the test fails with the cause.
                throw new AssertionError(e);
            }
        });
    }
}

/*
 * Opens the confirmation screen as the place-order screen would, with an Order that carries only
 * an id, for a pickup cart with a store and for delivery carts. It checks the order number and the
 * pickup or delivery text. Back or "order more" first shows a rating dialog, and only its negative
 * button goes on to AddPhotosActivity. The second test checks that this dialog appears on the
 * first confirmation, not on the next one, and again after the package's version name is changed
 * through Robolectric's package manager shadow.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ConfirmationTest extends AppTest {

    /**
     * The end of the rating dialog's message. dialog() compares the whole message text, so this
     * must match it exactly.
     */
    private static final String RATE = "If you like it, please take a moment to rate it.";

    @Test
    public void aPickupShowsNumberStoreAndTimeAndBackStartsAnEmptyCartKeepingThePromo() throws Exception {
        Promo promo = new Promo();
        line(cart("confirmed-pickup", "24"), "24", "2401", 1);
        order().setPromo(promo);
        Store store = store("301");
        // The ETA is built from the clock as tomorrow's date plus 15:00:00, so the screen's
        // wording is "tomorrow at 03:00 PM" on any day the test runs.
        store.setPickUpEta(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))) + " 15:00:00");
        order().setStore(store, false);
        ConfirmationActivity activity = confirmation("1001");
        assertTrue(shows(activity, "Order number: 1001"));
        String pickup = ((TextView) activity.findViewById(R.id.tv_pick_up)).getText().toString();
        // Only the start is compared. The assertion message prints the whole text if it differs.
        assertTrue(pickup, pickup.startsWith("Your prints will be ready tomorrow at 03:00 PM.\nPick them up at:\nSandton Photo Centre\n83 Rivonia Road\n"));

        activity.onBackPressed();
        dialog(RATE).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // started() passes over any intent that is not for AddPhotosActivity, so the flags read
        // here are those of the return to the first screen.
        int flags = started(activity, AddPhotosActivity.class).getFlags();
        // Android clears the task only for a start in a new task.
        assertTrue((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Going back to the first screen leaves the cart with no items.
        assertTrue(order().getOrderItems().isEmpty());
        assertSame(promo, order().getPromo());
    }

    /** The rating dialog shows once, and again once the app's version name has changed. */
    @Test
    public void aDeliveryShowsItsTextAndTheRatingDialogShowsOncePerVersion() throws Exception {
        ConfirmationActivity first = delivery("2001");
        assertTrue(shows(first, "Your prints will be delivered to your address."));
        first.findViewById(R.id.btn_order_more).performClick();
        AlertDialog rate = dialog(RATE);
        // No screen has started while the rating dialog is open.
        assertNull(shadowOf(first).getNextStartedActivity());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        started(first, AddPhotosActivity.class);

        // A second delivery confirmation with the same version name goes straight on to the first
        // screen without the dialog.
        ConfirmationActivity second = delivery("2002");
        second.findViewById(R.id.btn_order_more).performClick();
        started(second, AddPhotosActivity.class);

        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Changing the version name in the package manager shadow counts as a new version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.5.0";
        delivery("2003").onBackPressed();
        // A new dialog instance has appeared, so the rating dialog is shown again for the new
        // version.
        assertNotSame(rate, dialog(RATE));
    }

    private static ConfirmationActivity delivery(String orderId) throws Exception {
        // The photo id is built from the order id, so each call gets its own cache file and cart
        // entry.
        line(cart("confirmed-" + orderId, "29"), "29", "2901", 1);
        return confirmation(orderId);
    }

    /** The screen as PlaceOrderActivity opens it for the placed order. */
    private static ConfirmationActivity confirmation(String orderId) {
        // Only the id is set on the Order, which is all the screen needs to show "Order number:
        // ...".
        Order placed = new Order();
        placed.setId(orderId);
        return Robolectric.buildActivity(ConfirmationActivity.class, new Intent().putExtra(ConfirmationActivity.KEY_ORDER, placed))
                .setup().get();
    }
}

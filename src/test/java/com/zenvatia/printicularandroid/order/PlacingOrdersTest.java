/*
 * Robolectric tests that place orders through the order screens. They cover pickup at a store,
 * card payment declined and then accepted, uploads that fail or are cancelled, and keeping the
 * chosen print service when services load again. Tests build the cart with the statically imported
 * Carts helpers and start an activity with setup(). They then check the screens each one starts,
 * the dialogs it shows and the Order handed to ConfirmationActivity. TrackedApp runs as the
 * application so that logged purchases and errors can be asserted, and the static testPaid flag is
 * reset after every test.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvaren.paymentsdk.SimplyBluPaymentController;
import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;
import com.zenvatia.printicularandroid.screen.upload.UploadActivity;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * TrackedApp is the application class here, so analytics calls land in its logged list for the
 * asserts below.
 */
@Config(application = TrackedApp.class)
public class PlacingOrdersTest extends AppTest {

    @After
    public void unpaid() {
        // testPaid is static and outlives the test. Without this reset, a card accepted in one
        // test would also be accepted in the next test that expects a decline.
        SimplyBluPaymentController.testPaid = false;
    }

    /**
     * The server takes a real order only whole: a known store that offers the products, contact details, uploaded
     * images. A payment left from a delivery order does not apply to pickup.
     */
    @Test
    public void aPickupOrderPaidInStoreGoesThroughTheUploadToTheServer() throws Exception {
        OrderItem item = cart("pickup-order", "29");
        // Replaces the order's payment config with the first one the service offers for this
        // order. With it, the payment section below is expected to be hidden.
        order().setPaymentConfig(ClientPrintServiceUtils.getPaymentConfigs(order()).get(0));
        order().setPrintService(service("24"));
        order().setStore(store("301"), false);
        line(item, "24", "2401", 2);
        savedDetails();
        // setup() runs the activity through create, start and resume, which starts the store and
        // price loading that the await below polls for.
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        SdkTestSupport.await(() -> shows(activity, "Sandton Photo Centre"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_pickup_info)).getText().toString().startsWith("Ready for pickup"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_payment).getVisibility());
        // The edit link must open store search. started() takes the next started intent and checks
        // its class, so each call consumes one intent.
        activity.findViewById(R.id.tv_edit).performClick();
        started(activity, StoreSearchActivity.class);

        // Placing the order starts the upload screen first. Its result code from upload(upload) is
        // fed back as if that screen had finished, and only then is the confirmation screen
        // started.
        activity.findViewById(R.id.cl_place_order_button).performClick();
        Intent upload = started(activity, UploadActivity.class);
        shadowOf(activity).receiveResult(upload, upload(upload), null);
        // The confirmation gets the order as it comes back placed, so it has a server id, and its
        // first line keeps product 2401 at quantity 2.
        Order placed = (Order) started(activity, ConfirmationActivity.class).getSerializableExtra(ConfirmationActivity.KEY_ORDER);
        assertNotNull(placed.getId());
        assertEquals("2401", placed.getLineItems().get(0).getProduct().getId());
        assertEquals(2, (int) placed.getLineItems().get(0).getQuantity());
        // The purchase reached the extra tracker with the same id that the confirmation received.
        assertTrue(TrackedApp.logged.contains("purchase " + placed.getId()));
    }

    /** A photo whose file is gone fails the upload with code 7020. */
    @Test
    public void aFailedUploadShowsItsDialogLogsItsErrorAndReturnsCancelled() throws Exception {
        // There are two lines on one product: a kept photo and a photo whose file is deleted next,
        // so the upload fails on the missing file.
        line(cart("upload-kept", "29"), "29", "2901", 1);
        OrderItem gone = photoItem("upload-gone");
        line(gone, "29", "2901", 1);
        // The delete must succeed; otherwise the file would still exist and the upload would not
        // fail.
        assertTrue(new File(gone.getPhoto().getUri().getPath()).delete());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        AlertDialog failed = dialog("Your photos could not be uploaded.");
        // The failure reaches logError with this action name, which TrackedApp stores as it is.
        assertTrue(TrackedApp.logged.contains("failed_to_upload_file_not_exists"));
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so that finishing and the result code are set before they
        // are read.
        idle();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
    }

    @Test
    public void aCancelledUploadEndsThePlaceOrderWait() throws Exception {
        line(cart("pickup-cancelled", "24"), "24", "2401", 1);
        order().setStore(store("301"), false);
        savedDetails();
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        // Pending calls are answered before the tap, so the wait dialog opened by the tap is the
        // one that the cancelled result must close.
        finishCalls(); // a dry run's answer ends the wait too
        activity.findViewById(R.id.cl_place_order_button).performClick();
        Intent upload = started(activity, UploadActivity.class);
        // The wait dialog is still open while the upload screen runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity).receiveResult(upload, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCardIsDeclinedByDefaultAndAPaidCardPlacesTheOrder() throws Exception {
        line(cart("card-order", "29"), "29", "2901", 1);
        savedDetails();
        // The cart is uploaded before the screen opens, so placing the order below goes straight
        // to payment.
        uploadCart();
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        // Polls until the total appears, because prices load asynchronously.
        SdkTestSupport.await(() -> shows(activity, "80.50"));
        ViewGroup card = activity.findViewById(R.id.card_input_widget);
        // The card widget's first four children get the card number, expiry month, expiry year and
        // CVC, in the order of this array.
        String[] fields = {"4242424242424242", "12", "30", "123"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) card.getChildAt(i)).setText(fields[i]);
        }
        activity.findViewById(R.id.cl_place_order_button).performClick();
        // With testPaid false the payment is declined and an alert says so.
        AlertDialog declined = dialog("Your card was declined.");
        // Only the decline alert is open, so the wait dialog shown during payment has already
        // closed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        declined.dismiss();

        // The same screen tries again, and this time the payment succeeds, so the order goes
        // through to confirmation.
        SimplyBluPaymentController.testPaid = true;
        activity.findViewById(R.id.cl_place_order_button).performClick();
        Order placed = (Order) started(activity, ConfirmationActivity.class).getSerializableExtra(ConfirmationActivity.KEY_ORDER);
        assertNotNull(placed.getId());
        // The placed total equals the 80.50 shown before payment.
        assertEquals(80.5, placed.getTotal(), 0.001);
    }

    /** Print services loaded again, as a product tab loads them, leave the chosen service's payments. */
    @Test
    public void reloadedPrintServicesKeepTheChosenServicesPayments() throws Exception {
        cart("payments-kept", "24");
        // Loading the services again, as a product tab does, must not swap the order's client
        // print service away from 24.
        loadPrintServices();
        assertEquals("24", order().getClientPrintService().getId());
    }

    /** A designer print's version gets its uploaded image past a size that has no product. */
    @Test
    public void aDesignerPrintGetsItsImagePastALineWithoutProduct() throws Exception {
        // photoItem puts an item in the order, and the clear below removes it, so only the
        // designer print remains. Its photo is kept as the print's version.
        Photo version = photoItem("designer-version").getPhoto();
        order().getOrderItems().clear();
        // Both URIs of the print point at the version's file, and the version is its only related
        // photo.
        Photo print = new Photo("designer", version.getUri(), version.getUri(), SourceTypeEnum.DESIGNER_PRINTS);
        print.setRelatedPhotos(Collections.singletonList(version));
        OrderItem item = new OrderItem(print);
        order().getOrderItems().add(item);
        // A line with no product comes first, so the upload has to pass it before reaching the
        // sized line.
        item.getLineItems().add(new LineItem());
        loadPrintServices();
        LineItem sized = line(item, "29", "2901", 1);
        uploadCart();
        // The sized line got an image from the upload even though the line before it had no
        // product.
        assertNotNull(sized.getImage());
    }
}

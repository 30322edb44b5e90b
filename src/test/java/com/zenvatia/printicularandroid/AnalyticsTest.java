/*
 * Checks that screen views, clicks, errors, shares and a purchase each reach both Firebase
 * Analytics and the Facebook SDK with the expected parameters. Firebase events are caught by a
 * Robolectric shadow that copies each bundle into a static list. Facebook events are read back
 * from the SDK's own debug log, which the test turns on first and the @After method turns off
 * again. The single test steps through real activities and a checkout presenter in order, so later
 * checks rely on earlier steps having logged their events.
 */
package com.zenvatia.printicularandroid;

import static com.galvaren.printicularsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.placeordernew.model.BasicInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.DeliveryInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PlaceOrderPresenter;
import com.zenvatia.printicularandroid.screen.share.ShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Installs the FirebaseEvents shadow for this class's tests, so logEvent calls land in the static
 * list rather than in the real SDK.
 */
@Config(shadows = AnalyticsTest.FirebaseEvents.class)
public class AnalyticsTest extends AppTest {

    /**
     * The standard Firebase purchase event name, used both to wait for the purchase and to look it
     * up.
     */
    private static final String PURCHASE = FirebaseAnalytics.Event.ECOMMERCE_PURCHASE;

    /** Keeps each event that reaches Firebase Analytics, its name under "event". */
    @Implements(FirebaseAnalytics.class)
    public static class FirebaseEvents {
        /**
         * Static, so it lives across tests in the JVM; the test clears it before its steps, and
         * events are appended in arrival order.
         */
        static final List<Bundle> EVENTS = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Copies the parameters so that adding the name does not touch the caller's bundle,
            // and the stored event keeps its own mappings.
            Bundle event = new Bundle(params);
            // The name goes under "event" so firebase() can match on it; a parameter that already
            // used that key would be overwritten.
            event.putString("event", name);
            EVENTS.add(event);
        }
    }

    @After
    public void quietFacebookAndResetCheckout() {
        // The order is process-wide, so resetting it (photos kept) stops this test's print service
        // and items from reaching later tests.
        PrinticularApplication.getPrinticularOrder().resetAndKeepPhotos();
        // Undoes the debug logging this test turned on.
        FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.setIsDebugEnabled(false);
    }

    @Test
    public void screensEventsErrorsAndPurchasesReachFirebaseAndFacebook() throws Exception {
        // Drops events from earlier tests, since firebase() returns the first event with a
        // matching name.
        FirebaseEvents.EVENTS.clear();
        // Facebook writes its "Created app event" lines only with debug mode and APP_EVENTS
        // logging both on, and facebook() reads those lines.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // setup() runs create, start and resume, which is when the add-photos screen logs its
        // screen view.
        AddPhotosActivity home = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        assertEquals("AddPhotoScreen", firebase("view_screen").getString("screen_name"));
        assertEquals("AddPhotoScreen", facebook("fb_mobile_content_view").getString("fb_content"));

        home.findViewById(R.id.cl_pick_up_button).performClick(); // with an empty cart
        // The click's work is queued on the main looper, so it has to run before the events are
        // checked.
        idle();
        assertEquals("ORDER", firebase("clicked_pickup").getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertEquals("ORDER", facebook("clicked_pickup").getString("fb_content_type"));
        // Pickup with nothing in the cart logs a separate error event next to the click event.
        Bundle error = firebase("proceed_with_empty_cart");
        assertEquals("ERROR", error.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertEquals("AddPhotoScreen: an user clicked print-to btn with empty cart", error.getString("Label"));
        assertEquals("AddPhotoScreen: an user clicked print-to btn with empty cart",
                facebook("proceed_with_empty_cart").getString("fb_description"));

        // A share logs the event "Shared" with the value 1, its name as the trackers take it.
        File shared = new File(home.getCacheDir(), "shared.jpg");
        // Writes a few bytes so the shared file exists when the share screen reads the stream.
        Files.write(shared.toPath(), new byte[]{1, 2, 3});
        // Starts the share screen with the intent another app would send: ACTION_SEND with a JPEG
        // stream.
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))).setup();
        // One share: Firebase gets 1 under "Value" and Facebook gets 1 under "_valueToSum".
        assertEquals(1, firebase("shared").getInt("Value"));
        assertEquals(1, facebook("shared").getInt("_valueToSum"));

        // A delivered voucher ordered at checkout, with a card token the test makes, is a purchase.
        PrinticularSDK sdk = PrinticularSDK.shared(home);
        // The process-wide order still holds the photo the share step added.
        PrinticularOrder order = PrinticularApplication.getPrinticularOrder();
        order.setPrintService(PromoLinkTest.printService(sdk, "29"));
        order.getOrderItems().clear(); // the shared photo
        // One photo with one line item of product "2904", quantity 2, which the purchase later
        // reports as its only item.
        order.getOrderItems().add(PromoLinkTest.photoPrints(order.getPrintService(), "2904", 2));
        // Checkout reads contact and delivery details from these singleton states, not from the
        // order.
        BasicInfoState.INSTANCE.setName("Ann Buyer");
        BasicInfoState.INSTANCE.setEmail("ann@example.com");
        BasicInfoState.INSTANCE.setPhone("0821234567");
        DeliveryInfoState.INSTANCE.setAddressLineOne("1 Main Road");
        DeliveryInfoState.INSTANCE.setAddressCity("Johannesburg");
        DeliveryInfoState.INSTANCE.setAddressZipCode("2196");
        DeliveryInfoState.INSTANCE.setAddressState("Gauteng");
        // Built with the app's own analytics tracker, so the purchase is logged through the same
        // path as in the app.
        PlaceOrderPresenter checkout = new PlaceOrderPresenter(order, "ZAR", sdk, false,
                ((PrinticularApplication) home.getApplication()).getAnalyticsTracker(), "PlaceOrderScreen");
        // A dry run with no coupon, for ZA, prices the order; NO_WAIT lets Java call the suspend
        // function while its work goes on in SDK callbacks.
        checkout.submitDryRun(null, "ZA", false, PromoLinkTest.NO_WAIT);
        // Placing the order needs the priced freight, so this waits until the dry run has set it.
        await(() -> checkout.getFreight() != null);
        PaymentInfoState.INSTANCE.setPaymentId("tok_test");
        checkout.placeOrder(PromoLinkTest.NO_WAIT);
        // The purchase is logged only after the order call completes, so this polls the captured
        // events instead of checking at once.
        await(() -> FirebaseEvents.EVENTS.stream().anyMatch(e -> PURCHASE.equals(e.getString("event"))));
        Bundle bought = firebase(PURCHASE);
        // The total from the priced order; both trackers must report it within 0.001.
        double total = OrderInfoState.INSTANCE.getOrder().getTotal();
        assertNotNull(bought.getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        assertEquals(total, bought.getDouble(FirebaseAnalytics.Param.VALUE), 0.001);
        assertEquals("ZAR", bought.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("Photo Delivery", bought.getString(FirebaseAnalytics.Param.AFFILIATION));
        // Firebase's purchase carries its products as a list of bundles under "items"; this order
        // has one.
        Bundle item = (Bundle) bought.getParcelableArrayList("items").get(0);
        assertEquals("2904", item.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals(2, item.getLong(FirebaseAnalytics.Param.QUANTITY));
        JSONObject fbPurchase = facebook("fb_mobile_purchase");
        assertEquals(total, fbPurchase.getDouble("_valueToSum"), 0.001);
        assertEquals("ZAR", fbPurchase.getString("fb_currency"));
        // Both trackers must carry the same transaction id, so their reports can be matched.
        assertEquals(bought.getString(FirebaseAnalytics.Param.TRANSACTION_ID), fbPurchase.getString("fb_order_id"));
    }

    /**
     * Returns the first captured event with this name and fails with the whole event list when
     * there is none.
     */
    private static Bundle firebase(String name) {
        for (Bundle event : FirebaseEvents.EVENTS) {
            if (name.equals(event.getString("event"))) {
                return event;
            }
        }
        throw new AssertionError("Firebase did not get " + name + ": " + FirebaseEvents.EVENTS);
    }

    /** The event as Facebook's SDK built it, from its own debug log. */
    private static JSONObject facebook(String name) throws Exception {
        // Names of the other app events seen, kept only for the failure message.
        List<String> seen = new ArrayList<>();
        // Robolectric keeps log lines per tag in the order they were written.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                // Drops the 19-character prefix "Created app event '" and the closing quote,
                // leaving the JSON the SDK logged.
                JSONObject event = new JSONObject(item.msg.substring(19, item.msg.length() - 1));
                // The first event whose _eventName matches wins.
                if (name.equals(event.getString("_eventName"))) {
                    return event;
                }
                seen.add(event.getString("_eventName"));
            }
        }
        throw new AssertionError("Facebook did not get " + name + ": " + seen);
    }
}

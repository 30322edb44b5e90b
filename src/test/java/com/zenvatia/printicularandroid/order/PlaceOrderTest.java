/*
 * Drives the place-order screen on carts made by Carts, with the test server answering the
 * screen's dry runs, whose totals the tests wait for as shown text. The tests type contact and
 * address fields, apply coupons, switch the payment method and recreate the screen. They also
 * check what the order and the saved user details hold afterwards. savedDetails() fills the
 * contact fields, so most tests need no typing. Before the screen is recreated, finishCalls() is
 * called so that a dry run's answer does not land on a destroyed screen. The helpers type into
 * fields, read them, and apply a coupon through its bottom sheet.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.SimplyBluConfig;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState;
import com.zenvatia.printicularandroid.ui.BottomSheetCoupon;
import com.zenvatia.printicularandroid.ui.paymentmethod.BottomSheetPaymentMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PlaceOrderTest extends AppTest {

    @Test
    public void aDeliveryOrderIsPricedByTheServerWithItsCouponAndTheDetailsAreKept() throws Exception {
        line(cart("place-1", "29"), "29", "2901", 2);

        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        type(activity, R.id.et_name, "Ann Buyer");
        type(activity, R.id.et_email, "ann@example.com");
        type(activity, R.id.et_phone, "082 123");
        // A phone number this short shows the invalid-number error, which clears once the full
        // number is typed.
        SdkTestSupport.await(() -> shows(activity, activity.getString(R.string.error_number_invalid)));
        type(activity, R.id.et_phone, "082 123 4567");
        type(activity, R.id.et_address, "1 Main Road");
        type(activity, R.id.et_address_zip, "2196");
        type(activity, R.id.et_address_city, "Johannesburg");
        type(activity, R.id.et_address_state, "Gauteng");
        // The server's total: 10.00 + 65.0 + 11.25 = 86.25.
        SdkTestSupport.await(() -> shows(activity, "86.25"));
        assertTrue(shows(activity, "2 @ 4x6 Print") && shows(activity, "10.00") && shows(activity, "65.0") && shows(activity, "11.25"));

        coupon(activity, "WELCOME10");
        // With WELCOME10 the total falls from 86.25 to 85.10, and a "1.0" amount appears.
        SdkTestSupport.await(() -> shows(activity, "85.10"));
        assertTrue(shows(activity, "1.0"));
        coupon(activity, "NOPE");
        // A coupon the server rejects shows a dialog naming the code.
        dialog("The coupon NOPE is not valid").dismiss();

        ((CheckBox) activity.findViewById(R.id.cb_tnc)).setChecked(false);
        // With the terms box unchecked, placing the order stops at a dialog.
        activity.findViewById(R.id.cl_place_order_button).performClick();
        dialog(activity.getString(R.string.place_order_terms_unchecked)).dismiss();

        // The order state is reset, so the new screen's fields can only come from the details
        // saved while typing.
        OrderInfoState.INSTANCE.resetState();
        PlaceOrderActivity again = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        // Its dry run ends here, not in the next test.
        SdkTestSupport.await(() -> OrderInfoState.INSTANCE.getOrder() != null);
        assertEquals("Ann Buyer", text(again, R.id.et_name));
        assertEquals("1 Main Road", text(again, R.id.et_address));
        assertEquals("Gauteng", text(again, R.id.et_address_state));
    }

    @Test
    public void giftsChooseTheirShippingAndTheServerPricesTheChoice() {
        // A gift cart on service 21, with details saved, so the screen can ask the server for
        // shipping options without any typing.
        loadPrintServices();
        order().getOrderItems().add(new OrderItem(product("21", "2103")));
        order().setPrintService(service("21"));
        savedDetails();
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        SdkTestSupport.await(() -> shows(activity, "Express"));
        assertTrue(shows(activity, "Standard") && shows(activity, "R45.00") && shows(activity, "R120.00"));
        // Before any choice, shipping method "2" is set on the order.
        assertEquals("2", order().getShippingMethod().getId());
        ((RecyclerView) activity.findViewById(R.id.recycler_view_shipping_options)).getChildAt(1).performClick();
        // Picking the second option sets method "3", and the next dry run prices freight at 120.0,
        // matching the R120.00 shown.
        SdkTestSupport.await(() -> OrderInfoState.INSTANCE.getOrder().getFreightTotal() == 120.0);
        assertEquals("3", order().getShippingMethod().getId());
    }

    @Test
    public void aLinkedPromosCouponIsLeftOutWhereThePromoDoesNotApply() throws Exception {
        line(cart("place-2", "29"), "29", "2901", 2);
        savedDetails();
        SdkTestSupport.Result<Promo> gifts = new SdkTestSupport.Result<>();
        sdk().getPromoDialog("2", gifts); // GIFT50, for the gifts service only
        order().setPromo(gifts.get());
        order().setCouponCode("GIFT50");
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        // The total is the same 86.25 as an order with no coupon, so GIFT50 was left out of this
        // service-29 order.
        SdkTestSupport.await(() -> shows(activity, "86.25"));
    }

    @Test
    public void anotherPaymentMethodIsChosenFromTheSheetAndTheScreenStartsAgainWithIt() throws Exception {
        line(cart("place-3", "29"), "29", "2901", 1);
        savedDetails();
        ActivityController<PlaceOrderActivity> screen = Robolectric.buildActivity(PlaceOrderActivity.class).setup();
        PlaceOrderActivity activity = screen.get();
        // The default payment method is SimplyBlu, with the remember-card option hidden.
        assertTrue(order().getPaymentConfig() instanceof SimplyBluConfig);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_remember_card).getVisibility());

        finishCalls(); // a dry run's answer queues work for the fragments, which starting again would destroy
        activity.findViewById(R.id.btn_payment_option_content).performClick();
        idle();
        activity = screen.recreate().get(); // turned with the sheet open: the sheet comes back and still picks
        finishCalls();
        BottomSheetPaymentMethod sheet = (BottomSheetPaymentMethod) activity.getSupportFragmentManager().findFragmentByTag(BottomSheetPaymentMethod.TAG);
        RecyclerView methods = sheet.getView().findViewById(R.id.recycler_view_payment_methods);
        assertTrue(shows(methods, "SimplyBlu") && shows(methods, "Card"));
        // The second row is the card method. Choosing it sets a StripeConfig and starts the screen
        // again.
        methods.getChildAt(1).performClick();
        idle();

        assertTrue(order().getPaymentConfig() instanceof StripeConfig);
        PlaceOrderActivity again = screen.get();
        // The controller now holds a new activity, and it shows the card method with remember-card
        // visible.
        assertTrue(again != activity);
        assertTrue(shows(again, "Card"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.fl_remember_card).getVisibility());
    }

    @Test
    public void addressLineTwoGoesOnTheDeliveryOrder() throws Exception {
        line(cart("place-4", "29"), "29", "2901", 1);
        savedDetails();
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        type(activity, R.id.et_address_line_two, "Unit 3");
        // The line-two text reaches the order's address once the field loses focus and a pass
        // completes.
        SdkTestSupport.await(() -> order().getAddress() != null && "Unit 3".equals(order().getAddress().getLine2()));
    }

    @Test
    public void theCopiesCounterAndTheQuantitiesAgreeOnARecreatedScreen() throws Exception {
        // Three per copy: one click on add copies gives 6, and after recreation another gives 9.
        LineItem line = line(cart("place-5", "29"), "29", "2901", 3);
        savedDetails();
        ActivityController<PlaceOrderActivity> screen = Robolectric.buildActivity(PlaceOrderActivity.class).setup();
        screen.get().findViewById(R.id.image_button_add_copies).performClick();
        assertEquals(6, line.getQuantity());
        // Pending calls are finished before recreating, as in the payment-method test.
        finishCalls();
        screen.recreate(); // as another payment method does
        // The recreated screen shows two copies, read from the line quantities rather than
        // starting again at one.
        assertTrue(shows(screen.get(), "x2"));
        screen.get().findViewById(R.id.image_button_add_copies).performClick();
        assertEquals(9, line.getQuantity());
    }

    /** A field corrected after its error is saved with its text. */
    @Test
    public void aCorrectedAddressFieldIsSaved() throws Exception {
        line(cart("place-6", "29"), "29", "2901", 1);
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        for (String city : new String[] {"", "Pretoria"}) { // an error, then the corrected city
            type(activity, R.id.et_address_city, city);
        }
        // The saved city is the corrected text, not the empty value that raised the error.
        assertEquals("Pretoria", RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE).getString("City", null));
    }

    /** A card customer saved for the print service stays off an order paid in store. */
    @Test
    public void anOrderPaidInStoreCarriesNoSavedCardCustomer() throws Exception {
        // A pickup on service 24 at store 301, so payment is taken in store.
        line(cart("place-7", "24"), "24", "2401", 1);
        order().setStore(store("301"), false);
        savedDetails();
        // A card customer saved under the key for service 24. The test expects it to stay off this
        // order.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE)
                .edit().putString("StripeCustomerId:24", "cus_saved").commit();
        // The photo is uploaded first, so the line items have images when the order is placed.
        uploadCart();
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        SdkTestSupport.await(() -> shows(activity, "Sandton Photo Centre"));
        activity.findViewById(R.id.cl_place_order_button).performClick();
        Order placed = (Order) started(activity, ConfirmationActivity.class).getSerializableExtra(ConfirmationActivity.KEY_ORDER);
        // The placed order is read back from the intent that opens the confirmation screen.
        assertNull(placed.getStripeCustomerId());
    }

    /**
     * The field is focused, given the text, then unfocused and idled, as a user leaving the field
     * would do. Any listener that acts on focus loss therefore sees the new text.
     */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * The coupon sheet is opened and idled, so the fragment is added and can be found by its tag.
     * The code is then submitted with the keyboard's Done action.
     */
    static void coupon(PlaceOrderActivity activity, String code) {
        activity.findViewById(R.id.btn_add_coupon).performClick();
        idle();
        BottomSheetCoupon sheet = (BottomSheetCoupon) activity.getSupportFragmentManager().findFragmentByTag(BottomSheetCoupon.TAG);
        EditText field = sheet.getView().findViewById(R.id.text_input_edit_text_coupon);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }
}

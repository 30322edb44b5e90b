/*
 * Exercises the pickup and delivery buttons of the first screen against the test server's
 * catalogue. Pickup opens the store search without choosing a service, and loads three pickup
 * services. Delivery first shows a gift add-on offer, and its positive button goes on to the sizes
 * screen with service 29. One test retries a product tab's failed load before delivering. The last
 * test builds carts that each stop with their own message: an empty cart, a delivery-only item, a
 * gift, and a catalogue without service 29.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PickupDeliveryTest extends AppTest {

    @Test
    public void pickupLoadsThePrintServicesAndOpensTheStoreSearch() throws Exception {
        // A photo is in the cart, because an empty cart stops pickup with an error (see the last
        // test).
        photoItem("pickup-1");
        AddPhotosActivity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        activity.findViewById(R.id.cl_pick_up_button).performClick();
        started(activity, StoreSearchActivity.class);
        // No print service is chosen yet, since the store chosen in the search decides it.
        assertNull(order().getPrintService());
        // The first screen loaded the catalogue itself; the test did not call loadPrintServices.
        assertEquals(3, order().getAvailablePickupPrintServices(activity).size());
    }

    @Test
    public void deliveryOpensTheSizesWithTheDeliveryService() throws Exception {
        photoItem("delivery-1");
        AddPhotosActivity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        activity.findViewById(R.id.btn_delivery).performClick();
        // ZA enables gifts: the add-on offer comes first, and "later" goes on with the delivery
        dialog(activity.getString(R.string.delivery_add_on_message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(activity, ChooseSizeActivity.class);
        // Delivery uses service 29, and no store is attached.
        assertEquals("29", order().getPrintService().getId());
        assertNull(order().getStore());
    }

    @Test
    public void aProductTabsRetryLeavesTheOrderEveryPrintService() throws Exception {
        photoItem("retry-1");
        AddPhotosActivity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        // The stickers tab first shows its retry panel. The test waits for it, retries, and then
        // waits for the two items the server returns.
        View stickers = page(activity, EnumSourceType.STICKERS);
        SdkTestSupport.await(() -> stickers.findViewById(R.id.cl_retry).isShown());
        stickers.findViewById(R.id.btn_retry).performClick();
        RecyclerView list = stickers.findViewById(R.id.rv_thumbnails);
        SdkTestSupport.await(() -> list.getAdapter().getItemCount() == 2);

        // The point is that delivery still reaches the sizes screen after the tab's retry.
        activity.findViewById(R.id.btn_delivery).performClick();
        dialog(activity.getString(R.string.delivery_add_on_message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(activity, ChooseSizeActivity.class);
    }

    @Test
    public void anEmptyCartGiftsDeliveryOnlyItemsAndAMissingServiceStopWithTheirMessages() {
        // Only the catalogue is loaded; no photo is added, so the cart is empty.
        loadPrintServices();
        AddPhotosActivity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        View pickup = activity.findViewById(R.id.cl_pick_up_button);
        pickup.performClick();
        // The empty-cart error is waited for as shown text, not as a dialog.
        SdkTestSupport.await(() -> shows(activity, activity.getString(R.string.error_cart_empty)));

        // An item made from product 2101 of service 21 blocks pickup with the delivery-only
        // message.
        order().getOrderItems().add(new OrderItem(product("21", "2101")));
        pickup.performClick();
        dialog(activity.getString(R.string.delivery_only_message)).dismiss();

        // With a 2103 item added as well, the gifts message is shown instead of the delivery-only
        // one.
        order().getOrderItems().add(new OrderItem(product("21", "2103")));
        pickup.performClick();
        dialog(activity.getString(R.string.gifts_sent_by_mail_message)).dismiss();

        // Removing service 29 from the order's services makes delivery report that it is not
        // available.
        order().setAvailablePrintServices(order().getAvailablePrintServices(activity).stream()
                .filter(ps -> !"29".equals(ps.getId())).collect(Collectors.toList()));
        activity.findViewById(R.id.btn_delivery).performClick();
        SdkTestSupport.await(() -> shows(activity, activity.getString(R.string.error_delivery_not_available)));
    }
}

/*
 * Tests of the store search screen. With PlacesGeocoder in place of the geocoder, a typed place
 * resolves to fixed coordinates. The screen then lists the nearby stores with their distances,
 * marks the favourite, or says that none was found. Tapping a row puts the store and its print
 * service on the order, and the first pick is also saved as the favourite. The last test walks a
 * designer print from the wall-art tab through pickup, store choice, sizes, placing the order,
 * upload and confirmation.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;
import com.zenvatia.printicularandroid.screen.upload.UploadActivity;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The shadow applies only to this class's tests.
 */
@Config(shadows = PlacesGeocoder.class)
public class StoreSearchTest extends AppTest {

    static {
        // These run once when the class loads and stay in the shared table for the whole run;
        // these two names are the only ones the shadow answers.
        PlacesGeocoder.PLACES.put("Sandton ZA", new double[] {-26.1076, 28.0567});
        PlacesGeocoder.PLACES.put("London ZA", new double[] {51.5072, -0.1276});
    }

    @Test
    public void storesNearATypedPlaceGoOnTheOrderWithTheirPrintService() throws Exception {
        photoItem("store-1");
        loadPrintServices();
        // The first search starts with no store chosen, no favourite saved and no store on the
        // order.
        StoreSearchActivity fromCart = search("Sandton");
        SdkTestSupport.await(() -> shows(fromCart, "Sandton Photo Centre"));
        // The first row is 0.0 km away, and no favourite tag shows yet, since no store has been
        // saved.
        assertTrue(shows(fromCart, "0.0 km"));
        assertFalse(shows(fromCart, fromCart.getString(R.string.tag_favourite)));
        // Picking a row from this search opens size choice; picking from the second search below
        // closes the screen instead.
        row(fromCart, 0).performClick();
        started(fromCart, ChooseSizeActivity.class);
        assertEquals("301", order().getStore().getId());
        assertEquals("24", order().getPrintService().getId());
        // The pick is also saved as the favourite store, which the next search tags.
        assertEquals("301", GeneralUtils.getFavouriteStore(fromCart).getId());

        StoreSearchActivity fromPlaceOrder = search("Sandton");
        SdkTestSupport.await(() -> shows(fromPlaceOrder, "Rosebank Prints"));
        assertTrue(shows(fromPlaceOrder, fromPlaceOrder.getString(R.string.tag_favourite)));
        // The second row is 4.4 km away; picking it switches the order to store 302, which has the
        // same print service 24.
        assertTrue(shows(fromPlaceOrder, "4.4 km"));
        row(fromPlaceOrder, 1).performClick();
        assertTrue(fromPlaceOrder.isFinishing());
        assertEquals("302", order().getStore().getId());
        assertEquals("24", order().getPrintService().getId());
    }

    @Test
    public void noStoreNearThePlaceSaysSo() throws Exception {
        photoItem("store-2");
        loadPrintServices();
        StoreSearchActivity activity = search("London");
        // Polls for the no-store message, because the search runs asynchronously.
        SdkTestSupport.await(() -> shows(activity, activity.getString(R.string.no_store_found)));
    }

    /** A designer print from the wall art tab, picked up and paid in store, is placed with the uploaded image of its version. */
    @Test
    public void aDesignerPrintPickedUpAtAStoreIsPlacedWithItsImage() throws Exception {
        savedDetails();
        AddPhotosActivity photos = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        RecyclerView prints = page(photos, EnumSourceType.WALL_ART).findViewById(R.id.rv_thumbnails);
        // The wall-art list fills with five prints; the second one is added to the cart.
        SdkTestSupport.await(() -> prints.getChildCount() == 5);
        prints.getChildAt(1).performClick();
        idle();
        // The item is kept so that its line's image can be checked after the order is placed.
        OrderItem item = order().getOrderItems().get(0);
        photos.findViewById(R.id.cl_pick_up_button).performClick();
        // The pickup button opens store search. The search itself runs on a fresh screen built by
        // search().
        started(photos, StoreSearchActivity.class);

        StoreSearchActivity stores = search("Sandton");
        SdkTestSupport.await(() -> shows(stores, "Sandton Photo Centre"));
        row(stores, 0).performClick();
        // The size screen is built from the intent that the store pick started, so it gets the
        // same extras.
        ChooseSizeActivity sizes = Robolectric.buildActivity(ChooseSizeActivity.class, started(stores, ChooseSizeActivity.class)).setup().get();
        sizes.findViewById(R.id.btn_continue).performClick();
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, started(sizes, PlaceOrderActivity.class)).setup().get();
        SdkTestSupport.await(() -> shows(activity, "Sandton Photo Centre"));
        activity.findViewById(R.id.cl_place_order_button).performClick();
        Intent upload = started(activity, UploadActivity.class);
        shadowOf(activity).receiveResult(upload, upload(upload), null);
        Order placed = (Order) started(activity, ConfirmationActivity.class).getSerializableExtra(ConfirmationActivity.KEY_ORDER);
        // At this store the print is placed as product 2404, and its line carries the image id
        // from the upload.
        assertEquals("2404", placed.getLineItems().get(0).getProduct().getId());
        assertNotNull(item.getLineItems().get(0).getImage().getId());
    }

    /**
     * Builds a new search screen, types the place and taps search. It returns without waiting, so
     * callers await the results themselves.
     */
    private static StoreSearchActivity search(String place) {
        StoreSearchActivity activity = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_store_search)).setText(place);
        activity.findViewById(R.id.btn_store_search).performClick();
        return activity;
    }

    private static android.view.View row(StoreSearchActivity activity, int position) {
        // getChildAt indexes the attached children. It matches the adapter position only while the
        // list is scrolled to the top.
        return ((RecyclerView) activity.findViewById(R.id.rv_stores)).getChildAt(position);
    }
}

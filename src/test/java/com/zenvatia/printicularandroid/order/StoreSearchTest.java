package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = PlacesGeocoder.class)
public class StoreSearchTest extends AppTest {

    static {
        PlacesGeocoder.PLACES.put("Sandton ZA", new double[] {-26.1076, 28.0567});
        PlacesGeocoder.PLACES.put("London ZA", new double[] {51.5072, -0.1276});
    }

    @Test
    public void storesNearATypedPlaceGoOnTheOrderWithTheirPrintService() throws Exception {
        photoItem("store-1");
        loadPrintServices();
        StoreSearchActivity fromCart = search("Sandton");
        SdkTestSupport.await(() -> shows(fromCart, "Sandton Photo Centre"));
        assertTrue(shows(fromCart, "0.0 km"));
        assertFalse(shows(fromCart, fromCart.getString(R.string.tag_favourite)));
        row(fromCart, 0).performClick();
        started(fromCart, ChooseSizeActivity.class);
        assertEquals("301", order().getStore().getId());
        assertEquals("24", order().getPrintService().getId());
        assertEquals("301", GeneralUtils.getFavouriteStore(fromCart).getId());

        StoreSearchActivity fromPlaceOrder = search("Sandton");
        SdkTestSupport.await(() -> shows(fromPlaceOrder, "Rosebank Prints"));
        assertTrue(shows(fromPlaceOrder, fromPlaceOrder.getString(R.string.tag_favourite)));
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
        SdkTestSupport.await(() -> shows(activity, activity.getString(R.string.no_store_found)));
    }

    private static StoreSearchActivity search(String place) {
        StoreSearchActivity activity = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_store_search)).setText(place);
        activity.findViewById(R.id.btn_store_search).performClick();
        return activity;
    }

    private static android.view.View row(StoreSearchActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rv_stores)).getChildAt(position);
    }
}

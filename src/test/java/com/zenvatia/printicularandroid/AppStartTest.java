/*
 * Starts the app as a device would and checks its start-up state: a global RxJava error handler is
 * set, the SDK's client data is saved in shared preferences, and the add-photos screen opens with
 * one tab per source and an empty cart.
 */
package com.zenvatia.printicularandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvaren.printicularsdk.sharedpreference.HttpClientData;
import com.galvaren.printicularsdk.sharedpreference.SharedPreferencesInteractor;
import com.google.android.material.tabs.TabLayout;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

    @Test
    public void theAppStartsOnAddPhotosWithAnEmptyCart() {
        PrinticularApplication app = (PrinticularApplication) RuntimeEnvironment.getApplication();
        // Application start-up must install the global RxJava error handler; without one, errors
        // with no subscriber reach the thread's uncaught-exception handler.
        assertNotNull(RxJavaPlugins.getErrorHandler());
        // Reads the client data that application start-up wrote, with the SDK's own reader and
        // preferences file.
        HttpClientData client = new SharedPreferencesInteractor()
                .readClientData(app.getSharedPreferences("com.galvaren.printaphotie", Context.MODE_PRIVATE));
        assertEquals("printaphotieGoogleNoappsflyer", client.getAppName());
        assertEquals("1.4.0", client.getAppVersion());
        assertEquals("YOUR_PRINTICULAR_API_KEY", client.getClientKey());

        AddPhotosActivity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Compared with the source list for this context rather than with a fixed count.
        assertEquals(EnumSourceType.getSourceTypes(activity).size(), tabs.getTabCount());
        TextView emptyCart = activity.findViewById(R.id.tv_empty_cart_message);
        // The base class empties the order before each test, so the empty-cart message shows while
        // both the delivery and pickup buttons stay visible.
        assertEquals(View.VISIBLE, emptyCart.getVisibility());
        assertEquals(activity.getString(R.string.empty_cart_message), emptyCart.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delivery).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_pick_up_button).getVisibility());
        // The cart title is formatted with an item count of 0.
        assertEquals(activity.getString(R.string.cart_title, 0),
                ((TextView) activity.findViewById(R.id.tx_cart_title)).getText().toString());
    }
}

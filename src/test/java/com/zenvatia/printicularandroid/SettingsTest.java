/*
 * Drives the settings screen: it opens from the home menu, lists the sign-in sources, handles a
 * refused login and a logout, deletes saved details, opens the privacy link in a browser and picks
 * a country, which restarts the home screen. A second test checks that an open country picker
 * survives saving and parceling the activity state and still saves the choice after a restore.
 * Saved details are written first through the same presenters checkout uses, so the delete step
 * checks the keys those presenters write.
 */
package com.zenvatia.printicularandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.BasicInfoPresenter;
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PaymentInfoPresenter;
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PlaceOrderPresenter;
import com.zenvatia.printicularandroid.screen.settings.presenter.SettingsPresenter;
import com.zenvatia.printicularandroid.screen.settings.view.SettingsActivity;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.PhotoKitUtils;
import com.zenvatia.printicularandroid.util.SharedPreferenceKeys;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    @Test
    public void settingsFromTheMenuListsAccountsPicksTheCountryDeletesDetailsAndOpensLinks() {
        AddPhotosActivity home = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        // Details saved the way checkout saves them.
        SharedPreferences details = home.getSharedPreferences(SharedPreferenceKeys.USER_DETAILS_KEY, Context.MODE_PRIVATE);
        new BasicInfoPresenter().saveUserDetails(details, "Ann Buyer", "ann@example.com", "0821234567");
        new PaymentInfoPresenter().saveLast4Digits(details, "4242");
        // A bare service with id 24 on the order; the country pick later clears it.
        PrinticularApplication.getPrinticularOrder().setPrintService(printService("24"));
        new PlaceOrderPresenter(PrinticularApplication.getPrinticularOrder(), "ZAR", PrinticularSDK.shared(home), false, null, "test")
                .saveCustomerId(details, "cus_1", 24);

        // The menu click only records the intent; the settings screen is then built from it.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View screen = settings.getWindow().getDecorView();
        // The version line is formatted from the version name and the version code.
        assertTrue(shows(screen, settings.getString(R.string.app_version, "1.4.0", "1")));

        // One row per sign-in source, none signed in; logging in shows the source's refusal.
        RecyclerView accounts = settings.findViewById(R.id.rv_accounts);
        // sourcesOf drops the sources without sign-in, leaving these five in this order.
        assertEquals(Arrays.asList(EnumSourceType.GOOGLE_PHOTOS, EnumSourceType.FACEBOOK, EnumSourceType.INSTAGRAM,
                EnumSourceType.TWITTER, EnumSourceType.DROPBOX), sourcesOf(settings));
        assertTrue(shows(accounts.getChildAt(1), "Facebook"));
        assertTrue(shows(accounts.getChildAt(1), settings.getString(R.string.not_connected)));
        // Collects errors that reached RxJava with no subscriber, so a refused login that escaped
        // its stream would show up here.
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        accounts.getChildAt(1).performClick();
        idle();
        assertTrue(shows(screen, "Signing in to Facebook is not available in this version"));
        // The refusal must be handled inside its stream, leaving nothing for the global handler.
        assertEquals(Collections.emptyList(), undelivered);
        // Logging out refreshes the row.
        boolean[] refreshed = {false};
        // Logout should report a change starting at position 1, the Facebook row.
        accounts.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Each change overwrites the flag, so the most recent change decides it.
                refreshed[0] = positionStart == 1;
            }
        });
        // A second presenter on the same screen calls logout directly for the row at position 1.
        SettingsPresenter presenter = new SettingsPresenter(new WeakReference<>(settings),
                ((PrinticularApplication) settings.getApplication()).getAnalyticsTracker(), sourcesOf(settings));
        presenter.subscribe(settings);
        presenter.logoutSource(settings, PhotoKitUtils.getSource(EnumSourceType.FACEBOOK), 1);
        // Logout completes asynchronously, so this polls until the row refresh arrives.
        SdkTestSupport.await(() -> refreshed[0]);

        // Delete saved details: the name, card digits and customer ids go.
        View detailsRow = settings.findViewById(R.id.si_details);
        assertTrue(shows(detailsRow, "Ann Buyer"));
        detailsRow.findViewById(R.id.iv_item_icon_end).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shows(detailsRow, settings.getString(R.string.no_saved_details)));
        // Every key in the details file is gone, not only the fields the row shows.
        assertEquals("{}", details.getAll().toString());

        // With a browser, privacy opens it (the app takes its own host's links too, so they always open).
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(R.string.privacy_link)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly this intent, so the privacy link resolves to it.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(privacy, browser);
        settings.findViewById(R.id.tv_privacy).performClick();
        // Only the data is compared, since the started intent's target may differ.
        assertEquals(privacy.getData(), shadowOf(settings).getNextStartedActivity().getData());

        // The country picker saves the country; going back restarts the first screen for it.
        assertNull(GeneralUtils.getSavedCountryCode(settings));
        settings.findViewById(R.id.si_location).performClick();
        idle();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("CountryPicker");
        ListView countries = picker.getDialog().findViewById(R.id.lv_items);
        // Picks the first row, which saves ZA.
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        idle();
        assertEquals("ZA", GeneralUtils.getSavedCountryCode(settings));
        // Choosing a country clears the order's print service set earlier.
        assertNull(PrinticularApplication.getPrinticularOrder().getPrintService());
        // Back after a country change restarts home in a new, cleared task and finishes settings.
        settings.onBackPressed();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(AddPhotosActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    /** The open picker is saved with the screen, as Android parcels it when the app goes to the background. */
    @Test
    public void anOpenCountryPickerIsSavedWithTheScreenAndPicksAfterARestore() {
        // The controller is kept so the lifecycle can be driven through pause, stop and save.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen.get().findViewById(R.id.si_location).performClick();
        idle();
        Bundle state = new Bundle();
        // Pause and stop come before saving state, in the order Android uses when the app goes to
        // the background.
        screen.pause().stop().saveInstanceState(state);
        // Writing the state to a parcel and reading it back shows it can be parceled, not only
        // kept in memory.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // Rewinds so readBundle starts at the written bundle.
        parcel.setDataPosition(0);
        SettingsActivity restored = Robolectric.buildActivity(SettingsActivity.class)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        idle();
        DialogFragment picker = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("CountryPicker");
        ListView countries = picker.getDialog().findViewById(R.id.lv_items);
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        assertEquals("ZA", GeneralUtils.getSavedCountryCode(restored));
    }

    /**
     * Removes the sources without sign-in from the list getSourceTypes returns, in place, keeping
     * the rest in order.
     */
    private static java.util.List<EnumSourceType> sourcesOf(Context context) {
        java.util.List<EnumSourceType> sources = EnumSourceType.getSourceTypes(context);
        sources.removeAll(Arrays.asList(EnumSourceType.LOCAL, EnumSourceType.WALL_ART, EnumSourceType.STICKERS,
                EnumSourceType.GIFTS, EnumSourceType.VOUCHER));
        return sources;
    }

    private static PrintService printService(String id) {
        // Only the id is set; every other field keeps its default.
        PrintService service = new PrintService();
        service.setId(id);
        return service;
    }
}

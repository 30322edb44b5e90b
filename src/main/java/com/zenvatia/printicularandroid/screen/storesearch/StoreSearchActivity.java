package com.zenvatia.printicularandroid.screen.storesearch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.google.android.gms.location.LocationServices;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.BaseActivity;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Where the user searches for the store to pick the prints up from; the chosen store is kept on
 * sPrinticularOrder. Opened from the cart the order has no print service yet: every pickup print
 * service is searched, and the chosen store brings its print service and goes on to the sizes.
 * Opened from the place-order screen it searches the order's print service for stores carrying the
 * order's products and goes back there. Stores are searched near the device's last location, or
 * near the place typed in the search field.
 */
public class StoreSearchActivity extends BaseActivity {

    private static final int REQUEST_LOCATION = 1;

    private EditText mEtSearch;
    private TextView mTvNoStore;
    private StoreRvAdapter mAdapter;
    private boolean mIsChoosingPrintService;
    private boolean mIsSearchNearDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_store_search);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mIsChoosingPrintService = sPrinticularOrder.getPrintService() == null;

        mEtSearch = findViewById(R.id.et_store_search);
        mEtSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchKeyword();
            }
            return false;
        });
        findViewById(R.id.btn_store_search).setOnClickListener(view -> searchKeyword());
        mTvNoStore = findViewById(R.id.tv_no_store);
        RecyclerView rvStores = findViewById(R.id.rv_stores);
        rvStores.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StoreRvAdapter(GeneralUtils.getCurrentCountry(this).getCountryInfo().getDistanceUnit(),
                GeneralUtils.getFavouriteStore(this), this::chooseStore);
        rvStores.setAdapter(mAdapter);
        searchNearDevice();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected String getAnalyticsName() {
        return "StoreSearchScreen";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            searchNearDevice();
        }
    }

    /**
     * Without the permission it is asked for, and the search goes on once it is granted; without a
     * last location the keyword search is left to the user.
     */
    private void searchNearDevice() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                searchStores(location.getLatitude(), location.getLongitude(), true);
            }
        });
    }

    /**
     * The typed place, with the country's code added, is turned into coordinates.
     */
    private void searchKeyword() {
        String keyword = mEtSearch.getText().toString().trim();
        if (keyword.isEmpty()) {
            return;
        }
        GeneralUtils.hideKeyboard(this);
        String query = GeneralUtils.getSearchKeywordWithCountryCode(this, keyword);
        showProgressDialog();
        mCompositeDisposable.add(Single.fromCallable(() -> new Geocoder(this).getFromLocationName(query, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                    if (addresses == null || addresses.isEmpty()) {
                        showStores(new ArrayList<>());
                    } else {
                        Address address = addresses.get(0);
                        searchStores(address.getLatitude(), address.getLongitude(), false);
                    }
                }, throwable -> {
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(this, ErrorUtils.getErrorFromThrowable(throwable));
                }));
    }

    /**
     * One search per print service; the stores of all of them are listed together, nearest first.
     */
    private void searchStores(double latitude, double longitude, boolean isNearDevice) {
        mIsSearchNearDevice = isNearDevice;
        showProgressDialog();
        String retailerIds = GeneralUtils.getPrintServiceSettings(this).getRetailerIds();
        List<PrintService> printServices = mIsChoosingPrintService
                ? sPrinticularOrder.getAvailablePickupPrintServices(this)
                : Collections.singletonList(sPrinticularOrder.getPrintService());
        // Each print service's stores keep their own slot, so the list does not depend on which
        // answer arrives first.
        List<List<StoreRvAdapter.StoreChoice>> found = new ArrayList<>();
        int[] pending = {printServices.size()};
        if (printServices.isEmpty()) {
            showStores(found);
        }
        for (PrintService printService : printServices) {
            List<StoreRvAdapter.StoreChoice> choices = new ArrayList<>();
            found.add(choices);
            PrinticularCallback<Store[]> callback = new PrinticularCallback<Store[]>() {
                @Override
                public void onSuccess(Store[] stores) {
                    for (Store store : stores) {
                        choices.add(new StoreRvAdapter.StoreChoice(store, printService));
                    }
                    if (--pending[0] == 0) {
                        showStores(found);
                    }
                }

                @Override
                public void onFailure(PrinticularSdkError error) {
                    mTracker.logError("failed_to_get_stores", getAnalyticsName() + ": " + error.getCode() + ", " + error.getMsg());
                    if (--pending[0] == 0) {
                        showStores(found);
                    }
                }
            };
            int printServiceId = Integer.parseInt(printService.getId());
            if (mIsChoosingPrintService) {
                getSdk().getStoresWithProducts(printServiceId, retailerIds, latitude, longitude, callback);
            } else {
                getSdk().getStores(printServiceId, sPrinticularOrder.getProductIdArray(), retailerIds, latitude, longitude, callback);
            }
        }
    }

    private void showStores(List<List<StoreRvAdapter.StoreChoice>> found) {
        dismissDialog();
        List<StoreRvAdapter.StoreChoice> choices = new ArrayList<>();
        for (List<StoreRvAdapter.StoreChoice> storeChoices : found) {
            choices.addAll(storeChoices);
        }
        // A store without a distance goes last.
        Collections.sort(choices, (a, b) -> Double.compare(
                a.store.getDistance() == null ? Double.MAX_VALUE : a.store.getDistance(),
                b.store.getDistance() == null ? Double.MAX_VALUE : b.store.getDistance()));
        mAdapter.setStoreChoices(choices);
        mTvNoStore.setVisibility(choices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The chosen store becomes the favourite. Only the first store found near the device counts as
     * the nearest.
     */
    private void chooseStore(StoreRvAdapter.StoreChoice choice, int position) {
        GeneralUtils.saveStoreAsFavour(this, choice.store);
        if (mIsChoosingPrintService) {
            sPrinticularOrder.setPrintService(choice.printService);
        }
        sPrinticularOrder.setStore(choice.store, mIsSearchNearDevice && position == 0);
        PrintServiceUtils.setRetailerCurrency(sPrinticularOrder);
        mTracker.logEvent("ORDER", "selected_store", choice.store.getName(), null);
        if (mIsChoosingPrintService) {
            startActivity(new Intent(this, ChooseSizeActivity.class));
        } else {
            finish();
        }
    }
}

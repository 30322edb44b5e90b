package com.zenvatia.printicularandroid.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.PrinticularApplication;

import java.util.List;

/**
 * This class validates if special products should be enabled or not.
 */
public class SpecialProductValidator {

    private PrinticularApplication mPrinticularApplication;

    public SpecialProductValidator(PrinticularApplication printicularApplication) {
        mPrinticularApplication = printicularApplication;
    }


    /**
     * This is the function that should be called externally.
     * This function determines if the app should check if special products should be available.
     * This function checks against both the favourite store and the user's current location.
     */
    public void checkSpecialProductAvailability() {
        if (FirebaseSettings.isSpecialProductStoreSearchEnabled(mPrinticularApplication)) {
            checkSpecialProductWithFavStore();
            checkSpecialProductsWithUserLocation();
        }
    }

    /**
     * This function checks special products using the location of the favourite store.
     */
    private void checkSpecialProductWithFavStore() {
        // Check the user's favourite store.
        Store favouriteStore = GeneralUtils.getFavouriteStore(mPrinticularApplication);

        if (favouriteStore != null) {
            double latitude = Double.parseDouble(favouriteStore.getLatitude());
            double longitude = Double.parseDouble(favouriteStore.getLongitude());
            checkSpecialProduct(latitude, longitude);
        }
    }

    /**
     * This function checks if special products are available at the user's current location.
     * This will start monitoring user's locations and will stop after the first set of coordinate
     *      is retrieved.
     */
    private void checkSpecialProductsWithUserLocation() {
        // When no location permission is granted, we will do no check with user's location
        if (!hasLocationPermission()) {
            return;
        }

        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mPrinticularApplication);

        final LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                fusedLocationProviderClient.removeLocationUpdates(this);

                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        checkSpecialProduct(latitude, longitude);

                        break;
                    }
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        //noinspection MissingPermission because we have already check for permission.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Check if the user has location permissions.
     *
     * @return true if either fine location or coarse location permission is granted.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(mPrinticularApplication, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mPrinticularApplication, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This function checks the special product categories 3, 10 and 11 for a store
     *      within the specified distance threshold around the given location.
     *
     * @param latitude Latitude of the location.
     * @param longitude Longitude of the location.
     */
    private void checkSpecialProduct(double latitude, double longitude) {
        checkSpecialProductStoreIfNeeded(latitude, longitude, 3);
        checkSpecialProductStoreIfNeeded(latitude, longitude, 10);
        checkSpecialProductStoreIfNeeded(latitude, longitude, 11);
    }

    /**
     * This function looks up the products of a category for print service 7.
     * If there are any, we will search for stores for that product category.
     *
     * @param latitude Latitude of the location.
     * @param longitude Longitude of the location.
     * @param specialCategoryId Special category ID to search the product under.
     */
    private void checkSpecialProductStoreIfNeeded(double latitude, double longitude, final int specialCategoryId) {
        List<Product> specialProducts = ProductUtils.INSTANCE.getProductsByCategoryAndPrintService(
                mPrinticularApplication,
                PrinticularApplication.getPrinticularOrder(),
                specialCategoryId,
                7);

        if (!specialProducts.isEmpty()) {
            checkSpecialProductStore(latitude, longitude, specialCategoryId, specialProducts);
        }
    }

    /**
     * This function fires off a search call to the stores api with the given location.
     * The response will be handled by the PrinticularCallback.
     * If any store is within the distance threshold, we will add the product category ID
     *      to the list of available product categories.
     *
     * @param latitude Latitude of the location.
     * @param longitude Longitude of the location.
     * @param specialCategoryId Special category ID to search the product under.
     * @param specialProducts List of products that are under this category.
     */
    private void checkSpecialProductStore(double latitude, double longitude, final int specialCategoryId, List<Product> specialProducts) {

        final double maxStoreDistance = FirebaseSettings.getSpecialProductStoreDistance(mPrinticularApplication);

        Integer[] productIds = ProductUtils.INSTANCE.getProductIdArray(specialProducts);

        String sharedPreferencesKey = "com.galvaren.printaphotie";
        SharedPreferences sharedPreferences = mPrinticularApplication.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);

        PrinticularSDK sdk = PrinticularSDK.shared(sharedPreferences);

        sdk.getStores(
                7,
                productIds,
                "",
                latitude,
                longitude,
                new PrinticularCallback<Store[]>() {
                    @Override
                    public void onSuccess(Store[] result) {
                        if (result.length == 0) {
                            return;
                        }

                        // Enable the category as soon as any store is within the threshold.
                        for (Store store: result) {
                            if (store.getDistance() <= maxStoreDistance) {
                                PrinticularApplication.getPrinticularOrder().addAvailableSpecialCategoryId(specialCategoryId);

                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailure(PrinticularSdkError error) {
                        mPrinticularApplication.getAnalyticsTracker().logError("failed_to_check_special_products", error.getMsg());
                    }
                });
    }
}

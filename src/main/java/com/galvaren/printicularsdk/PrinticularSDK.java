/*
 * Keeps one process-wide client object that remembers the app name, app version, client key,
 * device id and server root, and turns them into the request services that every other method
 * uses. initialize writes these settings into both a SharedPreferences record and a Treasure
 * store. The two shared overloads then restore the single instance from one of those stores, so
 * initialize has to run first for its values to reach the instance. Most public methods send one
 * request and route the reply through a small set of handlers into a PrinticularCallback. The
 * store lookups also work out distances, drop far stores or stores without products, and sort by
 * distance, while templates are fetched page by page by following each page's next link.
 */
package com.galvaren.printicularsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baoyz.treasure.Treasure;
import com.galvaren.printicularsdk.api.PrinticularSdkException;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.api.service.AuthService;
import com.galvaren.printicularsdk.api.service.JsonApiServiceGenerator;
import com.galvaren.printicularsdk.api.service.JsonServiceGenerator;
import com.galvaren.printicularsdk.api.service.PrinticularService;
import com.galvaren.printicularsdk.api.utils.GeneralUtils;
import com.galvaren.printicularsdk.api.utils.PrinticularErrorUtils;
import com.galvaren.printicularsdk.model.ProductTemplateLinks;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.Meta;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Tax;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.Version;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.galvaren.printicularsdk.sharedpreference.HttpClientData;
import com.galvaren.printicularsdk.sharedpreference.Preferences;
import com.galvaren.printicularsdk.sharedpreference.SharedPreferencesInteractor;
import com.galvaren.printicularsdk.sharedpreference.TreasureGsonConverterFactory;
import com.galvaren.printicularsdk.utils.Md5Utils;
import com.galvaren.printicularsdk.utils.ProductUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.zenvatia.photokit.models.Photo;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.JsonBuffer;
import moe.banana.jsonapi2.ObjectDocument;

import org.reactivestreams.Subscriber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Main class of Printicular SDK.
 * The SDK must be initialized first, initialization will store some data in the SharedPreferences.
 */
public class PrinticularSDK {
    /**
     * The single instance returned by both shared overloads. It is set by the first restore that
     * does not return null, and nothing in this class clears it, so a later initialize call does
     * not change the values it already holds.
     */
    private static PrinticularSDK sPrinticularSDK;

    /**
     * A random UUID string, created once per store and then reused. It is sent with the order,
     * push registration and upload calls.
     */
    private String mDeviceId;
    /**
     * Joined with mAppVersion to form the user agent.
     */
    private String mAppName;
    /**
     * The client key from the store, as it was when this instance was restored.
     */
    private String mClientKey;
    private String mAppVersion;
    /**
     * The server root picked by getBaseUrl(boolean, boolean) from the staging and cache flags
     * during restore.
     */
    private String mBaseUrl;

    /**
     * Both services are built at the end of restoreInstance, after every field above has been
     * filled.
     */
    private PrinticularService mPrinticularService;
    private AuthService mAuthService;

    /**
     * Private, so the only instances are the ones the two restoreInstance methods build.
     */
    private PrinticularSDK() {
    }

    /**
     * Returns the shared Printicular SDK instance.
     * Reading data from SharedPreferences, if it has deviceId,
     * it will be used in every request to image server,
     * otherwise a new device id is generated.
     */
    public static synchronized PrinticularSDK shared(SharedPreferences sharedPreferences) {
        // restoreInstance(SharedPreferences) returns null when client data is unreadable. The field
        // then stays null, this call returns null, and the next call tries again. Both overloads
        // share one instance, so whichever succeeds first decides which store the values come
        // from.
        if (sPrinticularSDK == null) {
            final PrinticularSDK printicularSDK = restoreInstance(sharedPreferences);
            sPrinticularSDK = printicularSDK;
        }
        return sPrinticularSDK;
    }

    /**
     * Returns the shared Printicular SDK instance, restored from the Treasure preferences.
     *
     * @param context The context for SharedPreferences.
     * @return The PrinticularSDK
     */
    public static synchronized PrinticularSDK shared(Context context) {
        // The Context path never returns null, so this overload fills the field on its first call.
        // The method is synchronized, so two threads calling at once cannot build two instances.
        if (sPrinticularSDK == null) {
            final PrinticularSDK printicularSDK = restoreInstance(context);
            sPrinticularSDK = printicularSDK;
        }
        return sPrinticularSDK;
    }

    /**
     * Restores the settings from the Treasure-backed Preferences store rather than from the
     * SharedPreferences client data.
     */
    private static PrinticularSDK restoreInstance(Context context) {
        PrinticularSDK printicularSDK = new PrinticularSDK();

        // The converter factory is set before Treasure.get here, the same way initialize sets it
        // before its own Treasure.get.
        Treasure.setConverterFactory(new TreasureGsonConverterFactory());
        // This uses the application context, while initialize passes the context it was given
        // straight to Treasure.get.
        Preferences preferences = Treasure.get(context.getApplicationContext(), Preferences.class);

        printicularSDK.mAppName = preferences.getAppName();
        printicularSDK.mAppVersion = preferences.getAppVersion();
        printicularSDK.mClientKey = preferences.getClientKey();
        // The two stored flags pick one of the four server roots, or the system property override
        // if it is set.
        printicularSDK.mBaseUrl =
            getBaseUrl(preferences.isStaging(), preferences.isCacheAPI());

        printicularSDK.mDeviceId = preferences.getDeviceId();
        // A device id is made only when this store has none. It is saved right away, so later
        // restores from the same store get the same id back.
        if (TextUtils.isEmpty(printicularSDK.mDeviceId)) {
            printicularSDK.mDeviceId = UUID.randomUUID().toString();
            preferences.setDeviceId(printicularSDK.mDeviceId);
        }

        // The generators receive this instance itself, which is returned only after both services
        // exist.
        printicularSDK.mPrinticularService = JsonApiServiceGenerator.createService(printicularSDK, PrinticularService.class);
        printicularSDK.mAuthService = JsonServiceGenerator.createJsonService(printicularSDK, AuthService.class);
        return printicularSDK;
    }

    /**
     * Used if context is not available.
     *
     * @param sharedPreferences The shared prefs.
     * @return The PrinticularSDK, or null if the stored client data cannot be read.
     */
    private static PrinticularSDK restoreInstance(SharedPreferences sharedPreferences) {
        // Same restore steps as the Context path, but the values come from the HttpClientData
        // record kept in the given SharedPreferences.
        PrinticularSDK printicularSDK = new PrinticularSDK();

        SharedPreferencesInteractor preferencesInteractor = new SharedPreferencesInteractor();
        // readClientData may return null. That case is handled by the else branch below.
        HttpClientData httpClientData = preferencesInteractor.readClientData(sharedPreferences);

        // With no readable client data no instance is built. The null return makes
        // shared(SharedPreferences) hand back null and try again on its next call.
        if (httpClientData != null) {
            printicularSDK.mAppName = httpClientData.getAppName();
            printicularSDK.mAppVersion = httpClientData.getAppVersion();
            printicularSDK.mClientKey = httpClientData.getClientKey();
            printicularSDK.mBaseUrl =
                getBaseUrl(httpClientData.isStaging(), httpClientData.isCacheAPI());

            printicularSDK.mDeviceId = httpClientData.getDeviceId();
            if (TextUtils.isEmpty(printicularSDK.mDeviceId)) {
                // As in the Context path, an id is generated only when none is stored, and written back.
                printicularSDK.mDeviceId = UUID.randomUUID().toString();
                httpClientData.setDeviceId(printicularSDK.mDeviceId);
                // The whole record is written back, so the new id is saved together with the other
                // fields that were just read.
                preferencesInteractor.writeClientDataToSharedPreferences(sharedPreferences, httpClientData);
            }
            printicularSDK.mPrinticularService =
                JsonApiServiceGenerator.createService(printicularSDK, PrinticularService.class);
            printicularSDK.mAuthService =
                JsonServiceGenerator.createJsonService(printicularSDK, AuthService.class);
            return printicularSDK;
        } else {
            Timber.e("Cannot restore Printicular SDK instance");
            return null;
        }
    }

    /**
     * Must be initialized before any call.
     *
     * @param context         The context for TreasureDatastore.
     * @param sharedPrefs     The storage for the client data.
     * @param appName         The name of the application.
     * @param appVersion      The app version.
     * @param clientKey       The client key for our backend.
     * @param staging         Are we using staging? (Set to false to use live).
     * @param useCacheServer  Are we using the cache API?
     * @throws PrinticularSdkException From empty arguments.
     */
    public static void initialize(
        SharedPreferences sharedPrefs,
        Context context,
        String appName,
        String appVersion,
        String clientKey,
        boolean staging,
        boolean useCacheServer
    ) throws PrinticularSdkException {
        // The checks run in this order and throw on the first one that fails, before anything is
        // read or written. For example, an empty client key together with a null context reports
        // the client key.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(appVersion)) {
            throw new PrinticularSdkException("App name and version cannot be empty.");
        }
        if (TextUtils.isEmpty(clientKey)) {
            throw new PrinticularSdkException("Client key cannot be empty.");
        }
        if (sharedPrefs == null) {
            throw new PrinticularSdkException("SharedPreferences cannot be null");
        }
        if (context == null) {
            throw new PrinticularSdkException("Context cannot be null");
        }

        SharedPreferencesInteractor interactor = new SharedPreferencesInteractor();
        // The stored record is read first so that fields this method does not set, such as the
        // device id, are kept when the record is written back.
        HttpClientData clientData = interactor.readClientData(sharedPrefs);

        // Without a readable record this throws, and neither store is written.
        if (clientData == null) {
            throw new PrinticularSdkException("ClientData was null");
        }

        clientData.setStaging(staging);
        clientData.setAppName(appName);
        clientData.setAppVersion(appVersion);
        clientData.setClientKey(clientKey);
        clientData.setCacheAPI(useCacheServer);

        // The SharedPreferences record is written before the Treasure store, so it is the first of
        // the two to hold the new values.
        interactor.writeClientDataToSharedPreferences(sharedPrefs, clientData);

        Treasure.setConverterFactory(new TreasureGsonConverterFactory());
        // Unlike restoreInstance(Context), this passes the given context and not its application
        // context.
        Preferences preferences = Treasure.get(context, Preferences.class);

        // The same five settings are copied into the Treasure store, so either restore path sees
        // them. Each store keeps its own device id, and this method writes neither one.
        preferences.setStaging(staging);
        preferences.setCacheAPI(useCacheServer);
        preferences.setAppName(appName);
        preferences.setAppVersion(appVersion);
        preferences.setClientKey(clientKey);
    }

    /**
     * @return The base url for Printicular backends.
     */
    public String getBaseUrl() {
        // This is the root fixed when the instance was restored. Calling initialize again later
        // does not change it.
        return mBaseUrl;
    }

    /**
     * Returns the user agent. Appname/AppVersion
     *
     * @return The user agent.
     */
    public String getUserAgent() {
        // Joins the two stored values with a slash. For example, "MyApp" and "2.0" give
        // "MyApp/2.0". A value that was never stored shows up as "null" in the string.
        return mAppName + "/" + mAppVersion;
    }

    public String getClientKey() {
        return mClientKey;
    }

    /**
     * @return The device id.
     */
    public String getDeviceId() {
        // This is the id that getOrders, getOrder, the order posts, push registration and both
        // upload paths send.
        return mDeviceId;
    }

    /**
     * @return Authentication service.
     */
    public AuthService getAuthService() {
        return mAuthService;
    }

    /**
     * @return Printicular API service.
     */
    PrinticularService getPrinticularService() {
        // Package-private, so only classes in this package can reach the service directly.
        return mPrinticularService;
    }

    /**
     * Passes the body of a successful response to the callback, otherwise the error.
     */
    private <T> void responseHandling(String callName,
                                      Response<T> response, PrinticularCallback<T> callback) {
        // Retrofit counts a 2xx status as success. Other statuses are turned into an SDK error
        // built from the response. Transport failures never arrive here and are handled in each
        // call's onFailure.
        if (response.isSuccessful()) {
            Timber.i(callName + " succeeded");
            callback.onSuccess(response.body());
        } else {
            Timber.e(callName + " failed");
            callback.onFailure(PrinticularErrorUtils.createSdkError(response));
        }
    }

    private void responsePrintServiceArrayHandling(String callName,
                                                   Response<ArrayDocument<PrintService>> response, PrinticularCallback<ArrayDocument<PrintService>> callback) {
        // On success each print service's product list goes through
        // ProductUtils.setProductWrapIfNeeded before the document is passed on. A null body skips
        // that step and is passed on as null.
        if (response.isSuccessful()) {
            Timber.i(callName + " succeeded");

            ArrayDocument<PrintService> responseData = response.body();
            if (responseData != null) {
                for (PrintService printService : responseData) {
                    ProductUtils.setProductWrapIfNeeded(printService.getProducts());
                }
            }

            callback.onSuccess(responseData);
        } else {
            Timber.e(callName + " failed");
            callback.onFailure(PrinticularErrorUtils.createSdkError(response));
        }
    }

    /**
     * This method handle both corresponding product and store list, and also the distance to the stores.
     */
    private void responseStoreArrayHandling(Double latitude, Double longitude, String callName, Response response,
                                            boolean isFilterWithoutProduct, PrinticularCallback<Store[]> callback) {
        // The response is untyped, so its body is checked for ArrayDocument at runtime. Any other
        // body type is logged and reported as a generic failure instead of failing with a
        // ClassCastException.
        if (response.isSuccessful()) {
            Object object = response.body();
            if (object instanceof ArrayDocument) {
                Timber.i(callName + " succeeded");
                ArrayDocument<Store> data = (ArrayDocument<Store>) object;
                if (data != null) {
                    // Distances, eta, product wrap and filtering are all applied before the
                    // callback receives the array.
                    Store[] storeArray = storeArrayDocumentHandling(latitude, longitude, data, isFilterWithoutProduct);
                    callback.onSuccess(storeArray);
                } else callback.onFailure(PrinticularErrorUtils.createSdkError(new Throwable("Something went wrong")));
            } else {
                Timber.e("Wrong jsonapi type, are you using the wrong Response Handling method?");
                callback.onFailure(PrinticularErrorUtils.createSdkError(new Throwable("Something went wrong")));
            }
        } else {
            Timber.e(callName + " failed");
            callback.onFailure(PrinticularErrorUtils.createSdkError(response));
        }
    }

    /**
     * Remove stores without products
     *
     * @param stores
     */
    private void removeStoreWithoutProduct(List<Store> stores) {
        // iterator.remove lets stores be dropped while the loop is running. Removing through the
        // list itself during a for-each loop would throw ConcurrentModificationException. A null
        // product list counts the same as an empty one.
        for (Iterator<Store> iterator = stores.iterator(); iterator.hasNext(); ) {
            Store store = iterator.next();
            List<Product> products = store.getProducts();
            if (products == null || !(products.size() > 0)) {
                iterator.remove();
            }
        }
    }

    /**
     * Filter out the store that is over 100 miles
     *
     * @param stores
     */
    private void removeFarStore(List<Store> stores) {
        // Only a known distance above 100 drops a store. A store at exactly 100, or with no
        // distance at all, is kept. For example, distances 20, 150 and null leave the stores at 20
        // and null.
        for (Iterator<Store> iterator = stores.iterator(); iterator.hasNext(); ) {
            Store store = iterator.next();
            Double distance = store.getDistance();
            if (distance != null) {
                if (distance > 100) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reads distance and pickup eta of the stores, removes far stores and, if asked, stores without products.
     */
    private Store[] storeArrayDocumentHandling(Double latitude, Double longitude, ArrayDocument<Store> data,
                                               boolean isFilterWithoutProduct) {
        // The array has one slot per document entry. It is filtered only after every store has
        // been processed.
        Store[] storeArray = new Store[data.size()];
        //for getting pickup eta
        JsonAdapter<Meta> metaJsonAdapter = new Moshi.Builder().build().adapter(Meta.class);
        for (int i = 0; i < data.size(); i++) {
            Store store = data.get(i);
            if (store != null) {
                if (store.getMeta() != null) {
                    try {
                        // The store's raw meta buffer is decoded into Meta, which supplies the
                        // server's distance and pickup time.
                        Meta meta = (Meta) store.getMeta().get(metaJsonAdapter);
                        store.setDistance(meta.getDistance());
                        store.setPickUpEta(meta.getPickupTime());
                    } catch (JsonDataException o_O) {
                        o_O.printStackTrace();
                    }
                }
            }
            // This runs after the meta step, so when the caller gives both coordinates and the
            // store's coordinates parse, the distance computed here replaces the one from the
            // server.
            if (latitude != null && longitude != null) {
                if (store != null) {
                    if (store.getLatitude() != null && store.getLongitude() != null) {
                        try {
                            Double storeLatitude = Double.parseDouble(store.getLatitude());
                            Double storeLongitude = Double.parseDouble(store.getLongitude());
                            Double distance = GeneralUtils.distanceMile(latitude, longitude, storeLatitude, storeLongitude);
                            store.setDistance(distance);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                }
            }
            if (store != null) {
                ProductUtils.setProductWrapIfNeeded(store.getProducts());
            }
            storeArray[i] = store;
        }

        // Arrays.asList returns a fixed-size list that cannot remove elements, so it is copied
        // into an ArrayList before the removal filters run.
        List<Store> storList = new ArrayList<>(Arrays.asList(storeArray));
        removeFarStore(storList);
        // The product filter is applied only on the getStoresWithProducts paths. getStores passes
        // false and keeps stores that have no products.
        if (isFilterWithoutProduct) {
            removeStoreWithoutProduct(storList);
        }
        storeArray = storList.toArray(new Store[storList.size()]);
        return storeArray;
    }

    /**
     * Handles every document and sorts all stores by distance.
     */
    private Store[] storeArrayDocumentHandling(Double latitude, Double longitude, List<ArrayDocument<Store>> data, boolean isFilterWithoutProduct) {
        // Each document is filtered on its own with the single-document overload, and the results
        // are then merged into one list.
        List<Store> storeList = new ArrayList();
        for (ArrayDocument<Store> dataStore : data) {
            Store[] array = storeArrayDocumentHandling(latitude, longitude, dataStore, isFilterWithoutProduct);
            storeList.addAll(Arrays.asList(array));
        }
        // Nearest first across all print services, stores without a distance last. Collections.sort
        // is stable, so equal distances keep the order in which the documents were merged.
        Collections.sort(storeList, (store1, store2) -> store1.getDistance() == null || store2.getDistance() == null
                ? Boolean.compare(store1.getDistance() == null, store2.getDistance() == null)
                : store1.getDistance().compareTo(store2.getDistance()));

        Store[] storeArray = storeList.toArray(new Store[storeList.size()]);
        return storeArray;
    }

    /**
     * Pushes the product templates to the subscriber, page by page.
     *
     * @param templateSubscriber The subscriber to push events to.
     * @param cached             Whether cached templates are requested.
     */
    public void getTemplates(Subscriber<List<ProductTemplate>> templateSubscriber, Boolean cached) {
        // Starts the paged template fetch. Each page is sent to the subscriber as one onNext. The
        // stream ends with onComplete when a page has no next link, or with onError.
        Call<ArrayDocument<ProductTemplate>> templatesService = mPrinticularService.getTemplates(cached);
        templatesService.enqueue(getCallback(templateSubscriber));
    }


    /**
     * Calls for the next url.
     *
     * @param templateSubscriber
     * @param nextUrl
     */
    private void getTemplates(Subscriber<List<ProductTemplate>> templateSubscriber, String nextUrl) {
        // Fetches a later page by the next link taken from the previous page's links. It reuses
        // the same subscriber, so all pages arrive through one stream.
        Call<ArrayDocument<ProductTemplate>> templatesService = mPrinticularService.getTemplates(nextUrl);
        templatesService.enqueue(getCallback(templateSubscriber));
    }


    /**
     * Handles the callback for the template request.
     * @param templateSubscriber The subcriber to push events to.
     * @return The callback.
     */
    private Callback<ArrayDocument<ProductTemplate>> getCallback(Subscriber<List<ProductTemplate>> templateSubscriber) {
        // A new callback is made for every page. Each one either ends the stream or starts the
        // request for the following page.
        return new Callback<ArrayDocument<ProductTemplate>>() {
            @Override
            public void onResponse(Call<ArrayDocument<ProductTemplate>> call, Response<ArrayDocument<ProductTemplate>> response) {
                // This is checked before anything else. An error status usually has a null body
                // and ends up here. An empty page, whether it is the first or a later one, ends
                // the stream with onError rather than onComplete.
                if(response.body() == null || response.body().size() == 0) {
                    templateSubscriber.onError(new PrinticularSdkException("Product template response was not successful or had a null body"));
                    return;
                }
                // A zero-length array makes toArray allocate an array of the right size for the
                // page.
                ProductTemplate[] templateArr = new ProductTemplate[0];
                // The page is pushed before its links are read, so the subscriber already has this
                // page if the links step goes on to fail.
                templateSubscriber.onNext(Arrays.asList(response.body().toArray(templateArr)));
                // Reads the document's links object by hand and keeps only first, last, next and
                // prev. Any other key is skipped.
                JsonAdapter<ProductTemplateLinks> jsonAdapter = new JsonAdapter<ProductTemplateLinks>() {
                    @Override
                    public ProductTemplateLinks fromJson(JsonReader reader) throws IOException {
                        reader.beginObject();
                        String firstStr = null;
                        String lastStr = null;
                        String nextStr = null;
                        String previousStr = null;
                        while (reader.hasNext()) {
                            String nameToCheck = reader.nextName();
                            // Compares the token's enum name with "NULL", which means a JSON null.
                            // Such a value is skipped so that nextString is never called on it,
                            // and the matching field stays null.
                            if (reader.peek().name().equals("NULL")) {
                                reader.skipValue();
                            } else {
                                if (nameToCheck.equals("first")) {
                                    firstStr = reader.nextString();
                                } else if (nameToCheck.equals("last")) {
                                    lastStr = reader.nextString();
                                } else if (nameToCheck.equals("next")) {
                                    nextStr = reader.nextString();
                                } else if (nameToCheck.equals("prev")) {
                                    previousStr = reader.nextString();
                                } else {
                                    reader.skipValue(); // Skip values of other names.
                                }
                            }
                        }
                        reader.endObject();
                        // Any link that was missing or null is passed to the constructor as null.
                        return new ProductTemplateLinks(firstStr, lastStr, nextStr, previousStr);
                    }

                    @Override
                    public void toJson(JsonWriter jsonWriter, ProductTemplateLinks productTemplateLinks) throws IOException {

                    }
                };
                // The links buffer of the page is decoded with the adapter above.
                ProductTemplateLinks theLinks = (ProductTemplateLinks) response.body().getLinks().get(jsonAdapter);
                // A missing or empty next link is the only condition that completes the stream.
                if(theLinks.getNext() == null || theLinks.getNext().isEmpty()) {
                    templateSubscriber.onComplete();
                    return;
                }
                // The next request is enqueued from inside this callback, so pages are fetched one
                // after another, never in parallel.
                PrinticularSDK.this.getTemplates(templateSubscriber, theLinks.getNext());
            }

            @Override
            public void onFailure(Call<ArrayDocument<ProductTemplate>> call, Throwable t) {
                // Transport errors reach the subscriber as they are, without being wrapped in an
                // SDK error.
                templateSubscriber.onError(t);
            }
        };
    }

    /**
     * Get the terretories.
     */
    public void getTerritories(final PrinticularCallback<Territory[]> printicularCallback) {
        Call<Territory[]> territories = mPrinticularService.getTerritories();
        // Like the other single-request methods below, the answer goes through responseHandling,
        // and a transport failure is logged and wrapped with createSdkError.
        territories.enqueue(new Callback<Territory[]>() {
            @Override
            public void onResponse(Call<Territory[]> call, Response<Territory[]> response) {
                responseHandling("Get territories call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Territory[]> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get print services by country Code
     *
     * @param countryCode         The country code to restrict location to.
     * @param printicularCallback The print services to return.
     */
    public void getPrintServices(String countryCode, final PrinticularCallback<ArrayDocument<PrintService>> printicularCallback) {
        // Returns the whole JSON:API document, with product wrap applied by
        // responsePrintServiceArrayHandling.
        Call<ArrayDocument<PrintService>> printService = mPrinticularService.getPrintServices(countryCode);
        printService.enqueue(new Callback<ArrayDocument<PrintService>>() {
            @Override
            public void onResponse(Call<ArrayDocument<PrintService>> call, Response<ArrayDocument<PrintService>> response) {
                responsePrintServiceArrayHandling("Get print services call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<ArrayDocument<PrintService>> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    public void getPrintServicesByCountry(String countryCode, final PrinticularCallback<PrintService[]> printicularCallback) {
        // Returns a plain array through responseHandling, so no product wrap step is applied here.
        Call<PrintService[]> printService = mPrinticularService.getPrintServicesByCountry(countryCode);
        printService.enqueue(new Callback<PrintService[]>() {
            @Override
            public void onResponse(Call<PrintService[]> call, Response<PrintService[]> response) {
                responseHandling("Get print services by a country call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<PrintService[]> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get products by serviceID
     *
     * @param serviceId           The service id.
     * @param printicularCallback
     */
    public void getProducts(Integer serviceId, final PrinticularCallback<Product[]> printicularCallback) {
        Call<Product[]> products = mPrinticularService.getProducts(serviceId);
        products.enqueue(new Callback<Product[]>() {
            @Override
            public void onResponse(Call<Product[]> call, Response<Product[]> response) {
                responseHandling("Get products by services Id call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Product[]> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * @param serviceId
     * @param territoryId
     * @param printicularCallback
     */
    public void getTaxesByTerritory(Integer serviceId, Integer territoryId, final PrinticularCallback<Tax[]> printicularCallback) {
        Call<Tax[]> taxes = mPrinticularService.getTaxesByTerritoryId(serviceId, territoryId);
        taxes.enqueue(new Callback<Tax[]>() {
            @Override
            public void onResponse(Call<Tax[]> call, Response<Tax[]> response) {
                responseHandling("Get taxes by territory Id call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Tax[]> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get stores, so that user can choose a store for pick up.
     *
     * @param serviceId
     * @param productIdArray
     * @param query
     * @param latitude
     * @param longitude
     * @param printicularCallback
     */
    public void getStores(Integer serviceId, Integer[] productIdArray, String query, final Double latitude, final Double longitude,
                          final PrinticularCallback<Store[]> printicularCallback) {
        // Sends the ids as one bracketed list with no spaces. For example, {1, 2, 3} gives
        // "[1,2,3]", and a null array gives "null".
        String productIdList = Arrays.toString(productIdArray).replaceAll("\\s", "");
        Call<ArrayDocument<Store>> stores;
        // An empty or null query picks the service method that takes no query.
        if (TextUtils.isEmpty(query)) {
            stores = mPrinticularService.getStores(serviceId, productIdList, latitude, longitude);
        } else {
            stores = mPrinticularService.getStores(serviceId, productIdList, query, latitude, longitude);
        }
        stores.enqueue(new Callback<ArrayDocument<Store>>() {
            @Override
            public void onResponse(Call<ArrayDocument<Store>> call, Response<ArrayDocument<Store>> response) {
                // Stores without products are kept, because the caller already chose the products.
                boolean isFilterWithoutProduct = false;
                responseStoreArrayHandling(latitude, longitude, "Get stores call", response, isFilterWithoutProduct, printicularCallback);
            }

            @Override
            public void onFailure(Call<ArrayDocument<Store>> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get stores without product list provided, the stores in the list will also have product information
     *
     * @param serviceId
     * @param query
     * @param latitude
     * @param longitude
     * @param printicularCallback
     */
    public void getStoresWithProducts(Integer serviceId,
                                      String query, final Double latitude, final Double longitude,
                                      final PrinticularCallback<Store[]> printicularCallback) {
        Call<ArrayDocument<Store>> stores;
        // As in getStores, an empty or null query picks the overload that takes no query.
        if (TextUtils.isEmpty(query)) {
            stores = mPrinticularService.getStoresWithProducts(serviceId, latitude, longitude);
        } else {
            stores = mPrinticularService.getStoresWithProducts(serviceId, query, latitude, longitude);
        }

        stores.enqueue(new Callback<ArrayDocument<Store>>() {
            @Override
            public void onResponse(Call<ArrayDocument<Store>> call, Response<ArrayDocument<Store>> response) {
                // This list is not limited by product ids, so stores that come back with no
                // products are dropped.
                boolean isFilterWithoutProduct = true;
                responseStoreArrayHandling(latitude, longitude, "Get stores with products call", response, isFilterWithoutProduct, printicularCallback);
            }

            @Override
            public void onFailure(Call<ArrayDocument<Store>> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get stores from all print services, only stores containing products will be returned
     *
     * @param printServices
     * @param clientMatchCode
     * @param latitude
     * @param longitude
     * @param printicularCallback
     */
    public void getStoresWithProducts(List<PrintService> printServices,
                                      String clientMatchCode, final Double latitude, final Double longitude,
                                      final PrinticularCallback<Store[]> printicularCallback) {
        // Sends one stores request per print service, spread over io threads. The replies are
        // gathered into one list and delivered on the Android main thread. Any failing request, or
        // a service id that Integer.parseInt rejects, fails the whole call through onError.
        Flowable.fromIterable(printServices)
                .subscribeOn(Schedulers.io())
                .parallel()
                .runOn(Schedulers.io())
                .flatMap(printService -> TextUtils.isEmpty(clientMatchCode) ? mPrinticularService.getStoresWithProductsRx(Integer.parseInt(printService.getId()), latitude, longitude) :
                        mPrinticularService.getStoresWithProductsRx(Integer.parseInt(printService.getId()), clientMatchCode, latitude, longitude))
                .sequential()
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<ArrayDocument<Store>>>() {

                    @Override
                    public void onSuccess(final List<ArrayDocument<Store>> stores) {
                        // The merged documents are filtered and sorted by distance together.
                        // Stores without products are always removed on this path.
                        Store[] storeArray = storeArrayDocumentHandling(latitude, longitude, stores, true);
                        printicularCallback.onSuccess(storeArray);
                    }

                    @Override
                    public void onError(Throwable t) {
                        printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
                    }
                });
    }

    /**
     * Get stores with products via country code
     *
     * @param countryCode
     * @param latitude
     * @param longitude
     * @param printicularCallback
     */
    public void getStoresWithProducts(final String countryCode,
                                      final Double latitude, final Double longitude, final PrinticularCallback<Store[]> printicularCallback) {
        // First fetches the print services for the country, then fetches the stores for each of
        // them in parallel. Unlike the list overload, no client match code is sent.
        mPrinticularService.getPrintServicesRx(countryCode)
                .subscribeOn(Schedulers.io())
                .flatMap(printServiceList ->
                        Flowable.fromArray(printServiceList)
                                .parallel()
                                .runOn(Schedulers.io())
                                .flatMap(printService -> mPrinticularService.getStoresWithProductsRx(Integer.parseInt(printService.getId()), latitude, longitude))
                                .sequential()
                ).toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<ArrayDocument<Store>>>() {
                    @Override
                    public void onSuccess(List<ArrayDocument<Store>> stores) {
                        // As in the list overload, the merged stores are filtered with
                        // isFilterWithoutProduct set to true and sorted by distance.
                        Store[] storeArray = storeArrayDocumentHandling(latitude, longitude, stores, true);
                        printicularCallback.onSuccess(storeArray);
                    }

                    @Override
                    public void onError(Throwable t) {
                        printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
                    }
                });
    }

    public void getPromoDialog(String dialogId, final PrinticularCallback<Promo> printicularCallback) {
        // The dialog id is passed as it is, and the Promo body goes through responseHandling.
        Call<Promo> promoDialogConfig = mPrinticularService.getPromoDialogConfig(dialogId);
        promoDialogConfig.enqueue(new Callback<Promo>() {
            @Override
            public void onResponse(Call<Promo> call, Response<Promo> response) {
                responseHandling("Get Promo Dialog", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Promo> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get orders from server.
     *
     * @param printicularCallback
     */
    public void getOrders(final PrinticularCallback<Order[]> printicularCallback) {
        // The stored device id is sent with the request. The caller gives no other filter.
        Call<Order[]> orders = mPrinticularService.getOrders(mDeviceId);
        orders.enqueue(new Callback<Order[]>() {
            @Override
            public void onResponse(Call<Order[]> call, Response<Order[]> response) {
                responseHandling("Get orders call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Order[]> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Get an order via id.
     *
     * @param orderId
     * @param printicularCallback
     */
    public void getOrder(Integer orderId, final PrinticularCallback<Order> printicularCallback) {
        // Sends both the order id and the stored device id.
        Call<Order> order = mPrinticularService.getOrder(orderId, mDeviceId);
        order.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                responseHandling("Get order call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Accesses the dryrun service on the Printicular baccend.
     *
     * @param order                The order to send.
     * @param couponCode           Coupon codes.
     * @param autoConfirm          Can be true or false.
     * @param isWithShippingMethod Whether the dryrun returns the shipping methods.
     * @param printicularCallback  The callback to send back information.
     */
    public void postOrderDryRun(Order order, String couponCode, boolean autoConfirm, boolean isWithShippingMethod,
                                final PrinticularCallback<Order> printicularCallback) {
        // Wraps the order in a JSON:API object document. Its meta, serialized through Moshi into a
        // JsonBuffer, carries dryRun true along with the coupon code and the autoConfirm flag.
        ObjectDocument<Order> objectDocument = new ObjectDocument<Order>();
        objectDocument.set(order);
        Meta meta = new Meta();
        meta.setDryRun(true);
        meta.setCouponCode(couponCode);
        meta.setAutoConfirm(autoConfirm);
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<Meta> metaTypeAdapter = moshi.adapter(Meta.class);
        JsonBuffer jsonBuffer = JsonBuffer.create(metaTypeAdapter, meta);

        objectDocument.setMeta(jsonBuffer);
        Call<Order> orderCall = null;
        // The flag only picks which dry-run service method gets the document. The document and the
        // device id are the same either way.
        if(!isWithShippingMethod){
            orderCall = mPrinticularService.postOrderDryRun(objectDocument, mDeviceId);
        }else{
            orderCall = mPrinticularService.postOrderDryRunShippingMethods(objectDocument, mDeviceId);
        }
        orderCall.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                responseHandling("Post order DRYRUN call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Accesses the create order service on the Printicular baccend.
     *
     * @param order               The order to send.
     * @param couponCode          Coupon codes.
     * @param autoConfirm         Can be true or false.
     * @param printicularCallback The callback to send back information.
     */
    public void postOrder(Order order, String couponCode, boolean autoConfirm,
                          final PrinticularCallback<Order> printicularCallback) {
        // Built the same way as the dry run but with dryRun set to false, and always sent to
        // postOrder.
        final ObjectDocument<Order> objectDocument = new ObjectDocument<Order>();
        objectDocument.set(order);
        Meta meta = new Meta();
        meta.setDryRun(false);
        meta.setCouponCode(couponCode);
        meta.setAutoConfirm(autoConfirm);
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<Meta> metaTypeAdapter = moshi.adapter(Meta.class);
        JsonBuffer jsonBuffer = JsonBuffer.create(metaTypeAdapter, meta);

        objectDocument.setMeta(jsonBuffer);
        Call<Order> orderCall = mPrinticularService.postOrder(objectDocument, mDeviceId);

        orderCall.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                responseHandling("Post order call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Confirm an order.
     *
     * @param orderId
     * @param transactionId
     * @param transactionJwt
     * @param printicularCallback
     */
    public void confirmOrder(Integer orderId, String transactionId, String transactionJwt,
                             final PrinticularCallback<Order> printicularCallback) {
        // Sends a bare Order that carries only the transaction id, the JWT and the id as a string.
        // For example, orderId 42 becomes "42". The numeric id is also passed to confirmOrder
        // separately.
        Order order = new Order();
        order.setTransactionId(transactionId);
        order.setKinConfirmJwt(transactionJwt);
        order.setId(String.valueOf(orderId));

        Call<Order> orderCall = mPrinticularService.confirmOrder(orderId, order, mDeviceId);
        orderCall.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                responseHandling("Confirm order call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Accesses the push notification registration service on the Printicular server.
     *
     * @param fcmToken            The FCM token.
     * @param printicularCallback The callback.
     */
    public void registerPushNotification(String fcmToken,
                                         final PrinticularCallback<PushNotificationTokenRegister> printicularCallback) {
        // The token is sent together with the stored device id inside a JSON:API object document.
        PushNotificationTokenRegister notificationTokenRegister = new PushNotificationTokenRegister();
        notificationTokenRegister.setFcmToken(fcmToken);
        notificationTokenRegister.setDeviceId(mDeviceId);
        ObjectDocument<PushNotificationTokenRegister> objectDocument = new ObjectDocument<PushNotificationTokenRegister>();

        objectDocument.set(notificationTokenRegister);
        Call<PushNotificationTokenRegister> tokenRegisterCall = mPrinticularService.registerPushNotification(objectDocument);

        tokenRegisterCall.enqueue(new Callback<PushNotificationTokenRegister>() {
            @Override
            public void onResponse(Call<PushNotificationTokenRegister> call, Response<PushNotificationTokenRegister> response) {
                responseHandling("Push Token Register Call", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<PushNotificationTokenRegister> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    /**
     * Retrieves the version blacklist for this version of the client. This can be used on the clinet
     * to determine if the app should be used.
     *
     * @param printicularCallback The callback handler.
     */
    public void getVersionBlacklist(final PrinticularCallback<Version> printicularCallback) {
        // Nothing from the caller is sent. The reply goes through responseHandling as a Version.
        Call<Version> versionCall = mPrinticularService.getVersionBlacklist();
        versionCall.enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                responseHandling("Get Version Blacklist", response, printicularCallback);
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                Timber.e(t);
                printicularCallback.onFailure(PrinticularErrorUtils.createSdkError(t));
            }
        });
    }

    public Maybe<Image[]> beginPhotoUploadProcess(SharedPreferences preferences, PrinticularUploadCallback<Image[]> printicularCallback, List<Photo> photoList, boolean multiPart) {
        // A new UploadManager is made on every call from the current services and device id. This
        // path takes SharedPreferences and a multipart flag.
        UploadManager uploadManager = new UploadManager(mAuthService, mPrinticularService, mDeviceId, new Md5Utils());
        return uploadManager.beginImageUploadProcess(preferences, photoList, printicularCallback, multiPart);
    }

    public Maybe<Image[]> beginPhotoUploadProcess(Context context, PrinticularUploadCallback<Image[]> printicularCallback, List<Photo> photoList) {
        // The Context path uses OldUploadManager, which takes no multipart flag. It too is made
        // fresh on every call.
        OldUploadManager uploadManager = new OldUploadManager(mAuthService, mPrinticularService, mDeviceId, new Md5Utils());
        return uploadManager.beginImageUploadProcess(context, photoList, printicularCallback);
    }

    /**
     * The staging and cache flags pick one of four roots, all ending in "/api/". The
     * printicular.baseUrl system property, when set, replaces all four.
     */
    private static String getBaseUrl(boolean staging, boolean cacheServer) {
        // When the system property is set, its value is returned as it is and both flags are
        // ignored.
        String baseUrlSetting = System.getProperty("printicular.baseUrl");
        if (baseUrlSetting != null) {
            return baseUrlSetting;
        }
        // The staging flag picks the staging or live host, and the cache flag picks the cache
        // variant of that host. For example, staging false with cache true gives the live cache
        // root.
        if (staging) {
            if (cacheServer) {
                return "https://stagingcapi.photo-service.example/api/";
            } else {
                return "https://stagingapi.photo-service.example/api/";
            }
        } else {
            if (cacheServer) {
                return "https://capi.photo-service.example/api/";
            } else {
                return "https://api.photo-service.example/api/";
            }
        }
    }
}

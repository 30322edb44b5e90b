/*
 * Exercises the SDK end to end against the PrintApiServer that SdkTestSupport starts. It covers
 * initialization and the shared instance, catalogue and store reads, template paging, pricing and
 * placing orders, promos, push tokens and photo uploads. Each test gets a configured SDK, starts a
 * callback-style request and blocks on a Result, which pumps the main looper until an answer
 * comes, then asserts on the parsed resources. The shared SDK is a process-wide static, so tests
 * that need a new one clear that field by reflection. Private helpers build pickup orders, line
 * items and cache-dir photo files, and collect upload progress and template pages.
 */
package com.galvaren.printicularsdk;

import static com.galvaren.printicularsdk.SdkTestSupport.APP;
import static com.galvaren.printicularsdk.SdkTestSupport.KEY;
import static com.galvaren.printicularsdk.SdkTestSupport.VERSION;
import static com.galvaren.printicularsdk.SdkTestSupport.await;
import static com.galvaren.printicularsdk.SdkTestSupport.context;
import static com.galvaren.printicularsdk.SdkTestSupport.prefs;
import static com.galvaren.printicularsdk.SdkTestSupport.sdk;
import static com.galvaren.printicularsdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galvaren.printicularsdk.api.PrinticularSdkException;
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.model.AwsUploadRequestData;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.Resource;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/** Runs as the app's tests do: the app's Application starts in the sandbox as on a device, its providers first. */
@RunWith(AppTestRunner.class)
public class PrinticularSdkTest {

    private static final double SANDTON_LAT = -26.1076;
    private static final double SANDTON_LON = 28.0567;

    @Test
    public void initializeOnAFreshInstallGivesSdksThatIdentifyTheApp() throws Exception {
        // Starts the server and sets the base URL property before anything in this test
        // initializes the SDK.
        server();
        // A synchronous commit empties the SDK's preference file, so initialize finds nothing
        // stored, as on a fresh install.
        prefs().edit().clear().commit();
        // Makes two passes, one for each way of reading the shared instance: pass 0 goes through
        // preferences and pass 1 through the context.
        for (int i = 0; i < 2; i++) {
            // Clears the singleton, so each pass reaches its shared call only through a new
            // initialize.
            forgetSharedInstance();
            PrinticularSDK.initialize(prefs(), context(), APP, VERSION, KEY, false, true);
            PrinticularSDK sdk = i == 0 ? PrinticularSDK.shared(prefs()) : PrinticularSDK.shared(context());
            assertNotNull(sdk);
            assertEquals(APP + "/" + VERSION, sdk.getUserAgent());
            assertEquals(KEY, sdk.getClientKey());
            SdkTestSupport.Result<Territory[]> territories = new SdkTestSupport.Result<>();
            sdk.getTerritories(territories);
            // Waiting for the territories answer ensures that request is in the access log before
            // its last line is read.
            territories.get();
            List<String> log = server().accessLog();
            // The most recent request must end with a space, the app name and version joined by a
            // slash, another space and the key.
            assertTrue(log.get(log.size() - 1).endsWith(" " + APP + "/" + VERSION + " " + KEY));
        }
        // Making any one of app name, version or key empty must make initialize throw instead of
        // building an SDK.
        assertThrows(PrinticularSdkException.class,
                () -> PrinticularSDK.initialize(prefs(), context(), "", "1.0", "k", false, true));
        assertThrows(PrinticularSdkException.class,
                () -> PrinticularSDK.initialize(prefs(), context(), "App", "", "k", false, true));
        assertThrows(PrinticularSdkException.class,
                () -> PrinticularSDK.initialize(prefs(), context(), "App", "1.0", "", false, true));
    }

    @Test
    public void theDeviceIdOfAnSdkRestoredFromPreferencesStaysInTheNextProcess() throws Exception {
        server();
        prefs().edit().clear().commit();
        PrinticularSDK.initialize(prefs(), context(), APP, VERSION, KEY, false, true);
        // Dropping the singleton after initialize makes each shared(prefs) call rebuild from
        // preferences alone. Getting the same id from two rebuilds shows the device id was stored
        // and not generated anew.
        forgetSharedInstance();
        String deviceId = PrinticularSDK.shared(prefs()).getDeviceId();
        forgetSharedInstance();
        assertEquals(deviceId, PrinticularSDK.shared(prefs()).getDeviceId());
    }

    @Test
    public void catalogueReadsServicesWithTheirIncludedResources() throws Exception {
        PrinticularSDK sdk = sdk();
        SdkTestSupport.Result<Territory[]> territories = new SdkTestSupport.Result<>();
        sdk.getTerritories(territories);
        assertTrue(Arrays.stream(territories.get()).anyMatch(t -> "ZA".equals(t.getCountryCode())));

        SdkTestSupport.Result<ArrayDocument<PrintService>> services = new SdkTestSupport.Result<>();
        sdk.getPrintServices("gift", services);
        // The first gift service is expected to be service 21, and its products come from the
        // document's included resources.
        PrintService gifts = services.get().get(0);
        assertEquals("21", gifts.getId());
        Product framed = product(gifts.getProducts(), "2104");
        assertEquals(249.0, framed.getPrices().get(0).getTotal(), 0.001);
        assertTrue(framed.isWithFrame()); // set from its frame images
        // Product 2103 in the same service must report no frame, which shows the flag depends on
        // each product.
        assertFalse(product(gifts.getProducts(), "2103").isWithFrame());
        // The client print service arrives only among the included resources, so it is found by
        // type. Its link back to 21 ties it to the gift service.
        ClientPrintService client = (ClientPrintService) services.get().getIncluded().stream()
                .filter(r -> r instanceof ClientPrintService).findFirst().get();
        assertEquals("21", client.getPrintServiceResourceId().getId());
        assertTrue(client.getPaymentConfig().getStripeConfig().isEnabled());

        SdkTestSupport.Result<Product[]> products = new SdkTestSupport.Result<>();
        // Service 24 is the one the store and order tests also use, and it must list exactly four
        // products.
        sdk.getProducts(24, products);
        assertEquals(4, products.get().length);
        SdkTestSupport.Result<com.galvaren.printicularsdk.model.jsonapi.Tax[]> taxes = new SdkTestSupport.Result<>();
        // Taxes are looked up by service 24 and territory 1.
        sdk.getTaxesByTerritory(24, 1, taxes);
        assertEquals(1, taxes.get().length);
        SdkTestSupport.Result<PrintService[]> ofCountry = new SdkTestSupport.Result<>();
        // The country code is passed in lower case here, and at least four services must still
        // come back.
        sdk.getPrintServicesByCountry("za", ofCountry);
        assertTrue(ofCountry.get().length >= 4);
    }

    @Test
    public void storesAreMeasuredInMilesFilteredAndSorted() throws Exception {
        PrinticularSDK sdk = sdk();
        SdkTestSupport.Result<Store[]> stores = new SdkTestSupport.Result<>();
        // With no product ids and no filter, only distance limits the list. The position lets
        // distances be computed in miles.
        sdk.getStores(24, null, null, SANDTON_LAT, SANDTON_LON, stores);
        // Cape Town is over 100 miles; 306 has no products and is kept, as no filter was asked
        assertEquals(Arrays.asList("301", "302", "306", "303", "304"), ids(stores.get()));
        // Store 302, the second nearest, must sit about 2.75 miles from the point. The 0.05
        // tolerance absorbs rounding.
        assertEquals(2.75, stores.get()[1].getDistance(), 0.05);
        assertNotNull(stores.get()[0].getPickUpEta());

        SdkTestSupport.Result<Store[]> ofRetailer = new SdkTestSupport.Result<>();
        // Adding product id 2401 and the filter "2" leaves only 302 and 304, still in the same
        // relative order as before.
        sdk.getStores(24, new Integer[]{2401}, "2", SANDTON_LAT, SANDTON_LON, ofRetailer);
        assertEquals(Arrays.asList("302", "304"), ids(ofRetailer.get()));

        SdkTestSupport.Result<Store[]> withProducts = new SdkTestSupport.Result<>();
        // This query matches the unfiltered one except that stores without products drop out, so
        // the remaining order is unchanged.
        sdk.getStoresWithProducts(24, null, SANDTON_LAT, SANDTON_LON, withProducts);
        assertEquals(Arrays.asList("301", "302", "303", "304"), ids(withProducts.get())); // 306 has none

        PrintService special = new PrintService();
        special.setId("7");
        PrintService retail = new PrintService();
        retail.setId("13");
        SdkTestSupport.Result<Store[]> merged = new SdkTestSupport.Result<>();
        // Querying two services at once returns store 301 twice. Results are joined per service
        // without removing duplicates, and the expected order is still 301, 301, 302, 304.
        sdk.getStoresWithProducts(Arrays.asList(special, retail), null, SANDTON_LAT, SANDTON_LON, merged);
        assertEquals(Arrays.asList("301", "301", "302", "304"), ids(merged.get()));
        SdkTestSupport.Result<Store[]> unplaced = new SdkTestSupport.Result<>(); // no position, no distances
        sdk.getStoresWithProducts(Arrays.asList(special, retail), null, null, null, unplaced);
        // Only the count is checked, because without a position there is no distance to order by.
        assertEquals(4, unplaced.get().length);

        SdkTestSupport.Result<Store[]> ofCountry = new SdkTestSupport.Result<>();
        sdk.getStoresWithProducts("ZA", SANDTON_LAT, SANDTON_LON, ofCountry);
        Store[] all = ofCountry.get();
        // Checks neighbours pairwise, so equal distances pass but any step back to a nearer store
        // fails.
        for (int i = 1; i < all.length; i++) {
            assertTrue(all[i - 1].getDistance() <= all[i].getDistance());
        }
        // Stores 305 and 306 must both be absent from the country-wide search for stores with
        // products.
        assertFalse(ids(all).contains("305"));
        assertFalse(ids(all).contains("306"));
    }

    @Test
    public void templatesFollowNextLinksAndAnEmptyPageEndsWithAnError() throws Exception {
        PrinticularSDK sdk = sdk();
        Pages pages = new Pages();
        // With true, the next links are followed through three pages holding five templates. With
        // false, the first page is empty and the flow must end in an error rather than complete.
        sdk.getTemplates(pages, true);
        // Waits for either terminal signal. Waiting only on completed would run into the 30-second
        // timeout whenever an error arrives instead.
        await(() -> pages.completed || pages.error != null);
        assertNull(pages.error);
        assertEquals(3, pages.pages.size());
        assertEquals(5, pages.templates.size());

        Pages none = new Pages();
        sdk.getTemplates(none, false);
        await(() -> none.completed || none.error != null);
        assertTrue(none.error instanceof PrinticularSdkException);
        assertTrue(none.pages.isEmpty());
    }

    @Test
    public void ordersArePricedPlacedListedAndConfirmed() throws Exception {
        List<String> logged = new ArrayList<>(); // the device log gets no bodies: no user data or credentials
        // Captures every message written to the JDK logger named after OkHttpClient during this
        // test, so the last assertion can scan them.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        PrinticularSDK sdk = sdk();
        // Uploads a 3000-byte photo first, so that line items can carry a real image id.
        Image image = upload(sdk, newPhoto("order-photo", 3000)).get()[0];

        SdkTestSupport.Result<Order> dryRun = new SdkTestSupport.Result<>();
        // This is a dry run with a coupon: two of product 2401 price to a 9.0 subtotal and a 0.9
        // discount, which is 10 percent off.
        sdk.postOrderDryRun(pickupOrder(image, 2), "WELCOME10", false, false, dryRun);
        Order priced = dryRun.get();
        assertEquals(9.0, priced.getSubtotal(), 0.001);
        assertEquals(0.9, priced.getDiscount(), 0.001);
        // The total must equal subtotal minus discount plus tax plus freight within a cent, for
        // example 9.0 - 0.9 + tax + freight.
        assertEquals(priced.getSubtotal() - priced.getDiscount() + priced.getTaxTotal() + priced.getFreightTotal(),
                priced.getTotal(), 0.01);
        // A dry run is priced but not stored, so it carries no id.
        assertNull(priced.getId());

        SdkTestSupport.Result<Order> delivery = new SdkTestSupport.Result<>();
        Order toDeliver = pickupOrder(image, 1);
        // Moves the order to service 29 with product 2901. The fourth dry-run flag is true only in
        // this call, and the reply must carry 65.0 freight and at least one shipping method.
        toDeliver.setPrintService(new HasOne<>(resource(new PrintService(), "29")));
        // Removes the store link that pickupOrder set.
        toDeliver.setStore(null);
        HasMany<LineItem> items = new HasMany<>();
        items.add(lineItem(2901, image, 1));
        toDeliver.setLineItems(items);
        sdk.postOrderDryRun(toDeliver, null, false, true, delivery);
        assertEquals(65.0, delivery.get().getFreightTotal(), 0.001);
        assertFalse(delivery.get().getShippingMethods().isEmpty());

        SdkTestSupport.Result<Order> placed = new SdkTestSupport.Result<>();
        // A real post must return an id and echo the line item as two of product 2401.
        sdk.postOrder(pickupOrder(image, 2), null, true, placed);
        String id = placed.get().getId();
        assertNotNull(id);
        assertEquals(2, (int) placed.get().getLineItems().get(0).getQuantity());
        assertEquals("2401", placed.get().getLineItems().get(0).getProduct().getId());

        SdkTestSupport.Result<Order> one = new SdkTestSupport.Result<>();
        // Order ids come back as strings, but getOrder takes an integer, so the id is parsed
        // first.
        sdk.getOrder(Integer.valueOf(id), one);
        assertEquals(id, one.get().getId());
        SdkTestSupport.Result<Order[]> list = new SdkTestSupport.Result<>();
        sdk.getOrders(list);
        assertTrue(Arrays.stream(list.get()).anyMatch(o -> id.equals(o.getId())));
        SdkTestSupport.Result<Order> confirmed = new SdkTestSupport.Result<>();
        // Confirming takes the order id and two token strings, and it must answer with that same
        // order.
        sdk.confirmOrder(Integer.valueOf(id), "tx-1", "jwt", confirmed);
        assertEquals(id, confirmed.get().getId());
        // The handler must have seen some lines, so the check below cannot pass on an empty log.
        assertFalse(logged.isEmpty());
        assertTrue(logged.stream().noneMatch(line -> line.contains("{"))); // a JSON body
    }

    @Test
    public void promoVersionAndPushTokenCalls() throws Exception {
        PrinticularSDK sdk = sdk();
        SdkTestSupport.Result<com.galvaren.printicularsdk.model.jsonapi.promo.Promo> promo = new SdkTestSupport.Result<>();
        // Promo 1 must carry the same coupon code the dry run used, limited to territory ZA.
        sdk.getPromoDialog("1", promo);
        assertEquals("WELCOME10", promo.get().getCouponCode());
        assertEquals("ZA", promo.get().getPromoTerritories().get(0).getTerritory().getCountryCode());
        SdkTestSupport.Result<com.galvaren.printicularsdk.model.jsonapi.Version> version = new SdkTestSupport.Result<>();
        sdk.getVersionBlacklist(version);
        assertNotNull(version.get());
        SdkTestSupport.Result<com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister> push =
                new SdkTestSupport.Result<>();
        sdk.registerPushNotification("fcm-token", push);
        assertEquals("fcm-token", push.get().getFcmToken());
        // The registration must echo the token and tie it to this SDK's device id.
        assertEquals(sdk.getDeviceId(), push.get().getDeviceId());
    }

    @Test
    public void photosUploadThroughBothOverloadsAndAMissingFileFails() throws Exception {
        PrinticularSDK sdk = sdk();
        Photo first = newPhoto("p1", 1000);
        Photo second = newPhoto("p2", 2000);
        // Uploads photos of 1000 and 2000 bytes in one call. The progress field counts onProgress
        // calls and must reach 2.
        Uploads uploads = upload(sdk, first, second);
        Image[] images = uploads.get();
        assertEquals(2, uploads.progress);
        // Images come back in input order, which is checked by matching each checksum to its
        // photo.
        assertEquals(first.getChecksum(), images[0].getChecksum());
        assertEquals(second.getChecksum(), images[1].getChecksum());
        // Reads the bucket from the auth service, then downloads the stored object from the
        // server's s3 path to prove all 2000 bytes arrived.
        String bucket = sdk.getAuthService().getS3Credentials(sdk.getDeviceId()).blockingGet().getBucket();
        okhttp3.Response stored = new OkHttpClient().newCall(new Request.Builder()
                .url(server().baseUrl() + "s3/" + bucket + "/" + images[1].getKey()).build()).execute();
        assertEquals(2000, stored.body().bytes().length);

        Uploads old = new Uploads();
        // The older overload takes a context and a list and is subscribed with the same success
        // and error handlers.
        sdk.beginPhotoUploadProcess(context(), old, Collections.singletonList(newPhoto("p3", 10)))
                .subscribe(old::onSuccess, old::onError);
        assertEquals(1, old.get().length);

        Photo missing = new Photo("gone", Uri.fromFile(new File(context().getCacheDir(), "gone.jpg")),
                Uri.EMPTY, SourceTypeEnum.LOCAL);
        // The file was never written, so the upload must fail with the SDK error code 7020 and not
        // with an exception.
        assertEquals(7020, upload(sdk, missing).error().getCode());
        // an image registered without a file name or key leaves those fields out of the form
        assertEquals(Arrays.asList("acl", "name"),
                new ArrayList<>(new AwsUploadRequestData(new Image(), null, null).gatherUploadRequestData().keySet()));
    }

    @Test
    public void aFailingResponseCarriesTheServersCodeAndMessage() throws Exception {
        PrinticularSDK sdk = sdk();
        SdkTestSupport.Result<Order> refused = new SdkTestSupport.Result<>();
        // This order has no image and uses a coupon the server refuses. The error must carry
        // status 422 and a message naming that coupon.
        sdk.postOrderDryRun(pickupOrder(null, 1), "NO-SUCH-COUPON", false, false, refused);
        PrinticularSdkError error = refused.error();
        assertEquals(422, error.getCode());
        assertTrue(error.getMsg(), error.getMsg().contains("NO-SUCH-COUPON"));
        // getMessage must return the server text, so ordinary Throwable handling shows it.
        assertEquals(error.getMsg(), error.getMessage());

        SdkTestSupport.Result<Order> unknown = new SdkTestSupport.Result<>();
        sdk.getOrder(999999, unknown);
        // An order id that does not exist must surface as code 404 through onFailure.
        assertEquals(404, unknown.error().getCode());
    }

    private static void forgetSharedInstance() throws Exception {
        // Resets the private static singleton by reflection. The target is null because the field
        // is static, and renaming the field makes this throw NoSuchFieldException.
        Field field = PrinticularSDK.class.getDeclaredField("sPrinticularSDK");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Builds a ZAR pickup order at store 301 from service 24 with one line of product 2401. A null
     * image leaves the line without an image id, which the error test relies on.
     */
    private static Order pickupOrder(Image image, int quantity) {
        Order order = new Order();
        order.setClientName("test");
        order.setClientVersion("1.0");
        order.setCurrency("ZAR");
        order.setLanguage("en");
        order.setPrintService(new HasOne<>(resource(new PrintService(), "24")));
        order.setStore(new HasOne<>(resource(new Store(), "301")));
        HasMany<LineItem> items = new HasMany<>();
        items.add(lineItem(2401, image, quantity));
        order.setLineItems(items);
        Address address = new Address();
        address.setName("Ann Buyer");
        address.setEmail("ann@example.com");
        address.setPhone("0821234567");
        address.setLine1("1 Main Road");
        address.setCity("Johannesburg");
        address.setPostcode("2196");
        order.setAddress(new HasOne<>(address));
        return order;
    }

    private static LineItem lineItem(int productId, Image image, int quantity) {
        LineItem item = new LineItem();
        item.setProductId(productId);
        // Image ids are strings on the resource but integers on the line item, and the id is
        // skipped for null so image-less orders can be built.
        if (image != null) {
            item.setImageId(Integer.parseInt(image.getId()));
        }
        item.setQuantity(quantity);
        return item;
    }

    /**
     * Sets the id and returns the same object with its own type, so it can be wrapped inline in
     * HasOne.
     */
    private static <R extends Resource> R resource(R resource, String id) {
        resource.setId(id);
        return resource;
    }

    private static Product product(List<Product> products, String id) {
        // Throws NoSuchElementException if no product has the id, so the test fails at the lookup
        // itself.
        return products.stream().filter(p -> id.equals(p.getId())).findFirst().get();
    }

    private static List<String> ids(Store[] stores) {
        // Keeps array order, so lists of ids can be compared directly with the expected sequences.
        List<String> ids = new ArrayList<>();
        for (Store store : stores) {
            ids.add(store.getId());
        }
        return ids;
    }

    private static Photo newPhoto(String id, int size) throws Exception {
        File file = new File(context().getCacheDir(), id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Fills the file with size copies of the low byte of the id's hash, so contents differ
            // by size and usually by id. Both URIs point at the same file.
            byte[] bytes = new byte[size];
            Arrays.fill(bytes, (byte) id.hashCode());
            out.write(bytes);
        }
        return new Photo(id, Uri.fromFile(file), Uri.fromFile(file), SourceTypeEnum.LOCAL);
    }

    private static Uploads upload(PrinticularSDK sdk, Photo... photos) {
        Uploads uploads = new Uploads();
        // Uses the preferences overload and returns as soon as it subscribes. Callers block later
        // through get or error.
        sdk.beginPhotoUploadProcess(prefs(), uploads, Arrays.asList(photos), false)
                .subscribe(uploads::onSuccess, uploads::onError);
        return uploads;
    }

    /** Collects an upload's progress and its outcome. */
    private static class Uploads extends SdkTestSupport.Result<Image[]> implements PrinticularUploadCallback<Image[]> {
        /**
         * Incremented on the callback thread and read by the test thread after get has returned.
         */
        volatile int progress;

        @Override
        public void onProgress(Double value, String photoId, Object image) {
            progress++;
        }

        /**
         * Per-image failures are not recorded, so the outcome comes only from onSuccess or
         * onError.
         */
        @Override
        public void onImageFailure(Throwable error) {
        }

        void onError(Throwable t) {
            // The cast expects the upload stream to emit PrinticularSdkError, which is what
            // error() later returns.
            onFailure((PrinticularSdkError) t);
        }
    }

    /** Collects template pages. */
    private static class Pages implements Subscriber<List<ProductTemplate>> {
        /**
         * Pages are kept both one by one and flattened, so a test can check the page count and the
         * template count, such as 3 and 5.
         */
        final List<List<ProductTemplate>> pages = new ArrayList<>();
        final List<ProductTemplate> templates = new ArrayList<>();
        /**
         * These fields are volatile because await polls them from the test thread while the
         * signals may arrive on another thread.
         */
        volatile boolean completed;
        volatile Throwable error;

        @Override
        public void onSubscribe(Subscription s) {
        }

        @Override
        public void onNext(List<ProductTemplate> page) {
            pages.add(page);
            templates.addAll(page);
        }

        @Override
        public void onError(Throwable t) {
            // Records the failure without marking completion, so the wait in the test ends on the
            // error alone.
            error = t;
        }

        @Override
        public void onComplete() {
            completed = true;
        }
    }
}

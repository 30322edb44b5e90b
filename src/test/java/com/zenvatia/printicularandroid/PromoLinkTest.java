/*
 * Follows promo links into the app and checks their effects: a link's promo sets the order's
 * coupon and shows its dialog, its warnings interrupt pickup or delivery, a second link replaces
 * the first, and the coupon then prices a checkout dry run. Links are opened by resolving the
 * intent through the package manager, so the manifest's intent filters decide which screen starts.
 * The static helpers NO_WAIT, printService and photoPrints are also used by other tests to build
 * orders and call the checkout presenter.
 */
package com.zenvatia.printicularandroid;

import static com.galvaren.printicularsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.SdkTestSupport.Result;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.placeordernew.model.BasicInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.StoreInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PlaceOrderPresenter;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import moe.banana.jsonapi2.ArrayDocument;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PromoLinkTest extends AppTest {

    @After
    public void resetCheckout() {
        // Clears this test's checkout from the process-wide order while keeping photos, so later
        // tests start from a plain order.
        PrinticularApplication.getPrinticularOrder().resetAndKeepPhotos();
    }

    @Test
    public void aLinkedPromoShowsItsDialogAndWarningsAndItsCouponPricesTheCheckout() throws Exception {
        PrinticularOrder order = PrinticularApplication.getPrinticularOrder();
        Uri giftLink = Uri.parse("https://example.com/offers?promo=2");
        // The promo arrives after the screen opens, so the next line waits for it.
        AddPhotosActivity home = open(giftLink);
        await(() -> order.getPromo() != null);
        assertEquals(giftLink, order.getClickedEventLink());
        assertEquals("GIFT50", order.getCouponCode());
        // latestDialog runs the looper first, so the dialog is shown before its texts are
        // searched.
        assertTrue(shows(latestDialog(), "R50 off gifts"));
        assertTrue(shows(latestDialog(), "Shop gifts"));

        // Its pickup warning stops pickup; the button that goes on with it is the negative one.
        home.findViewById(R.id.cl_pick_up_button).performClick();
        // With a promo set, pickup first shows the promo's warning dialog.
        View warning = latestDialog();
        assertTrue(shows(warning, "GIFT50 applies to delivered stickers and gifts only."));
        // The negative button is the one that goes on with pickup.
        TextView goOn = warning.findViewById(R.id.button_negative);
        assertEquals("Pick up anyway", goOn.getText().toString());
        goOn.performClick();
        // Going on with pickup and an empty cart ends at the empty-cart error.
        idle();
        assertTrue(shows(home.getWindow().getDecorView(), home.getString(R.string.error_cart_empty)));

        // Another link's promo replaces it; its delivery warning shows.
        home = open(Uri.parse("https://example.com/?promo=1"));
        // Waits on the coupon rather than the promo, since a promo is already set from the first
        // link.
        await(() -> "WELCOME10".equals(order.getCouponCode()));
        assertTrue(shows(latestDialog(), "Welcome!"));
        home.findViewById(R.id.btn_delivery).performClick();
        // ZA enables gifts, so the gift add-on offer comes first; "later" goes on to the delivery.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the gift offer, the second promo's delivery warning shows.
        assertTrue(shows(latestDialog(), "WELCOME10 takes 10% off the prints, not the delivery fee."));

        // At checkout the order's coupon prices the dry run.
        PrinticularSDK sdk = PrinticularSDK.shared(home);
        Result<Store[]> stores = new Result<>();
        // Stores near the given coordinates for service 24; the first one becomes the pickup
        // store.
        sdk.getStores(24, null, null, -26.1076, 28.0567, stores);
        order.setPrintService(printService(sdk, "24"));
        order.getOrderItems().add(photoPrints(order.getPrintService(), "2401", 2));
        // The order and the checkout's store state both get the same store.
        order.setStore(stores.get()[0], true);
        StoreInfoState.INSTANCE.setStore(stores.get()[0]);
        BasicInfoState.INSTANCE.setName("Ann Buyer");
        BasicInfoState.INSTANCE.setEmail("ann@example.com");
        BasicInfoState.INSTANCE.setPhone("0821234567");
        // Clears any priced order left from before, so the wait below sees only this dry run's
        // result.
        OrderInfoState.INSTANCE.resetState();
        // No analytics tracker here; the coupon is the one the second link set on the order.
        new PlaceOrderPresenter(order, "ZAR", sdk, false, null, "PlaceOrderScreen")
                .submitDryRun(order.getCouponCode(), "ZA", false, NO_WAIT);
        await(() -> OrderInfoState.INSTANCE.getOrder() != null);
        Order priced = OrderInfoState.INSTANCE.getOrder();
        assertEquals("WELCOME10", order.getCouponCode());
        // A subtotal of 9.0 with WELCOME10's 10% gives the 0.9 discount.
        assertEquals(9.0, priced.getSubtotal(), 0.001);
        assertEquals(0.9, priced.getDiscount(), 0.001);
    }

    /** Delivers the link as Android does: the package manager resolves it, and the activity it names starts. */
    private static AddPhotosActivity open(Uri link) throws Exception {
        // A VIEW intent without a component, so the package manager chooses the activity from the
        // manifest's filters.
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        intent.setClassName(target.packageName, target.name);
        // The cast fails if the link resolves to a screen other than add-photos.
        return (AddPhotosActivity) Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), intent).setup().get();
    }

    private static View latestDialog() {
        idle();
        // The dialog window's root view, so shows() can search every text in it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Calls a presenter's suspend function from Java; its work goes on in SDK callbacks. */
    static final Continuation<Object> NO_WAIT = new Continuation<Object>() {
        // An empty context, and resumeWith ignores its result, so the outcome of the suspend call
        // is seen only through the states it changes.
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    static PrintService printService(PrinticularSDK sdk, String id) {
        Result<ArrayDocument<PrintService>> services = new Result<>();
        sdk.getPrintServices("photos", services);
        // Picks the service with the given id; get() throws NoSuchElementException if the list has
        // none.
        return services.get().stream().filter(s -> id.equals(s.getId())).findFirst().get();
    }

    /** A photo with one line item of the service's product. */
    static OrderItem photoPrints(PrintService service, String productId, int quantity) {
        // The same URI serves as both of the photo's URIs.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        OrderItem item = new OrderItem(new Photo("1", uri, uri, SourceTypeEnum.LOCAL));
        LineItem line = new LineItem();
        // Throws NoSuchElementException if the service has no product with that id.
        line.setProduct(service.getProducts().stream().filter(p -> productId.equals(p.getId())).findFirst().get());
        line.setQuantity(quantity);
        item.getLineItems().add(line);
        return item;
    }
}

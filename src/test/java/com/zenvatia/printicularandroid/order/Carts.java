package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.AppTest.idle;
import static com.zenvatia.printicularandroid.AppTest.shows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;
import com.zenvatia.printicularandroid.screen.upload.UploadActivity;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;
import com.zenvatia.printicularandroid.util.UploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Carts as the app's model holds them, the catalogue loaded as the cart screen loads it, and waiting for screens. */
final class Carts {

    static PrinticularOrder order() {
        return PrinticularApplication.getPrinticularOrder();
    }

    /** A device photo, 3000x2000, with a file of its own. */
    static OrderItem photoItem(String id) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[2000];
            Arrays.fill(bytes, (byte) id.hashCode());
            out.write(bytes);
        }
        Photo photo = new Photo(id, Uri.fromFile(file), Uri.fromFile(file), SourceTypeEnum.LOCAL);
        photo.setWidth(3000);
        photo.setHeight(2000);
        OrderItem item = new OrderItem(photo);
        order().getOrderItems().add(item);
        return item;
    }

    /** A one-photo cart whose order has the catalogue and this print service, as the sizes screen gets it. */
    static OrderItem cart(String photoId, String serviceId) throws IOException {
        OrderItem item = photoItem(photoId);
        loadPrintServices();
        order().setPrintService(service(serviceId));
        return item;
    }

    /** The print services of the catalogue, kept on the order as AddPhotosActivity keeps them. */
    static void loadPrintServices() {
        SdkTestSupport.Result<ArrayDocument<PrintService>> services = new SdkTestSupport.Result<>();
        sdk().getPrintServices("null", services);
        order().setAvailablePrintServices(services.get());
        ClientPrintServiceUtils.setAvailableClientPrintServices(services.get().getIncluded(), order());
    }

    static PrintService service(String id) {
        return order().getAvailablePrintServices(RuntimeEnvironment.getApplication()).stream()
                .filter(ps -> id.equals(ps.getId())).findFirst().get();
    }

    static Product product(String serviceId, String id) {
        return service(serviceId).getProducts().stream().filter(p -> id.equals(p.getId())).findFirst().get();
    }

    static LineItem line(OrderItem item, String serviceId, String productId, int quantity) {
        LineItem line = new LineItem();
        line.setProduct(product(serviceId, productId));
        line.setQuantity(quantity);
        item.getLineItems().add(line);
        return line;
    }

    /** A store of print service 24 with its products, as the store search finds it. */
    static Store store(String id) {
        SdkTestSupport.Result<Store[]> stores = new SdkTestSupport.Result<>();
        sdk().getStoresWithProducts(24, null, -26.1076, 28.0567, stores);
        return Arrays.stream(stores.get()).filter(store -> id.equals(store.getId())).findFirst().get();
    }

    /** The cart's photos uploaded through the SDK, with their images on the line items, as UploadWorker leaves them. */
    static void uploadCart() {
        List<Photo> photos = new ArrayList<>();
        order().getOrderItems().forEach(item -> photos.addAll(UploadUtils.INSTANCE.getUnuploadedPhotosInOrderItem(item)));
        SdkTestSupport.Result<Image[]> images = new SdkTestSupport.Result<>();
        sdk().beginPhotoUploadProcess(RuntimeEnvironment.getApplication().getSharedPreferences("com.galvaren.printaphotie",
                Context.MODE_PRIVATE), new PrinticularUploadCallback<Image[]>() {
            public void onProgress(Double progress, String photoId, Object image) {
            }

            public void onImageFailure(Throwable error) {
            }

            public void onSuccess(Image[] result) {
            }

            public void onFailure(PrinticularSdkError error) {
                images.onFailure(error);
            }
        }, photos, false).subscribe(images::onSuccess, error -> images.onFailure((PrinticularSdkError) error));
        UploadUtils.INSTANCE.setImageAsset(images.get(), order().getOrderItems());
    }

    /** Runs the upload screen that this intent starts, until it finishes, and returns its result. */
    static int upload(Intent intent) {
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        SdkTestSupport.await(upload::isFinishing);
        return shadowOf(upload).getResultCode();
    }

    /** Contact details (and a delivery address) saved by an earlier order. */
    static void savedDetails() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galvaren.printaphotie.userdetails", Context.MODE_PRIVATE)
                .edit().putString("UserName", "Ann Buyer").putString("EmailAddress", "ann@example.com")
                .putString("PhoneNumber", "0821234567").putString("AddressLineOne", "1 Main Road")
                .putString("PostCode", "2196").putString("City", "Johannesburg").putString("State", "Gauteng").commit();
    }

    static PrinticularSDK sdk() {
        return PrinticularSDK.shared(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.galvaren.printaphotie", Context.MODE_PRIVATE));
    }

    /** Waits for the activity to start this screen (other intents, like a browser's, are passed over). */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        SdkTestSupport.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Opens the first screen's tab of this source and returns its page once the page is resumed. */
    static View page(AddPhotosActivity activity, EnumSourceType type) {
        ((ViewPager2) activity.findViewById(R.id.viewpager)).setCurrentItem(EnumSourceType.getSourceTypes(activity).indexOf(type), false);
        Fragment[] page = new Fragment[1];
        SdkTestSupport.await(() -> (page[0] = activity.getSupportFragmentManager().findFragmentByTag("f" + type.ordinal())) != null
                && page[0].isResumed());
        return page[0].requireView();
    }

    /** Waits for a dialog with this message and returns it. */
    static AlertDialog dialog(String message) {
        SdkTestSupport.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Carts() {
    }
}

package com.zenvatia.printicularandroid.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.SdkTestSupport;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import moe.banana.jsonapi2.ArrayDocument;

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
        photo.setChecksum(id);
        OrderItem item = new OrderItem(photo);
        order().getOrderItems().add(item);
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

    /** Waits for a dialog with this message and returns it. */
    static AlertDialog dialog(String message) {
        SdkTestSupport.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a shown text view of the activity (snackbars included) reads this. */
    static boolean shows(Activity activity, String text) {
        idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Carts() {
    }
}

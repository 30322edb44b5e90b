/*
 * Robolectric tests that start ShareActivity with share intents and check what lands in the cart
 * of PrinticularApplication's order. Every test goes through share(), which requires that each
 * intent, valid or not, ends with ShareActivity starting AddPhotosActivity and finishing.
 * cartSize() reads the order's item count. Within one test the order carries over between share
 * calls, so later counts include earlier shares. Tests that add photos call DeviceMedia.install
 * before DeviceMedia.addPhoto.
 */
package com.zenvatia.printicularandroid.screen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.DeviceMedia;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareActivityTest extends AppTest {

    @Test
    public void sharedImagesGoToTheCartAndAddPhotosOpens() throws Exception {
        DeviceMedia.install();
        Uri one = Uri.fromFile(DeviceMedia.addPhoto("Shared", "one.jpg"));
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, one));
        assertEquals(1, cartSize());

        Uri two = Uri.fromFile(DeviceMedia.addPhoto("Other", "two.jpg"));
        // The list holds the same URI twice, yet the cart only grows from 1 to 2, so a repeated
        // URI in one share adds a single item.
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(two, two))));
        assertEquals(2, cartSize());

        AddPhotosActivity addPhotos = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        // The add-photos screen's title is built from the cart_title format with the count 2, so
        // it has to agree with the order shown by cartSize().
        assertEquals(addPhotos.getString(R.string.cart_title, 2),
                ((TextView) addPhotos.findViewById(R.id.tx_cart_title)).getText().toString());
    }

    @Test
    public void anIntentWithoutActionOrTypeOnlyOpensAddPhotos() {
        share(new Intent());
        // A send action with no MIME type and a file that does not exist must also add nothing,
        // though it still hands over.
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///nowhere.jpg")));
        assertEquals(0, cartSize());
    }

    /** With leave to read the photos, a gallery photo is added as its own file. */
    @Test
    public void aSharedGalleryPhotoKeepsItsOriginalFile() throws Exception {
        DeviceMedia.install();
        File file = DeviceMedia.addPhoto("Camera", "three.jpg");
        // Without this grant the MediaStore content URI would not be read as a gallery photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        assertEquals(1, cartSize());
        // The order item holds the file URI of three.jpg, not the content URI that was shared.
        assertEquals(Uri.fromFile(file), PrinticularApplication.getPrinticularOrder().getOrderItems().get(0).getOriginalPhoto().getUri());
    }

    /** Shares the intent and checks that the share screen hands over to AddPhotosActivity and closes. */
    private static void share(Intent intent) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // getNextStartedActivity returns null when nothing was started, so the next line then
        // fails with a NullPointerException.
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(AddPhotosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    private static int cartSize() {
        return PrinticularApplication.getPrinticularOrder().getOrderItems().size();
    }
}

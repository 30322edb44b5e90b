package com.zenvatia.printicularandroid.screen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.DeviceMedia;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareActivityTest extends AppTest {

    @Test
    public void sharedImagesGoToTheCartAndAddPhotosOpens() throws Exception {
        DeviceMedia.install();
        Uri one = Uri.fromFile(DeviceMedia.addPhoto("Shared", "one.jpg"));
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, one));
        assertEquals(1, cartSize());

        Uri two = Uri.fromFile(DeviceMedia.addPhoto("Other", "two.jpg"));
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(two, two))));
        assertEquals(2, cartSize());

        AddPhotosActivity addPhotos = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        assertEquals(addPhotos.getString(R.string.cart_title, 2),
                ((TextView) addPhotos.findViewById(R.id.tx_cart_title)).getText().toString());
    }

    @Test
    public void anIntentWithoutActionOrTypeOnlyOpensAddPhotos() {
        share(new Intent());
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///nowhere.jpg")));
        assertEquals(0, cartSize());
    }

    /** Shares the intent and checks that the share screen hands over to AddPhotosActivity and closes. */
    private static void share(Intent intent) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(AddPhotosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    private static int cartSize() {
        return PrinticularApplication.getPrinticularOrder().getOrderItems().size();
    }
}

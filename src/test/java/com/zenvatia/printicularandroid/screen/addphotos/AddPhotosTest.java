/*
 * Robolectric tests of the add-photos screen. Device albums, designer prints, product categories
 * and sign-in sources are each opened through the view pager, and their lists are tapped to add or
 * remove cart items. start() sets the shared controller and activity fields, so it runs before any
 * helper that reads them. page() waits until a tab's fragment is resumed, list() waits until a
 * list reaches an exact count, and row() scrolls a position into view before returning it.
 * assertCart checks that the order's items, the cart list and the cart title all show the same
 * count.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.galvaren.printicularsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.DeviceMedia;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.zoomedcart.ZoomedCartActivity;
import com.zenvatia.printicularandroid.ui.imagepreview.PreviewDialog;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AddPhotosTest extends AppTest {

    /**
     * This controller drives lifecycle steps such as stop, restart and destroy on the activity
     * that start() built.
     */
    private ActivityController<AddPhotosActivity> controller;
    private AddPhotosActivity activity;

    @Test
    public void devicePhotosListByAlbumAndToggleInTheCart() throws Exception {
        DeviceMedia.install();
        DeviceMedia.addPhoto("Camera", "a.jpg");
        DeviceMedia.addPhoto("Camera", "b.jpg");
        DeviceMedia.addPhoto("Screenshots", "c.jpg");
        // Granting storage access up front lets the device page load photos without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start();
        View page = page(EnumSourceType.LOCAL);
        // The grid first lists all three photos.
        RecyclerView grid = list(page, 3);

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The album list has three rows: "All" first, then the two albums.
        RecyclerView albums = list(page.findViewById(R.id.rv_albums), 3);
        assertEquals("All", text(row(albums, 0), android.R.id.text1));
        // Albums follow their newest photo, and the three photos may or may not share a second.
        int screenshots = "Screenshots".equals(text(row(albums, 1), android.R.id.text1)) ? 1 : 2;
        assertEquals("Camera", text(row(albums, 3 - screenshots), android.R.id.text1));
        // Picking the Screenshots album narrows the grid to its one photo, c.jpg.
        tap(albums, screenshots);
        await(() -> grid.getAdapter().getItemCount() == 1);

        tap(grid, 0);
        assertCart(1);
        assertEquals("c.jpg", items().get(0).getOriginalPhoto().getName());
        // Tapping the same cell again removes the item, so a tap toggles membership.
        tap(grid, 0);
        assertCart(0);
    }

    @Test
    public void aDeviceWithoutPhotosShowsNoAlbums() {
        DeviceMedia.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start();
        View page = page(EnumSourceType.LOCAL);
        await(() -> page.findViewById(R.id.view_no_items).getVisibility() == View.VISIBLE);
        assertTrue(shows(page, activity.getString(R.string.error_no_album_title)));

        // Its Instagram button shows the refused sign-in and leaves no error unhandled.
        List<Throwable> unhandled = new ArrayList<>();
        // Collects RxJava errors that no subscriber handled, so the check below can assert that
        // none occurred.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.view_no_items)).getChildAt(3)).getChildAt(0).performClick();
        await(() -> shows(activity.getWindow().getDecorView(), "Signing in to Instagram is not available in this version"));
        assertEquals(List.of(), unhandled);
    }

    @Test
    public void deniedStoragePermissionShowsItsMessage() {
        // No permission is granted here, so opening the device page requests storage access.
        start();
        View page = page(EnumSourceType.LOCAL);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the permission placeholder, and its enable button shows the access
        // message.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_local_permission_placeholder).getVisibility());
        page.findViewById(R.id.btn_enable).performClick();
        await(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.local_photo_access_msg)));
    }

    @Test
    public void designerPrintsShowInThreeColumnsAndToggle() {
        start();
        RecyclerView grid = list(page(EnumSourceType.WALL_ART), 5);
        // Designer prints lay out in three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Waits for the thumbnail's bitmap so the tap lands on a loaded print.
        await(() -> ((ImageView) row(grid, 1).findViewById(R.id.iv_thumbnail)).getDrawable() instanceof BitmapDrawable);
        tap(grid, 1);
        assertCart(1);
        assertTrue(items().get(0).isDesignerPrint());
        tap(grid, 1);
        assertCart(0);
    }

    @Test
    public void productTabsListTheirCategoryAndToggle() {
        start();
        RecyclerView stickers = retry(page(EnumSourceType.STICKERS), 2);
        View row = row(stickers, 0);
        assertEquals("Round Stickers", text(row, R.id.tv_product_name));
        assertEquals("Sheet of 12 round photo stickers.", text(row, R.id.tv_product_long_description).trim());
        // The expected price is formatted by the app's own helper from 59.0, so it follows the
        // app's currency format.
        assertEquals(GeneralUtils.getPriceString(activity, 59.0), text(row, R.id.tv_price));
        await(() -> ((ImageView) row.findViewById(R.id.iv_thumbnail)).getDrawable() instanceof BitmapDrawable);
        tap(stickers, 0);
        assertCart(1);
        tap(stickers, 0);
        assertCart(0);

        RecyclerView gifts = retry(page(EnumSourceType.GIFTS), 2);
        assertEquals("Photo Mug", text(row(gifts, 0), R.id.tv_product_name));
        tap(gifts, 0);
        // The first gift opens a delivery-only alert and is still added.
        Dialog giftDialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delivery_only_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(gifts, 1);
        // A second gift shows no new dialog, and both gifts end up in the cart.
        assertEquals(giftDialog, ShadowDialog.getLatestDialog());
        assertCart(2);

        RecyclerView vouchers = retry(page(EnumSourceType.VOUCHER), 1);
        assertEquals("R100 E-Voucher", text(row(vouchers, 0), R.id.tv_product_name));
        tap(vouchers, 0);
        // The voucher makes three cart items across the three product tabs.
        assertCart(3);
    }

    @Test
    public void aPageWhoseViewIsDestroyedKeepsNoAlbumSubscriber() {
        start();
        // Waiting for the list means the page has subscribed to its album stream before it is
        // detached.
        list(page(EnumSourceType.WALL_ART), 5);
        PhotoGridFragment grid = (PhotoGridFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("f" + EnumSourceType.WALL_ART.ordinal());
        // Detaching destroys the page's view, which must drop the album subscriber.
        activity.getSupportFragmentManager().beginTransaction().detach(grid).commitNow();
        assertFalse(grid.mAlbumPublishProcessor.hasSubscribers());
    }

    @Test
    public void aProductRetryAnsweredAfterTheScreenIsGoneIsDropped() throws Exception {
        start();
        View page = page(EnumSourceType.STICKERS);
        await(() -> page.findViewById(R.id.cl_retry).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_retry).performClick();
        // The screen is destroyed before the retry is answered.
        controller.pause().stop().destroy();
        // finishCalls delivers the pending answer; the test passes if handling it after destroy
        // throws nothing.
        finishCalls();
    }

    @Test
    public void aNewSourceListRebuildsTheTabs() {
        start();
        List<EnumSourceType> types = EnumSourceType.getSourceTypes(activity);
        types.remove(EnumSourceType.STICKERS);
        ((SourceContainerAdapter) ((ViewPager2) activity.findViewById(R.id.viewpager)).getAdapter()).setEnumSourceTypes(types);
        idle();
        assertEquals(types.size(), ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void previewDialogAddsThePhoto() {
        start();
        RecyclerView grid = list(page(EnumSourceType.WALL_ART), 5);
        // A long press opens the preview, and its toggle adds the photo with id "3".
        row(grid, 2).performLongClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof PreviewDialog);
        preview.findViewById(R.id.toggle_add_to_cart).performClick();
        assertCart(1);
        assertEquals("3", items().get(0).getOriginalPhoto().getId());
    }

    @Test
    public void cartItemZoomsDeletesAndMenuClears() {
        start();
        // Adds the second gift and then the first designer print, so the cart has two items.
        tap(retry(page(EnumSourceType.GIFTS), 2), 1);
        tap(list(page(EnumSourceType.WALL_ART), 5), 0);
        assertCart(2);

        tap(activity.findViewById(R.id.rv_cart), 0);
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomedCartActivity.class.getName(), zoom.getComponent().getClassName());
        // The screen is stopped while the zoom screen runs.
        controller.pause().stop();
        ZoomedCartActivity zoomed = Robolectric.buildActivity(ZoomedCartActivity.class, zoom).setup().get();
        // The counter reads "1 / 2" for the first of two cart items.
        await(() -> "1 / 2".equals(text(zoomed.getWindow().getDecorView(), R.id.tv_cart_zoomed_image_counter)));
        assertEquals("8x10 print in a black frame.", text(zoomed.getWindow().getDecorView(), R.id.text_view_long_description).trim());
        zoomed.findViewById(R.id.btn_delete).performClick();
        assertTrue(zoomed.isFinishing());
        // After deleting from the zoom screen, resuming shows one item left, a designer print, so
        // the deleted item was the gift.
        controller.restart().resume();
        assertCart(1);
        assertTrue(items().get(0).isDesignerPrint());

        shadowOf(activity).clickMenuItem(R.id.menu_clear_cart);
        assertCart(0);
    }

    @Test
    public void signInSourcesAskToLogInAndShowTheRefusal() {
        start();
        // Each service name is paired with the type at the same index, and builds that type's
        // refusal text.
        String[] services = {"Facebook", "Instagram", "Google Photos", "Twitter", "Dropbox"};
        EnumSourceType[] types = {EnumSourceType.FACEBOOK, EnumSourceType.INSTAGRAM,
                EnumSourceType.GOOGLE_PHOTOS, EnumSourceType.TWITTER, EnumSourceType.DROPBOX};
        for (int i = 0; i < types.length; i++) {
            View page = page(types[i]);
            assertEquals(View.VISIBLE, page.findViewById(R.id.cl_login_placeholder).getVisibility());
            // Google Photos has its own login message; the others fill the shared message with the
            // enum's name.
            assertEquals(types[i] == EnumSourceType.GOOGLE_PHOTOS ? activity.getString(R.string.login_msg_google_photos)
                    : activity.getString(R.string.login_msg, types[i].name()), text(page, R.id.tv_login_msg));
            // The last refusal's snackbar times out first; one shown over it waits for it to animate away.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            page.findViewById(R.id.btn_login).performClick();
            String refusal = "Signing in to " + services[i] + " is not available in this version";
            await(() -> shows(activity.getWindow().getDecorView(), refusal));
            // The placeholder stays visible after the refusal, so the page is still signed out.
            assertEquals(View.VISIBLE, page.findViewById(R.id.cl_login_placeholder).getVisibility());
        }
    }

    @Test
    public void firstTimeDialogShowsOnlyOnTheFirstResume() {
        start();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // The first resume shows the first-time dialog.
        assertTrue(shows(first.getWindow().getDecorView(), activity.getString(R.string.dialog_first_time_title)));
        first.dismiss();
        controller.pause().resume();
        // start() builds a new activity, and still only one dialog has ever been shown, so the
        // dialog appears once across screens and resumes.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // ---- the screen as the user drives it ----

    private void start() {
        controller = Robolectric.buildActivity(AddPhotosActivity.class).setup();
        activity = controller.get();
        // Runs the tasks that setup() posted, so the first dialog and the tabs exist before a test
        // looks at them.
        idle();
    }

    /** Opens the tab and returns its page once the page is resumed. */
    private View page(EnumSourceType type) {
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        // The index in the screen's source list is the pager position; false skips the scroll
        // animation.
        pager.setCurrentItem(EnumSourceType.getSourceTypes(activity).indexOf(type), false);
        Fragment[] page = new Fragment[1];
        // The one-element array lets the lambda store the fragment it found. Waiting for resume
        // means the fragment's view exists for requireView.
        await(() -> (page[0] = activity.getSupportFragmentManager().findFragmentByTag("f" + type.ordinal())) != null
                && page[0].isResumed());
        return page[0].requireView();
    }

    /** A product page has no print services at first: it offers a retry, which loads them. */
    private RecyclerView retry(View page, int count) {
        // The retry button shows only after the first load fails for lack of services.
        await(() -> page.findViewById(R.id.cl_retry).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_retry).performClick();
        return list(page, count);
    }

    private RecyclerView list(View page, int count) {
        // Accepts either the list itself or a page whose thumbnail list is used.
        RecyclerView list = page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.rv_thumbnails);
        // The count must match exactly, so a list that is still loading or has extra rows keeps
        // the wait going.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // Scrolling makes the position's holder bound; the wait covers the layout pass.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        // Runs the tap's queued work before callers check the cart.
        idle();
    }

    private static List<OrderItem> items() {
        return PrinticularApplication.getPrinticularOrder().getOrderItems();
    }

    private void assertCart(int size) {
        // Idling first lets cart changes reach the list and the title.
        idle();
        assertEquals(size, items().size());
        assertEquals(size, ((RecyclerView) activity.findViewById(R.id.rv_cart)).getAdapter().getItemCount());
        // The title is formatted with the same count as the items.
        assertEquals(activity.getString(R.string.cart_title, size), text(activity.getWindow().getDecorView(), R.id.tx_cart_title));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

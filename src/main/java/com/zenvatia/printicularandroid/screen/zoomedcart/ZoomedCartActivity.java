/*
 * Shows one item of the shared order full screen as a horizontal pager of its images, with a
 * counter and a delete button; the item is chosen by the index passed under IMAGE_POSITION.
 * onResume reloads the item from the order and rebuilds the adapter each time the screen comes
 * back. The scroll listener and a posted task keep the counter in step with the first visible
 * page, and delete removes the item from the order and closes the screen.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.util.FixedProductUtils;

import java.util.Locale;

public class ZoomedCartActivity extends DynamicLinkActivity {

    public static final String IMAGE_POSITION = "com.galvaren.printaphotie.imagelocation";
    private OrderItem orderItem;
    /**
     * Index into the order's item list, 0 when the intent has no extra; it must be within the list
     * when onResume reads it.
     */
    private int orderItemPosition = 0;
    @BindView(R.id.rv_cart_zoomed_image)
    RecyclerView mRvZoomedImages;
    @BindView(R.id.tv_cart_zoomed_image_counter)
    TextView mImageCounter;
    @BindView(R.id.btn_delete)
    ImageButton mDelete;
    @BindView(R.id.cart_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.text_view_long_description)
    TextView longDescription;
    ZoomedCartItemsRvAdapter mZoomedCartItemsRvAdapter;
    /* *********************** Life Cycle ************************ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) {
            return;
        }

        setContentView(R.layout.activity_zoomed_cart);

        ButterKnife.bind(this);

        orderItemPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);

        // Set up Toolbar
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // PagerSnapHelper makes each fling stop on a single page, so the first visible position is
        // the page being shown.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRvZoomedImages);

        mRvZoomedImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step and recomputes the counter from the first visible
                // item.
                setImageCounterText();
            }
        });
    }

    /* *********************** Initialization ************************* */

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /* *********************** Lifecycle ************************* */

    @Override
    protected void onResume() {
        super.onResume();

        // Get order item at the correct position
        orderItem = sPrinticularOrder.getOrderItems().get(orderItemPosition);

        // this is to handle deleting the current position
        if (orderItem.isDesignerPrint() && (orderItem.getOriginalPhoto().getRelatedPhotos() == null || orderItem.getOriginalPhoto().getRelatedPhotos().isEmpty())) {
            finish();
        }
        // initialize the adapter
        mZoomedCartItemsRvAdapter = new ZoomedCartItemsRvAdapter(orderItem);
        mRvZoomedImages.setAdapter(mZoomedCartItemsRvAdapter);
        mRvZoomedImages.setHasFixedSize(true);
        // Posted to the view's queue so the counter is computed after the pending layout for the
        // new adapter.
        mRvZoomedImages.post(ZoomedCartActivity.this::setImageCounterText);
        if (orderItem != null && FixedProductUtils.Companion.isGiftOrderItem(orderItem)) {
            longDescription.setVisibility(View.VISIBLE);
            // Gift items show the long description of the first line item's product, rendered from
            // HTML.
            longDescription.setText(Html.fromHtml(orderItem.getLineItems().get(0).getProduct().getLongDescription()));
        } else {
            longDescription.setVisibility(View.GONE);
        }
    }

    /* *********************** Events ************************* */

    @OnClick(R.id.btn_delete)
    public void onClickDeleteBtn() {
        // Remove the order item from the orderer
        if (orderItem == null) return;
        // Removes by object rather than by position; the screen closes right after, since
        // orderItemPosition no longer points at this item.
        sPrinticularOrder.getOrderItems().remove(orderItem);

        finish();
    }

    /* *********************** Helper Method ************************** */

    private Integer getRecyclerViewPosition() {
        RecyclerView.LayoutManager layoutManager = mRvZoomedImages.getLayoutManager();
        // Returns null when the layout manager is not a LinearLayoutManager, and the counter is
        // then left unchanged.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return null;
    }

    private void setImageCounterText() {
        Integer position = getRecyclerViewPosition();
        if (position == null) return;
        int imagesCount = mZoomedCartItemsRvAdapter.getItemCount();
        // Converts the 0-based position to a 1-based one: with the first of 3 images visible, the
        // string is formatted with 1 and 3.
        mImageCounter.setText(String.format(Locale.getDefault(), getString(R.string.image_count), position + 1, imagesCount));
    }

    /* *********************** Analytics ************************** */

    @Override
    protected String getAnalyticsName() {
        return "ZoomedCartScreen";
    }
}

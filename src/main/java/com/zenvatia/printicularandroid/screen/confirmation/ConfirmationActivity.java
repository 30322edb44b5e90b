/*
 * Shows the order confirmation screen once an order has gone through. onCreate clears the retained
 * order cache, then fills the thank-you text, the order number and, for pickup orders, the store
 * details and ETA. It reads these from the Intent extra and the shared sPrinticularOrder. It also
 * colours the order-more button from the pickup/delivery button settings and logs what was shown.
 * Both the button and the back key start a fresh order, possibly after an app-rating prompt, and
 * replace the whole task with the add-photos screen.
 */
package com.zenvatia.printicularandroid.screen.confirmation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvaren.materialapprater.MaterialAppRater;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.service.ordersaver.OrderRetainerWorker;
import com.zenvatia.printicularandroid.settings.PickupDeliveryBtnSettings;
import com.zenvatia.printicularandroid.ui.ButtonInflater;
import com.zenvatia.printicularandroid.util.AddressUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;

public class ConfirmationActivity extends DynamicLinkActivity implements View.OnClickListener {
    /**
     * Intent extra key for the placed Order; it is read back as a Serializable in onCreate, and it
     * may be absent.
     */
    public static final String KEY_ORDER = "KEY_ORDER";
    @BindView(com.galvaren.paymentsdk.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_thank_you)
    TextView mTvThankYou;
    @BindView(R.id.tv_email_msg)
    TextView mTvEmailMsg;
    @BindView(R.id.tv_pick_up)
    TextView mTvPickUp;
    @BindView(R.id.tv_order_number)
    TextView mTvOrderNumber;
    @BindView(R.id.tv_happy_printing)
    TextView mTvHappyPrinting;
    @BindView(R.id.btn_order_more)
    Button mBtnOrderMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Clears the retained order cache as soon as the screen opens, before any of the order
        // data is read.
        clearCachedOrder();

        Order order = (Order) getIntent().getSerializableExtra(KEY_ORDER);

        String thankYouMessage = String.format(getString(R.string.thank_you_for_using), getString(R.string.app_name));
        mTvThankYou.setText(thankYouMessage);

        // The order number is hidden both when the print service does not show numbers and when no
        // Order extra arrived, so order.getId() is only reached when order is non-null.
        if (!PrintServiceUtils.isShowingOrderNumber(sPrinticularOrder.getPrintService()) || order == null) {
            mTvOrderNumber.setVisibility(View.GONE);
        } else {
            String orderNumberText = String.format(getString(R.string.order_number), order.getId());
            mTvOrderNumber.setText(orderNumberText);
        }

        if (sPrinticularOrder.getPrintService().isPickup()) {
            Store store = sPrinticularOrder.getStore();

            // Store text is name, then address, then the city/state/postcode line when that line
            // is not empty, each on its own line.
            String storeInfo = store.getName() + "\n" + store.getAddress() + "\n";
            String storeCityStatePostCodeString = AddressUtils.INSTANCE.getStoreCityStatePostCodeString(store);

            if(!TextUtils.isEmpty(storeCityStatePostCodeString)){
                storeInfo = storeInfo + storeCityStatePostCodeString;
            }

            String pickUpText;
            // Only a non-null, non-empty pickup ETA selects the pickup_at_eta format, whose two
            // arguments are the parsed ETA and the store text; otherwise the single-argument
            // pickup_at format is used.
            if(store.getPickUpEta() != null && !store.getPickUpEta().isEmpty()) {
                pickUpText = String.format(getString(R.string.pickup_at_eta), PlaceOrderActivity.pickupParse(this, store), storeInfo);
            } else {
                pickUpText = String.format(getString(R.string.pickup_at), storeInfo);
            }

            mTvPickUp.setText(pickUpText);
        }

        mBtnOrderMore.setOnClickListener(this);
        setBtnDoneColor();
    }

    private void setBtnDoneColor(){
        // The one button fills the pickup slot for pickup services and the delivery slot
        // otherwise, with null passed for the unused slot.
        boolean isPickup = sPrinticularOrder.getPrintService().isPickup();
        PickupDeliveryBtnSettings buttonSettings = ButtonInflater.getButtonSettings(this, sPrinticularOrder);

        ButtonInflater.setBackgrounds(
                isPickup ? mBtnOrderMore : null,
                isPickup ? null : mBtnOrderMore,
                ContextCompat.getColor(this, buttonSettings.getPickupColorRes()),
                ContextCompat.getColor(this, buttonSettings.getDeliveryColorRes()));
        mTracker.logEvent("DISPLAY", "displayed_buttons_text_" + getString(buttonSettings.getPickupStringRes()),
                "Displayed this buttons on the ConfirmationActivity", null);
        mTracker.logEvent("DISPLAY", "displayed_buttons_logo_" + buttonSettings.getNameOfLogo(),
                "Displayed this buttons on the Confirmation", null);
    }

    @Override
    public void onClick(View v) {
        // show() returning false means the rating dialog was not displayed, so the new order
        // starts at once; when it is displayed, only its negative button or a cancel start the new
        // order.
        if (!MaterialAppRater.context(this).showAgainWhenAppVersionNameChanged(true)
                .setOnNegative((dialog, which) -> startNewOrder())
                .setOnCancel(dialog -> startNewOrder())
                .show()) {
            startNewOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same path as the order-more button; the view argument is
        // never read, so null is fine.
        onClick(null);
    }

    @Override
    protected String getAnalyticsName() {
        return "ConfirmationScreen";
    }

    private void clearCachedOrder(){
        OrderRetainerWorker.Companion.orderRetainerClear(getApplicationContext());
    }

    private void startNewOrder() {
        ((PrinticularApplication) getApplication()).resetOrder();
        goToAddPhotosActivity();
    }

    private void goToAddPhotosActivity() {
        Intent intent = new Intent(this, AddPhotosActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and every earlier one from the
        // task, so back cannot return to the finished order.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

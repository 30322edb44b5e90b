/*
 * Wires the place-order screen's layout into a PlaceOrderActivity by looking up each required view
 * by resource id, storing it in the activity's fields, and attaching listeners that forward editor
 * actions, focus changes and clicks to activity methods. Binding happens once, in a constructor,
 * against a root view that must already hold the inflated layout. The listeners capture the
 * activity, so unbind must later clear both the activity's view fields and those listeners. The
 * views that carry listeners are also kept in this object's own fields, because unbind nulls the
 * activity's fields first and then still needs those views to detach the listeners.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.galvaren.paymentsdk.R;
import com.stripe.android.view.CardInputWidget;
import com.zenvatia.printicularandroid.ui.EditTextBackEvent;

/**
 * Implements the ButterKnife Unbinder contract, so a single instance owns one activity's bindings
 * from construction until unbind is called once.
 */
public class PlaceOrderActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs; unbind sets it to null, and the null then marks
     * the bindings as cleared so a second unbind call fails.
     */
    private PlaceOrderActivity target;

    /**
     * Each of these fields keeps a view that received a listener in the constructor, so unbind can
     * still detach that listener after the matching activity fields are set to null.
     */
    private View etNameView;
    private View etLastNameView;
    private View etAddressView;
    private View etAddressLineTwoView;
    private View etAddressZipView;
    private View etAddressCityView;
    private View etAddressStateView;
    private View etAddressCountryView;
    private View etEmailView;
    private View etPhoneView;
    private View etCouponView;
    private View btnCouponView;
    private View clPlaceOrderButtonView;
    private View ivRemoveCardView;

    /**
     * Convenience entry point that binds against the activity's whole window, so it only works
     * after the content view has been set.
     */
    public PlaceOrderActivity_ViewBinding(PlaceOrderActivity target) {
        // The decor view is the root of the window hierarchy, so every id lookup below searches
        // the full screen; before setContentView the lookups would find nothing and the first
        // required view would throw.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The activity is declared final because each anonymous listener below captures it and calls
     * back into it. From that point each listener holds a reference to the activity until unbind
     * removes it.
     */
    public PlaceOrderActivity_ViewBinding(final PlaceOrderActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is absent from the
        // hierarchy or the view has another type, and the quoted description names the field in
        // that message. Every lookup in this constructor is required, so one missing view stops
        // the whole binding.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLlMainLayout = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_main_layout, "field 'mLlMainLayout'", LinearLayout.class);
        target.mTilName = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_name, "field 'mTilName'", TextInputLayout.class);
        // The lookup and the cast are split because the raw View is needed twice: once as the
        // field value and once as the view that receives the listeners. The description string
        // lists the field and both bound methods, so a failed lookup names everything that depends
        // on this id.
        View view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_name, "field 'mEtName', method 'saveUserDetails', and method 'onFocusChange'");
        // castView checks that the found view really is an EditTextBackEvent before it is
        // assigned, and fails with the field description otherwise.
        target.mEtName = Utils.castView(view, com.galvaren.printaphotie.R.id.et_name, "field 'mEtName'", EditTextBackEvent.class);
        // Kept here so unbind can reach this view after mEtName has already been set to null.
        etNameView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The boolean returned by saveUserDetails is passed straight back to the framework.
            // True marks the action as consumed, so the keyboard's default handling, such as
            // moving to the next field, does not run. False lets that default handling go ahead.
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The KeyEvent is dropped; the activity receives only the text view and the action
                // id, for example the id of a Next or Done key.
                return target.saveUserDetails(textView, actionId);
            }
        });
        // Every focus gain or loss on this field is forwarded, so the activity's onFocusChange
        // receives the field itself and whether focus was gained.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        // The last-name, address, address-line-two, zip, city and state blocks repeat the
        // first-name pattern exactly: both the editor-action and the focus listener are routed to
        // the same two activity methods, which therefore tell the fields apart by the view they
        // receive.
        target.mTilLastName = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.til_last_name, "field 'mTilLastName'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.zenvatia.printicularandroid.R.id.et_last_name, "field 'mEtLastName', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtLastName = Utils.castView(view, com.zenvatia.printicularandroid.R.id.et_last_name, "field 'mEtLastName'", EditTextBackEvent.class);
        etLastNameView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilAddress = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_address, "field 'mTilAddress'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_address, "field 'mEtAddress', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtAddress = Utils.castView(view, com.galvaren.printaphotie.R.id.et_address, "field 'mEtAddress'", EditTextBackEvent.class);
        etAddressView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilAddressLineTwo = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_address_line_two, "field 'mTilAddressLineTwo'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_address_line_two, "field 'mEtAddressLineTwo', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtAddressLineTwo = Utils.castView(view, com.galvaren.printaphotie.R.id.et_address_line_two, "field 'mEtAddressLineTwo'", EditTextBackEvent.class);
        etAddressLineTwoView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilAddressZip = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_address_zip, "field 'mTilAddressZip'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_address_zip, "field 'mEtAddressZip', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtAddressZip = Utils.castView(view, com.galvaren.printaphotie.R.id.et_address_zip, "field 'mEtAddressZip'", EditTextBackEvent.class);
        etAddressZipView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilAddressCity = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_address_city, "field 'mTilAddressCity'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_address_city, "field 'mEtAddressCity', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtAddressCity = Utils.castView(view, com.galvaren.printaphotie.R.id.et_address_city, "field 'mEtAddressCity'", EditTextBackEvent.class);
        etAddressCityView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilAddressState = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_address_state, "field 'mTilAddressState'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_address_state, "field 'mEtAddressState', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtAddressState = Utils.castView(view, com.galvaren.printaphotie.R.id.et_address_state, "field 'mEtAddressState'", EditTextBackEvent.class);
        etAddressStateView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilAddressCountry = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_address_country, "field 'mTilAddressCountry'", TextInputLayout.class);
        // Unlike the other address fields, country gets only the editor-action listener and no
        // focus listener, which is why unbind clears just one listener on it.
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_address_country, "field 'mEtAddressCountry' and method 'saveUserDetails'");
        target.mEtAddressCountry = Utils.castView(view, com.galvaren.printaphotie.R.id.et_address_country, "field 'mEtAddressCountry'", EditTextBackEvent.class);
        // Kept for unbind, which must detach the editor-action listener from this view.
        etAddressCountryView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        // Email and phone follow the same two-listener pattern as the name and address fields.
        target.mTilEmail = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_email, "field 'mTilEmail'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_email, "field 'mEtEmail', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtEmail = Utils.castView(view, com.galvaren.printaphotie.R.id.et_email, "field 'mEtEmail'", EditTextBackEvent.class);
        etEmailView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        target.mTilPhone = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.til_phone, "field 'mTilPhone'", TextInputLayout.class);
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.et_phone, "field 'mEtPhone', method 'saveUserDetails', and method 'onFocusChange'");
        target.mEtPhone = Utils.castView(view, com.galvaren.printaphotie.R.id.et_phone, "field 'mEtPhone'", EditTextBackEvent.class);
        etPhoneView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.saveUserDetails(textView, actionId);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onFocusChange(focusedView, hasFocus);
            }
        });
        // These container and switch views are only stored; no listener is attached to them here.
        target.mFlReceiveSms = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_receive_sms, "field 'mFlReceiveSms'", FrameLayout.class);
        target.mSwitchReceiveSms = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.switch_receive_sms, "field 'mSwitchReceiveSms'", Switch.class);
        target.mFlCoupon = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_coupon, "field 'mFlCoupon'", FrameLayout.class);
        target.mTilCoupon = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.til_coupon, "field 'mTilCoupon'", TextInputLayout.class);
        // The coupon field uses a different handler from the contact fields: its editor action
        // goes to checkCoupon.
        view = Utils.findRequiredView(source, com.zenvatia.printicularandroid.R.id.et_coupon, "field 'mEtCoupon' and method 'checkCoupon'");
        target.mEtCoupon = Utils.castView(view, com.zenvatia.printicularandroid.R.id.et_coupon, "field 'mEtCoupon'", EditTextBackEvent.class);
        etCouponView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // checkCoupon ignores the text view and action id, so any editor action on the
                // coupon field, whichever key produced it, triggers the same check. Its result
                // decides whether the default keyboard handling is suppressed.
                return target.checkCoupon();
            }
        });
        // The store, delivery, loading and line-item views below are plain lookups for the
        // activity to show, hide or fill in; none of them receives a listener from this class.
        target.mClStore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.cl_store, "field 'mClStore'", ConstraintLayout.class);
        target.mLlDelivery = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_delivery, "field 'mLlDelivery'", LinearLayout.class);
        target.mProgressBarStore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.progress_bar_store, "field 'mProgressBarStore'", ProgressBar.class);
        target.mTvStoreName = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_store_name, "field 'mTvStoreName'", TextView.class);
        target.mIvFlag = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.iv_flag, "field 'mIvFlag'", ImageView.class);
        target.mTvFlag = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_flag, "field 'mTvFlag'", TextView.class);
        target.mTvEdit = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_edit, "field 'mTvEdit'", TextView.class);
        target.mTvAddress = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_address, "field 'mTvAddress'", TextView.class);
        target.mTvCityStateNPost = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_city_state_n_post, "field 'mTvCityStateNPost'", TextView.class);
        target.mTvPickupInfo = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_pickup_info, "field 'mTvPickupInfo'", TextView.class);
        target.mLlStoreLoading = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_store_loading, "field 'mLlStoreLoading'", LinearLayout.class);
        target.mLlNoStore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_no_store, "field 'mLlNoStore'", LinearLayout.class);
        target.mRvLineItem = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.rv_order_item, "field 'mRvLineItem'", RecyclerView.class);
        target.mScrollViewMain = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.scroll_view_main, "field 'mScrollViewMain'", ScrollView.class);
        // The add-coupon button is bound both as a field and as the click target for
        // validateAndDisplayCouponInput.
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.btn_add_coupon, "field 'mBtnCoupon' and method 'validateAndDisplayCouponInput'");
        target.mBtnCoupon = Utils.castView(view, com.galvaren.printaphotie.R.id.btn_add_coupon, "field 'mBtnCoupon'", Button.class);
        btnCouponView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending on the main thread. That guard is shared by every listener of this type,
        // so quick taps on this button, the place-order button and the remove-card button are
        // limited together, not per button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is not passed on; the activity method works only from its own
                // state and fields.
                target.validateAndDisplayCouponInput();
            }
        });
        // The card entry widget comes from the Stripe library; it is only stored here, and reading
        // or validating the card stays with the activity.
        target.mCreditCardForm = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.card_input_widget, "field 'mCreditCardForm'", CardInputWidget.class);
        target.mCbTnc = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.cb_tnc, "field 'mCbTnc'", CheckBox.class);
        // The place-order control is a ConstraintLayout rather than a Button, so clicks are caught
        // on the whole layout, and the cast checks for that type.
        view = Utils.findRequiredView(source, com.zenvatia.printicularandroid.R.id.cl_place_order_button, "field 'mClPlaceOrderButton' and method 'validateAndPlaceOrder'");
        target.mClPlaceOrderButton = Utils.castView(view, com.zenvatia.printicularandroid.R.id.cl_place_order_button, "field 'mClPlaceOrderButton'", ConstraintLayout.class);
        clPlaceOrderButtonView = view;
        // Debouncing matters most here, because a second quick tap would otherwise call
        // validateAndPlaceOrder again before the first call changes any state.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Each tap that gets past the debounce calls validateAndPlaceOrder.
                target.validateAndPlaceOrder();
            }
        });
        // The text, logo, chevron and store-name views inside the place-order control are bound
        // separately, so the activity can change what the control shows without rebinding it.
        target.mTvPlaceOrderText = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_pick_up_text, "field 'mTvPlaceOrderText'", TextView.class);
        target.mIvPlaceOrderLogo = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.iv_pick_up_logo, "field 'mIvPlaceOrderLogo'", ImageView.class);
        target.mIvBtnChevron = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.iv_pick_up_chevron, "field 'mIvBtnChevron'", ImageView.class);
        // This field lacks the m prefix the others use; unbind clears it by the same name.
        target.tvStoreNameInBtn = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_store_name_in_btn, "field 'tvStoreNameInBtn'", TextView.class);
        target.mLlPayment = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_payment, "field 'mLlPayment'", LinearLayout.class);
        target.mLlCreditCardInput = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_credit_card_input, "field 'mLlCreditCardInput'", LinearLayout.class);
        target.mFlRememberCard = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.fl_remember_card, "field 'mFlRememberCard'", FrameLayout.class);
        target.mSwitchRememberCard = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.switch_remember_card, "field 'mSwitchRememberCard'", Switch.class);
        target.mLlMaskedCard = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_masked_card, "field 'mLlMaskedCard'", LinearLayout.class);
        target.mTvMaskedCardNumber = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.tv_masked_card_number, "field 'mTvMaskedCardNumber'", TextView.class);
        // The remove-card icon sits inside the masked-card row bound just above. Its click goes to
        // removeSavedCard.
        view = Utils.findRequiredView(source, com.galvaren.printaphotie.R.id.iv_remove_card, "field 'mIvRemoveCard' and method 'removeSavedCard'");
        target.mIvRemoveCard = Utils.castView(view, com.galvaren.printaphotie.R.id.iv_remove_card, "field 'mIvRemoveCard'", ImageView.class);
        ivRemoveCardView = view;
        // Uses the same shared debounce as the other click targets.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.removeSavedCard();
            }
        });
        // The payment-option containers, the Google Pay button layout and the copy-count controls
        // are only looked up here. Any click handling for the add and subtract buttons has to be
        // attached somewhere else.
        target.mLlPaymentOptionContainer = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_payment_option_container, "field 'mLlPaymentOptionContainer'", LinearLayout.class);
        target.mLlPaymentOption = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.ll_payment_option, "field 'mLlPaymentOption'", LinearLayout.class);
        target.mBtnPaymentOptionContent = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.btn_payment_option_content, "field 'mBtnPaymentOptionContent'", Button.class);
        target.mRlPayWithGoogleButton = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.pwg_button, "field 'mRlPayWithGoogleButton'", RelativeLayout.class);
        target.mClAddMoreCopies = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.add_more_copies, "field 'mClAddMoreCopies'", ConstraintLayout.class);
        target.mIbAddCopies = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.image_button_add_copies, "field 'mIbAddCopies'", ImageButton.class);
        target.mIbSubtractCopies = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.image_button_subtract_copies, "field 'mIbSubtractCopies'", ImageButton.class);
        // This is the last lookup. If it completes, every required view was found, and the
        // activity can use any of its bound fields.
        target.mTvAddMoreCopiesQuantity = Utils.findRequiredViewAsType(source, com.galvaren.printaphotie.R.id.text_view_add_more_copies_quantity, "field 'mTvAddMoreCopiesQuantity'", TextView.class);
    }

    /**
     * Must be called at most once, typically when the activity is torn down, so that the views and
     * the activity stop referencing each other.
     */
    @Override
    public void unbind() {
        // Read into a local first, so the rest of the method still works with the activity after
        // the field has been cleared.
        PlaceOrderActivity target = this.target;
        // A second call finds target already null and fails here, before it could touch view
        // fields that are by then null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field first means any later unbind call hits the check above, even if this
        // call fails partway through.
        this.target = null;

        // Nulling every bound field lets the activity drop its references to the view hierarchy;
        // any activity code that reads these fields after unbind sees null.
        target.mToolbar = null;
        target.mLlMainLayout = null;
        target.mTilName = null;
        target.mEtName = null;
        target.mTilLastName = null;
        target.mEtLastName = null;
        target.mTilAddress = null;
        target.mEtAddress = null;
        target.mTilAddressLineTwo = null;
        target.mEtAddressLineTwo = null;
        target.mTilAddressZip = null;
        target.mEtAddressZip = null;
        target.mTilAddressCity = null;
        target.mEtAddressCity = null;
        target.mTilAddressState = null;
        target.mEtAddressState = null;
        target.mTilAddressCountry = null;
        target.mEtAddressCountry = null;
        target.mTilEmail = null;
        target.mEtEmail = null;
        target.mTilPhone = null;
        target.mEtPhone = null;
        target.mFlReceiveSms = null;
        target.mSwitchReceiveSms = null;
        target.mFlCoupon = null;
        target.mTilCoupon = null;
        target.mEtCoupon = null;
        target.mClStore = null;
        target.mLlDelivery = null;
        target.mProgressBarStore = null;
        target.mTvStoreName = null;
        target.mIvFlag = null;
        target.mTvFlag = null;
        target.mTvEdit = null;
        target.mTvAddress = null;
        target.mTvCityStateNPost = null;
        target.mTvPickupInfo = null;
        target.mLlStoreLoading = null;
        target.mLlNoStore = null;
        target.mRvLineItem = null;
        target.mScrollViewMain = null;
        target.mBtnCoupon = null;
        target.mCreditCardForm = null;
        target.mCbTnc = null;
        target.mClPlaceOrderButton = null;
        target.mTvPlaceOrderText = null;
        target.mIvPlaceOrderLogo = null;
        target.mIvBtnChevron = null;
        target.tvStoreNameInBtn = null;
        target.mLlPayment = null;
        target.mLlCreditCardInput = null;
        target.mFlRememberCard = null;
        target.mSwitchRememberCard = null;
        target.mLlMaskedCard = null;
        target.mTvMaskedCardNumber = null;
        target.mIvRemoveCard = null;
        target.mLlPaymentOptionContainer = null;
        target.mLlPaymentOption = null;
        target.mBtnPaymentOptionContent = null;
        target.mRlPayWithGoogleButton = null;
        target.mClAddMoreCopies = null;
        target.mIbAddCopies = null;
        target.mIbSubtractCopies = null;
        target.mTvAddMoreCopiesQuantity = null;

        ((TextView) etNameView).setOnEditorActionListener(null);
        // Each listener removal uses the locally kept view, because mEtName and the other activity
        // fields were set to null in the previous block. Removing the anonymous listeners breaks
        // the path from the views back to the activity they captured.
        etNameView.setOnFocusChangeListener(null);
        etNameView = null;
        ((TextView) etLastNameView).setOnEditorActionListener(null);
        etLastNameView.setOnFocusChangeListener(null);
        etLastNameView = null;
        ((TextView) etAddressView).setOnEditorActionListener(null);
        etAddressView.setOnFocusChangeListener(null);
        etAddressView = null;
        ((TextView) etAddressLineTwoView).setOnEditorActionListener(null);
        etAddressLineTwoView.setOnFocusChangeListener(null);
        etAddressLineTwoView = null;
        ((TextView) etAddressZipView).setOnEditorActionListener(null);
        etAddressZipView.setOnFocusChangeListener(null);
        etAddressZipView = null;
        ((TextView) etAddressCityView).setOnEditorActionListener(null);
        etAddressCityView.setOnFocusChangeListener(null);
        etAddressCityView = null;
        ((TextView) etAddressStateView).setOnEditorActionListener(null);
        etAddressStateView.setOnFocusChangeListener(null);
        etAddressStateView = null;
        ((TextView) etAddressCountryView).setOnEditorActionListener(null);
        // Only the editor-action listener is cleared for country, matching the constructor, which
        // never set a focus listener on it.
        etAddressCountryView = null;
        ((TextView) etEmailView).setOnEditorActionListener(null);
        etEmailView.setOnFocusChangeListener(null);
        etEmailView = null;
        ((TextView) etPhoneView).setOnEditorActionListener(null);
        etPhoneView.setOnFocusChangeListener(null);
        etPhoneView = null;
        ((TextView) etCouponView).setOnEditorActionListener(null);
        // The coupon field had only an editor-action listener, so only that one is removed.
        etCouponView = null;
        // The three click targets are cleared last; passing null to setOnClickListener detaches
        // the debouncing listener from each view.
        btnCouponView.setOnClickListener(null);
        btnCouponView = null;
        // Detaches the place-order click handler, so a stray tap during teardown can no longer
        // reach validateAndPlaceOrder.
        clPlaceOrderButtonView.setOnClickListener(null);
        clPlaceOrderButtonView = null;
        // After this line every view field of this binder is null and no view still holds a
        // listener that refers to the activity.
        ivRemoveCardView.setOnClickListener(null);
        ivRemoveCardView = null;
    }
}

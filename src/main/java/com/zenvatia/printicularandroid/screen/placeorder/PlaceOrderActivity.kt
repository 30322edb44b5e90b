/*
 * Runs the place-order screen. onCreate settles the order's payment option, resets the per-order
 * states on a fresh start, binds the views, builds the presenter and attaches itself as the
 * presenter's view. The section fragments are found by tag. Each section reports changes through a
 * listener that starts a dry run with the coupon that applies, and the presenter answers through
 * the view methods here, which show or hide sections, dialogs and errors. Placing an order can
 * pass through the upload screen, whose result resumes or ends the wait, and a placed order moves
 * on to the confirmation screen.
 */
package com.zenvatia.printicularandroid.screen.placeorder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.afollestad.materialdialogs.MaterialDialog
import com.galvaren.paymentsdk.StripePaymentController
import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.google.android.material.textfield.TextInputLayout
import com.simplify.android.sdk.SimplifyMap
import com.stripe.android.view.CardInputWidget
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.core.BaseCoroutine
import com.zenvatia.printicularandroid.screen.BaseActivity
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity
import com.zenvatia.printicularandroid.screen.confirmation.ConfirmationActivity
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.ShippingOptionInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PlaceOrderPresenter
import com.zenvatia.printicularandroid.screen.upload.UploadActivity
import com.zenvatia.printicularandroid.settings.CountrySettings
import com.zenvatia.printicularandroid.ui.BottomSheetCoupon
import com.zenvatia.printicularandroid.ui.ButtonInflater
import com.zenvatia.printicularandroid.ui.EditTextBackEvent
import com.zenvatia.printicularandroid.ui.MyBounceInterpolator
import com.zenvatia.printicularandroid.ui.SubmitCouponListener
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils
import com.zenvatia.printicularandroid.util.ErrorUtils
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.PrintServiceUtils
import com.zenvatia.printicularandroid.util.SharedPreferenceKeys

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * The place-order screen. Its sections are the placeordernew fragments placed in its layout; it
 * drives PlaceOrderPresenter, and every change a section reports runs the order's dry run again.
 */
class PlaceOrderActivity : BaseActivity(), PlaceOrderNewContract.PlaceOrderNewView, SubmitCouponListener, BaseCoroutine {

    /**
     * Each of these is set by ButterKnife.bind in onCreate. Reading one earlier, or on a screen
     * that returned before binding, throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.ll_main_layout) lateinit var mLlMainLayout: LinearLayout
    @BindView(R.id.til_name) lateinit var mTilName: TextInputLayout
    @BindView(R.id.et_name) lateinit var mEtName: EditTextBackEvent
    @BindView(R.id.til_last_name) lateinit var mTilLastName: TextInputLayout
    @BindView(R.id.et_last_name) lateinit var mEtLastName: EditTextBackEvent
    @BindView(R.id.til_address) lateinit var mTilAddress: TextInputLayout
    @BindView(R.id.et_address) lateinit var mEtAddress: EditTextBackEvent
    @BindView(R.id.til_address_line_two) lateinit var mTilAddressLineTwo: TextInputLayout
    @BindView(R.id.et_address_line_two) lateinit var mEtAddressLineTwo: EditTextBackEvent
    @BindView(R.id.til_address_zip) lateinit var mTilAddressZip: TextInputLayout
    @BindView(R.id.et_address_zip) lateinit var mEtAddressZip: EditTextBackEvent
    @BindView(R.id.til_address_city) lateinit var mTilAddressCity: TextInputLayout
    @BindView(R.id.et_address_city) lateinit var mEtAddressCity: EditTextBackEvent
    @BindView(R.id.til_address_state) lateinit var mTilAddressState: TextInputLayout
    @BindView(R.id.et_address_state) lateinit var mEtAddressState: EditTextBackEvent
    @BindView(R.id.til_address_country) lateinit var mTilAddressCountry: TextInputLayout
    @BindView(R.id.et_address_country) lateinit var mEtAddressCountry: EditTextBackEvent
    @BindView(R.id.til_email) lateinit var mTilEmail: TextInputLayout
    @BindView(R.id.et_email) lateinit var mEtEmail: EditTextBackEvent
    @BindView(R.id.til_phone) lateinit var mTilPhone: TextInputLayout
    @BindView(R.id.et_phone) lateinit var mEtPhone: EditTextBackEvent
    @BindView(R.id.fl_receive_sms) lateinit var mFlReceiveSms: FrameLayout
    @BindView(R.id.switch_receive_sms) lateinit var mSwitchReceiveSms: Switch
    @BindView(R.id.fl_coupon) lateinit var mFlCoupon: FrameLayout
    @BindView(R.id.til_coupon) lateinit var mTilCoupon: TextInputLayout
    @BindView(R.id.et_coupon) lateinit var mEtCoupon: EditTextBackEvent
    @BindView(R.id.cl_store) lateinit var mClStore: ConstraintLayout
    @BindView(R.id.ll_delivery) lateinit var mLlDelivery: LinearLayout
    @BindView(R.id.progress_bar_store) lateinit var mProgressBarStore: ProgressBar
    @BindView(R.id.tv_store_name) lateinit var mTvStoreName: TextView
    @BindView(R.id.iv_flag) lateinit var mIvFlag: ImageView
    @BindView(R.id.tv_flag) lateinit var mTvFlag: TextView
    @BindView(R.id.tv_edit) lateinit var mTvEdit: TextView
    @BindView(R.id.tv_address) lateinit var mTvAddress: TextView
    @BindView(R.id.tv_city_state_n_post) lateinit var mTvCityStateNPost: TextView
    @BindView(R.id.tv_pickup_info) lateinit var mTvPickupInfo: TextView
    @BindView(R.id.ll_store_loading) lateinit var mLlStoreLoading: LinearLayout
    @BindView(R.id.ll_no_store) lateinit var mLlNoStore: LinearLayout
    @BindView(R.id.rv_order_item) lateinit var mRvLineItem: RecyclerView
    @BindView(R.id.scroll_view_main) lateinit var mScrollViewMain: ScrollView
    @BindView(R.id.btn_add_coupon) lateinit var mBtnCoupon: Button
    @BindView(R.id.card_input_widget) lateinit var mCreditCardForm: CardInputWidget
    @BindView(R.id.cb_tnc) lateinit var mCbTnc: CheckBox
    @BindView(R.id.cl_place_order_button) lateinit var mClPlaceOrderButton: ConstraintLayout
    /**
     * These four are the parts of the place-order button, which ButtonInflater fills in onCreate.
     */
    @BindView(R.id.tv_pick_up_text) lateinit var mTvPlaceOrderText: TextView
    @BindView(R.id.iv_pick_up_logo) lateinit var mIvPlaceOrderLogo: ImageView
    @BindView(R.id.iv_pick_up_chevron) lateinit var mIvBtnChevron: ImageView
    @BindView(R.id.tv_store_name_in_btn) lateinit var tvStoreNameInBtn: TextView
    @BindView(R.id.ll_payment) lateinit var mLlPayment: LinearLayout
    @BindView(R.id.ll_credit_card_input) lateinit var mLlCreditCardInput: LinearLayout
    @BindView(R.id.fl_remember_card) lateinit var mFlRememberCard: FrameLayout
    @BindView(R.id.switch_remember_card) lateinit var mSwitchRememberCard: Switch
    @BindView(R.id.ll_masked_card) lateinit var mLlMaskedCard: LinearLayout
    @BindView(R.id.tv_masked_card_number) lateinit var mTvMaskedCardNumber: TextView
    @BindView(R.id.iv_remove_card) lateinit var mIvRemoveCard: ImageView
    @BindView(R.id.ll_payment_option_container) lateinit var mLlPaymentOptionContainer: LinearLayout
    @BindView(R.id.ll_payment_option) lateinit var mLlPaymentOption: LinearLayout
    @BindView(R.id.btn_payment_option_content) lateinit var mBtnPaymentOptionContent: Button
    @BindView(R.id.pwg_button) lateinit var mRlPayWithGoogleButton: RelativeLayout
    @BindView(R.id.add_more_copies) lateinit var mClAddMoreCopies: ConstraintLayout
    @BindView(R.id.image_button_add_copies) lateinit var mIbAddCopies: ImageButton
    @BindView(R.id.image_button_subtract_copies) lateinit var mIbSubtractCopies: ImageButton
    @BindView(R.id.text_view_add_more_copies_quantity) lateinit var mTvAddMoreCopiesQuantity: TextView

    /**
     * Set only in onCreate and only once the app data is ready, so onDestroy checks it before use.
     */
    private lateinit var presenter: PlaceOrderNewContract.Presenter

    /**
     * The binding replaces the focus listeners the sections set on their fields. They are kept here,
     * by view id, and onFocusChange hands each event on to them.
     */
    private val sectionFocusListeners = SparseArray<View.OnFocusChangeListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is laid out or bound on this path, and the presenter stays unset.
        if (!mIsAppReady) return

        val order = sPrinticularOrder
        // The presenter fixes prepaid or pay-in-store when it is built, so the payment comes first. A
        // payment left from another print service is not offered by this one.
        val paymentConfigs = ClientPrintServiceUtils.getPaymentConfigs(order)
        // With no payment configs at all, the order is left with none.
        if (order.paymentConfig !in paymentConfigs) order.paymentConfig = paymentConfigs.firstOrNull()
        // Shipping methods and totals come from this order's dry runs, not from another order's.
        if (savedInstanceState == null) {
            // A recreated screen skips these resets and keeps the states it had.
            ShippingOptionInfoState.resetState()
            OrderInfoState.resetState()
        }

        setContentView(R.layout.activity_place_order)
        // This must sit between setContentView, which creates the fields and their section
        // listeners, and ButterKnife.bind, which replaces those listeners. A field with no
        // listener of its own is skipped.
        FOCUS_FORWARDED_IDS.forEach { id -> findViewById<View>(id).onFocusChangeListener?.let { sectionFocusListeners.put(id, it) } }
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Built after binding. The currency comes from the order's print service.
        presenter = PlaceOrderPresenter(
            order,
            PrintServiceUtils.getCurrentCurrency(this, order),
            sdk,
            PrintServiceUtils.isShippingOptionEnabled(this, order, ShippingOptionInfoState.availableShippingMethods),
            mTracker,
            getAnalyticsName()
        )
        // The view is attached before any presenter call that can report back to it.
        presenter.subscribe(this)
        // Saved details are read from the user-details preferences for this print service's id.
        presenter.getSavedUserDetails(userDetails(), printServiceId())
        setChildUpdateListeners()
        mSwitchReceiveSms.setOnCheckedChangeListener { _, isChecked -> presenter.onSmsCheckChanged(isChecked) }
        mCbTnc.setOnCheckedChangeListener { _, isChecked -> presenter.onTermsCheckChanged(isChecked) }
        findViewById<View>(R.id.tv_place_order_terms).setOnClickListener { showTermsBottomSheet() }
        // Runs last, after every section listener and switch listener is in place.
        presenter.onViewReady()

        val isPickup = order.printService.isPickup
        // The same button goes into the pickup slot or the delivery slot depending on the print
        // service, and the other slot gets null.
        ButtonInflater.setConfirmOrderButtons(this, mTracker, order,
            if (isPickup) mClPlaceOrderButton else null, if (isPickup) null else mClPlaceOrderButton,
            mTvPlaceOrderText, mIvPlaceOrderLogo, tvStoreNameInBtn)
    }

    override fun onDestroy() {
        // An early return in onCreate leaves the presenter unset, so there is nothing to detach
        // then.
        if (::presenter.isInitialized) presenter.unsubscribe()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the upload request is handled here; any other request code is left to the base
        // class call above.
        super.onActivityResult(requestCode, resultCode, data)
        // The upload screen shows its own error before it returns cancelled; the wait ends here.
        if (requestCode == REQUEST_UPLOAD) if (resultCode == RESULT_OK) onPlaceOrderClicked() else dismissDialog()
    }

    override fun getAnalyticsName(): String = "PlaceOrderScreen"

    /**
     * The order also needs its print service here: the presenter and the sections read it.
     */
    override fun isAppDataReady(): Boolean = super.isAppDataReady() && sPrinticularOrder.printService != null

    // Binding handlers

    /**
     * The sections save their fields when a field loses focus, so Done ends the edit.
     */
    fun saveUserDetails(textView: TextView, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) textView.clearFocus()
        // Returning false leaves the editor action to its default handling after the focus is
        // cleared.
        return false
    }

    fun onFocusChange(view: View, hasFocus: Boolean) {
        // Only ids in FOCUS_FORWARDED_IDS can have a stored listener, so focus changes on any
        // other field go nowhere.
        sectionFocusListeners[view.id]?.onFocusChange(view, hasFocus)
    }

    fun checkCoupon(): Boolean {
        submitCoupon(mEtCoupon.text.toString())
        // Returning true marks the event as handled once the coupon has been sent.
        return true
    }

    fun validateAndDisplayCouponInput() {
        showCouponBottomSheet()
    }

    fun validateAndPlaceOrder() {
        // The payment section reads the card as it stands now.
        (child(TAG_PAYMENT_INFO) as? PlaceOrderNewContract.PaymentInfoView)?.updateViews(false)
        onPlaceOrderClicked()
    }

    fun removeSavedCard() {
        (child(TAG_PAYMENT_INFO) as? PlaceOrderNewContract.PaymentInfoView)?.onDeleteSavedCard()
    }

    override fun submitCoupon(coupon: String, bottomSheet: BottomSheetCoupon) {
        bottomSheet.dismiss()
        submitCoupon(coupon)
    }

    private fun submitCoupon(coupon: String) {
        GeneralUtils.hideKeyboard(this)
        // The coupon is trimmed, so " abc " is sent as "abc" and a blank entry is sent as null.
        // The dry run shows its errors.
        launch(Dispatchers.Main) { presenter.submitDryRun(coupon.trim().ifEmpty { null }, countryCode(), true) }
    }

    // PlaceOrderNewView

    override fun onPlaceOrderClicked() {
        // The presenter's placeOrder runs in a coroutine on the main thread.
        launch(Dispatchers.Main) { presenter.placeOrder() }
    }

    override fun animatePlaceOrderButton() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.button_bounce)
        animation.interpolator = MyBounceInterpolator(0.2, 20.0)
        mClPlaceOrderButton.startAnimation(animation)
    }

    override fun setSmsNotificationGone() {
        mFlReceiveSms.visibility = View.GONE
    }

    override fun setSmsNotificationVisible() {
        mFlReceiveSms.visibility = View.VISIBLE
    }

    override fun showSmsChecked(doesReceiveSms: Boolean) {
        // Setting isChecked fires the listener set in onCreate when the state changes, so the
        // presenter receives the value again.
        mSwitchReceiveSms.isChecked = doesReceiveSms
    }

    override fun showCouponBottomSheet() {
        // The sheet calls back to submitCoupon with itself, and that method dismisses the sheet
        // before sending the coupon.
        BottomSheetCoupon.newInstance().apply { submitCouponListener = this@PlaceOrderActivity }
            .show(supportFragmentManager, BottomSheetCoupon.TAG)
    }

    override fun showTermsBottomSheet() {
        try {
            // The terms link opens in an outside app. When no app can open it, an error dialog is
            // shown instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_link))))
        } catch (e: ActivityNotFoundException) {
            displayError(R.string.no_browser_installed)
        }
    }

    override fun setCouponButtonGone() {
        mFlCoupon.visibility = View.GONE
    }

    override fun setCouponButtonVisible() {
        mFlCoupon.visibility = View.VISIBLE
    }

    /**
     * The promo's coupon goes with the order only where the promo applies to its print service.
     */
    private fun applicableCoupon(): String? {
        val order = presenter.printicularOrder
        val coupon = order.couponCode
        val promo = order.promo ?: return coupon
        // The match ignores case. A promo coupon that is turned off for this print service goes
        // out as null, and any other coupon goes out unchanged.
        return if (coupon.equals(promoUtils.getPromoCoupon(promo), ignoreCase = true)
            && !promoUtils.shouldEnablePromo(this, promo, order.printService)) null else coupon
    }

    /**
     * An order placed with the promo's coupon uses the promo up: it is marked used and leaves the order.
     */
    override fun removePromoIfNeeded(coupon: String?) {
        val promo = sPrinticularOrder.promo ?: return
        // A missing or empty coupon, or one that differs from the promo's, leaves the promo on the
        // order.
        if (coupon.isNullOrEmpty() || !coupon.equals(promoUtils.getPromoCoupon(promo), ignoreCase = true)) return
        promoUtils.addCouponToSharedPreferences(this, coupon)
        promoUtils.createCouponFileLock(coupon)
        sPrinticularOrder.promo = null
    }

    override fun showTermsChecked(doesAcceptTerms: Boolean) {
        // Like the SMS switch, a real change of state here reaches the presenter again through the
        // checkbox listener.
        mCbTnc.isChecked = doesAcceptTerms
    }

    override fun showTermsUncheckedDialog() {
        MaterialDialog.Builder(this)
            .content(R.string.place_order_terms_unchecked)
            .positiveText(R.string.place_order_accept)
            .negativeText(R.string.place_order_decline)
            .onPositive { _, _ -> presenter.onTermsUncheckedDialogResult(true) }
            .onNegative { _, _ -> presenter.onTermsUncheckedDialogResult(false) }
            .show()
    }

    override fun showDialog() {
        showProgressDialog()
    }

    override fun hideDialog() {
        dismissDialog()
    }

    override fun getCountrySettings(): CountrySettings = GeneralUtils.getCurrentCountry(this)

    /**
     * An error ends the wait: the presenter shows it without hiding the progress dialog (a declined
     * card, a missing payment), and that dialog cannot be cancelled.
     */
    override fun displayError(res: Int) {
        dismissDialog()
        ErrorUtils.displayGeneralErrorDialog(this, res)
    }

    override fun displayError(errorMessage: String) {
        dismissDialog()
        ErrorUtils.displayGeneralErrorDialog(this, errorMessage)
    }

    override fun showPaymentInfoFragment() = setChildVisible(TAG_PAYMENT_INFO, true)

    override fun hidePaymentInfoFragment() = setChildVisible(TAG_PAYMENT_INFO, false)

    override fun showAddressInfoFragment() = setChildVisible(TAG_DELIVERY_INFO, true)

    override fun hideAddressInfoFragment() = setChildVisible(TAG_DELIVERY_INFO, false)

    override fun showStoreInfoFragment() = setChildVisible(TAG_STORE_INFO, true)

    override fun hideStoreInfoFragment() = setChildVisible(TAG_STORE_INFO, false)

    override fun showShippingOptionInfoFragment() = setChildVisible(TAG_SHIPPING_OPTION_INFO, true)

    override fun hideShippingOptionInfoFragment() = setChildVisible(TAG_SHIPPING_OPTION_INFO, false)

    /**
     * A new controller is made on every call with the stripe key of the order's print service.
     */
    override fun getStripePaymentController(): StripePaymentController =
        StripePaymentController(ClientPrintServiceUtils.getStripeKey(sPrinticularOrder))

    /**
     * No 3-D Secure check can run on this screen, so an enrolled card is not charged.
     */
    override fun processSimplyBluToken3DSecure(simplifyMap: SimplifyMap) {
        // The payment id is cleared, so the order keeps nothing from this card.
        PaymentInfoState.paymentId = null
        displayError(R.string.invalid_card_details)
    }

    override fun goToConfirmationActivity(order: Order) {
        val customerId = PaymentInfoState.customerId
        // The customer id is saved only when the user chose to remember the card and an id came
        // back. It is stored per print service.
        if (PaymentInfoState.rememberCard && !customerId.isNullOrBlank()) {
            presenter.saveCustomerId(userDetails(), customerId, printServiceId())
        }
        // The next order starts without this order's payment token; its totals and shipping methods
        // are reset when the screen next opens.
        PaymentInfoState.resetState()
        startActivity(Intent(this, ConfirmationActivity::class.java).putExtra(ConfirmationActivity.KEY_ORDER, order))
        // Finishing removes this screen, so going back from the confirmation does not return to a
        // placed order.
        finish()
    }

    override fun goToFirstScreen() {
        // CLEAR_TOP brings an existing add-photos screen forward and closes the screens above it,
        // and this one also finishes itself.
        startActivity(Intent(this, AddPhotosActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    override fun goToUploadActivity() {
        startActivityForResult(Intent(this, UploadActivity::class.java), REQUEST_UPLOAD)
    }

    override fun updateChildViews(showErrors: Boolean) {
        // Sections are updated in CHILD_TAGS order. A tag with no fragment, or with a fragment
        // that is not a section view, is skipped.
        children().forEach { it.updateViews(showErrors) }
    }

    override fun getCurrency(): String = presenter.currentCurrency

    override fun setChildUpdateListeners() {
        children().forEach { child ->
            child.setOrderChangingEventListener { showErrors ->
                launch(Dispatchers.Main) {
                    // The coupon is worked out again at each change, so a change of print service
                    // can drop the promo's coupon from the next dry run.
                    presenter.submitDryRun(applicableCoupon(), countryCode(), showErrors)
                }
            }
        }
    }

    /**
     * Asks Google Pay for the card. A request exists only once a dry run has priced the order.
     */
    override fun payWithGoogle() {
        val stripeKey = ClientPrintServiceUtils.getStripeKey(sPrinticularOrder)
        // Without a stripe key, or before a dry run has priced the order, there is no request.
        val request = stripeKey?.let { presenter.getGooglePayCardToken(getCurrency(), it) }
        val client = PaymentInfoState.paymentClient
        if (request == null || client == null) {
            displayError(R.string.no_payment)
            return
        }
        // Only a failure is handled here. A failure with no message shows an empty error.
        client.loadPaymentData(request).addOnFailureListener { displayError(it.localizedMessage.orEmpty()) }
    }

    // Helpers

    private fun child(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * The result is rebuilt on each call, so sections whose fragments are gone drop out.
     */
    private fun children() = CHILD_TAGS.mapNotNull { child(it) as? PlaceOrderNewContract.BaseNewPlaceOrderView }

    private fun setChildVisible(tag: String, visible: Boolean) {
        // Nothing happens when the fragment or its view is missing.
        child(tag)?.view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Territories are matched on an ISO code: the one saved for the country, else the country's own.
     */
    private fun countryCode(): String = GeneralUtils.getSavedCountryCode(this) ?: getCountrySettings().countryInfo.countryCode

    private fun userDetails(): SharedPreferences = getSharedPreferences(SharedPreferenceKeys.USER_DETAILS_KEY, Context.MODE_PRIVATE)

    /**
     * An id that is not a whole number maps to 0, so "42" gives 42 and "abc" gives 0.
     */
    private fun printServiceId(): Int = sPrinticularOrder.printService.id.toIntOrNull() ?: 0

    companion object {
        /**
         * Matched in onActivityResult to resume or end the placing of the order.
         */
        private const val REQUEST_UPLOAD = 1
        private const val TAG_DELIVERY_INFO = "delivery_info"
        private const val TAG_STORE_INFO = "store_info"
        private const val TAG_PAYMENT_INFO = "payment_info"
        private const val TAG_SHIPPING_OPTION_INFO = "shipping_option_info"
        /**
         * The order of this list sets the order in which sections are updated and given their
         * listeners. Only four of the six tags have show and hide methods.
         */
        private val CHILD_TAGS = listOf("basic_info", TAG_DELIVERY_INFO, TAG_SHIPPING_OPTION_INFO, TAG_STORE_INFO,
            "order_item_info", TAG_PAYMENT_INFO)
        /**
         * The last-name and country fields are not listed, so their focus events are not
         * forwarded.
         */
        private val FOCUS_FORWARDED_IDS = intArrayOf(R.id.et_name, R.id.et_email, R.id.et_phone, R.id.et_address,
            R.id.et_address_line_two, R.id.et_address_zip, R.id.et_address_city, R.id.et_address_state)
        /**
         * A 24-hour pattern, parsed with the device's default locale.
         */
        private const val PICKUP_ETA_FORMAT = "yyyy-MM-dd HH:mm:ss"

        /**
         * The store's pickup time as "today at 03:00 PM", "tomorrow at …" or "on <date> at …", for
         * R.string.pickup_at_eta. An ETA that does not parse is returned as it is.
         */
        @JvmStatic
        fun pickupParse(context: Context, store: Store): String {
            // A missing ETA fails to parse and comes back as an empty string.
            val eta = store.pickUpEta.orEmpty()
            val date = try {
                SimpleDateFormat(PICKUP_ETA_FORMAT).parse(eta)
            } catch (e: ParseException) {
                null
            } ?: return eta
            val locale = GeneralUtils.getCurrentLocale(context)
            // The time is written in 12-hour form in the app's locale, so 15:00 becomes "03:00
            // PM".
            val time = SimpleDateFormat("hh:mm a", locale).format(date)
            val day = DateTime(date).withTimeAtStartOfDay()
            // Both days are cut to their start in the default time zone, so only the calendar day
            // decides the wording.
            val today = DateTime().withTimeAtStartOfDay()
            return when {
                !day.isAfter(today) -> context.getString(R.string.place_order_pickup_eta, context.getString(R.string.today), time)
                // An ETA at 15:00 on the day after today gives the tomorrow wording with "03:00
                // PM". Any later day falls through to the medium date form.
                day == today.plusDays(1) -> context.getString(R.string.place_order_pickup_eta, context.getString(R.string.tomorrow), time)
                else -> context.getString(R.string.place_order_pickup_eta_date, DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date), time)
            }
        }
    }
}

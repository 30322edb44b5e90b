/*
 * Drives the payment part of checkout from the shared order. onCreateView binds the views first.
 * setPaymentMethod then turns the order's payment configuration into PaymentInfoState.paymentType,
 * the button label and one of three card states: the entry form, a masked saved card, or no form.
 * The typed card is copied into PaymentInfoState.card by updateViews, which does nothing while the
 * entry form is hidden. The last four digits and the Stripe customer id come from the
 * USER_DETAILS_KEY preferences through the presenter. Choosing another method writes it to the
 * order and recreates the activity, so this whole setup runs again.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.SimplyBluConfig
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.view.CardInputWidget
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.PaymentInfoPresenter
import com.zenvatia.printicularandroid.ui.paymentmethod.BottomSheetPaymentMethod
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils
import com.zenvatia.printicularandroid.util.SharedPreferenceKeys

/**
 * The payment section of the place-order screen. It fills PaymentInfoState from the order's payment
 * configuration and the card form; the place-order presenter reads it from there.
 */
class PaymentInfoFragment : BaseFragment(), PlaceOrderNewContract.PaymentInfoView {

    private lateinit var presenter: PlaceOrderNewContract.PaymentInfoPresenter
    private lateinit var paymentOptionButton: Button
    private lateinit var creditCardInputLayout: View
    private lateinit var cardInputWidget: CardInputWidget
    private lateinit var rememberCardLayout: View
    private lateinit var rememberCardSwitch: Switch
    private lateinit var maskedCardLayout: View
    private lateinit var maskedCardNumberTextView: TextView
    private lateinit var payWithGoogleButton: View
    override var orderChangingEventOccurredListener: ((Boolean) -> Unit)? = null

    /**
     * initView must run before setPaymentMethod, which sets the button label and the card layouts'
     * visibility; reading those lateinit views before assignment would throw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_info, container, false).also {
            initView(it)
            presenter = PaymentInfoPresenter()
            presenter.subscribe(this)
            val order = PrinticularApplication.getPrinticularOrder()
            setPaymentMethod(order.paymentConfig)
            // Google Pay hands its card to Stripe, so it is offered only beside Stripe.
            if (ClientPrintServiceUtils.isStripeEnabled(order)) initPayWithGoogle()
        }
    }

    /**
     * Subscribing again after onCreateView's call changes nothing, because
     * PaymentInfoPresenter.subscribe keeps no view.
     */
    override fun onResume() {
        super.onResume()
        presenter.subscribe(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    private fun initView(view: View) {
        paymentOptionButton = view.findViewById(R.id.btn_payment_option_content)
        creditCardInputLayout = view.findViewById(R.id.ll_credit_card_input)
        cardInputWidget = view.findViewById(R.id.card_input_widget)
        rememberCardLayout = view.findViewById(R.id.fl_remember_card)
        rememberCardSwitch = view.findViewById(R.id.switch_remember_card)
        maskedCardLayout = view.findViewById(R.id.ll_masked_card)
        maskedCardNumberTextView = view.findViewById(R.id.tv_masked_card_number)
        payWithGoogleButton = view.findViewById(R.id.pwg_button)
        // The remove-card icon is bound by the host, which hands the tap to onDeleteSavedCard.
        rememberCardSwitch.setOnCheckedChangeListener { _, _ -> toggleRememberCard() }
        paymentOptionButton.setOnClickListener { showPaymentMethods() }
        // Choosing Google Pay hides the card form. From then on updateViews returns early and
        // leaves PaymentInfoState.card as it was.
        payWithGoogleButton.setOnClickListener {
            PaymentInfoState.paymentType = PaymentInfoState.PaymentType.GOOGLE_PAY
            PaymentInfoState.useGooglePlay = true
            hideCardForm()
        }
    }

    /**
     * The place-order presenter reads the payment method once, when it is built, so another choice
     * starts the screen again with it.
     */
    private fun showPaymentMethods() {
        // The sheet is opened on the order as it stands, so it can show the current choice.
        val order = PrinticularApplication.getPrinticularOrder()
        BottomSheetPaymentMethod.newInstance(order) { config ->
            // "this" is the sheet and the order is read again, so the sheet is saved without this
            // fragment or a copy of the order.
            val order = PrinticularApplication.getPrinticularOrder()
            // The sheet is closed in every case. Choosing the method already set leaves the screen
            // as it is.
            dismiss()
            if (config != order.paymentConfig) {
                order.paymentConfig = config
                // If the fragment is detached, activity is null; the new config is still stored on
                // the order, but no recreate happens.
                activity?.recreate()
            }
        }.show(parentFragmentManager, BottomSheetPaymentMethod.TAG)
    }

    /**
     * Example: a PayInStoreConfig falls to else, so paymentType is NO_PAYMENT, useSimplyBlu is
     * false, the label is pay_in_store and the card form is hidden. A StripeConfig whose
     * displayName is "" fails takeIf, so the label falls back to pay_with_stripe. A null config
     * gives NO_PAYMENT with the no_payment label.
     */
    private fun setPaymentMethod(config: PaymentConfiguration?) {
        PaymentInfoState.useSimplyBlu = config is SimplyBluConfig
        PaymentInfoState.paymentType = when (config) {
            is StripeConfig -> PaymentInfoState.PaymentType.STRIPE
            is SimplyBluConfig -> PaymentInfoState.PaymentType.SIMPLY_BLU
            else -> PaymentInfoState.PaymentType.NO_PAYMENT
        }
        paymentOptionButton.text = when (config) {
            is StripeConfig -> config.displayName?.takeIf { it.isNotEmpty() } ?: getString(R.string.pay_with_stripe)
            is SimplyBluConfig -> config.displayName?.takeIf { it.isNotEmpty() } ?: getString(R.string.pay_with_simply_blu)
            is PayInStoreConfig -> getString(R.string.pay_in_store)
            else -> getString(R.string.no_payment)
        }
        if (PaymentInfoState.paymentType == PaymentInfoState.PaymentType.NO_PAYMENT) hideCardForm() else showCardFormAndRestoreSavedDetails()
    }

    override fun showCreditCardEntryForm() {
        creditCardInputLayout.visibility = View.VISIBLE
        maskedCardLayout.visibility = View.GONE
        // Only Stripe keeps a customer to charge again, so only Stripe can remember the card.
        rememberCardLayout.visibility = if (PaymentInfoState.useSimplyBlu) View.GONE else View.VISIBLE
    }

    /**
     * With the entry layout gone, updateViews leaves PaymentInfoState.card untouched, so the
     * stored customer is what remains to charge.
     */
    override fun showPreFilledCreditCardForm(cardLastFour: String) {
        maskedCardNumberTextView.text = getString(R.string.place_order_masked_card, cardLastFour)
        maskedCardLayout.visibility = View.VISIBLE
        creditCardInputLayout.visibility = View.GONE
        rememberCardLayout.visibility = View.GONE
    }

    override fun hideCardForm() {
        creditCardInputLayout.visibility = View.GONE
        maskedCardLayout.visibility = View.GONE
        rememberCardLayout.visibility = View.GONE
    }

    /**
     * The masked card needs three things: the config is not SimplyBlu, a non-blank customer id is
     * stored for this print service, and the last four are non-blank. Example: a customer saved
     * under print service 12 does not count for an order on service 7, because key ":7" is absent;
     * the entry form is shown instead. The last-four key has no print service id in it.
     */
    override fun showCardFormAndRestoreSavedDetails() {
        val lastFour = presenter.getLast4Digits(preferences())
        val customerId = presenter.getStripeCustomerId(preferences(), printServiceId())
        if (!PaymentInfoState.useSimplyBlu && !customerId.isNullOrBlank() && !lastFour.isNullOrBlank()) {
            showPreFilledCreditCardForm(lastFour)
        } else {
            showCreditCardEntryForm()
        }
    }

    override fun toggleRememberCard() {
        // Reads the switch itself rather than the listener's argument, so any caller gets the
        // switch's current state.
        PaymentInfoState.rememberCard = rememberCardSwitch.isChecked
    }

    override fun initPayWithGoogle() {
        // context!! needs the fragment attached, as it is inside onCreateView. The client is kept
        // in shared state so the payment step can reuse it.
        PaymentInfoState.paymentClient = Wallet.getPaymentsClient(context!!, Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .build())
        isReadyToPay()
    }

    override fun isReadyToPay() {
        val request = IsReadyToPayRequest.newBuilder()
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
            .build()
        // The check runs asynchronously. With no client, the button keeps the visibility the
        // layout gave it.
        PaymentInfoState.paymentClient?.isReadyToPay(request)?.addOnCompleteListener { task ->
            // A failed check counts as not ready.
            if (task.isSuccessful && task.result == true) showGooglePayInformation() else hideGooglePayInformation()
        }
    }

    override fun showGooglePayInformation() {
        payWithGoogleButton.visibility = View.VISIBLE
    }

    override fun hideGooglePayInformation() {
        payWithGoogleButton.visibility = View.GONE
    }

    override fun onDeleteSavedCard() {
        // The presenter removes both preference keys and clears PaymentInfoState.customerId. After
        // that, the empty entry form is the only card path left.
        presenter.deleteSavedCard(preferences(), printServiceId())
        showCreditCardEntryForm()
    }

    override fun setOrderChangingEventListener(unit: (Boolean) -> Unit) {
        orderChangingEventOccurredListener = unit
    }

    /**
     * Reads the card as it is entered now, so the presenter tokenizes the current details.
     */
    override fun updateViews(showErrors: Boolean) {
        // The form is hidden for a masked saved card, no payment or Google Pay; the card state is
        // then kept as is.
        if (creditCardInputLayout.visibility != View.VISIBLE) return
        PaymentInfoState.card = cardInputWidget.card
        val number = PaymentInfoState.card?.number
        // The digits are saved only when the switch is on and the number has at least 4
        // characters. Example: "4242424242424242" stores "4242".
        if (PaymentInfoState.rememberCard && number != null && number.length >= 4) {
            presenter.saveLast4Digits(preferences(), number.takeLast(4))
        }
    }

    /**
     * The same file the presenter's keys live in, private to the app.
     */
    private fun preferences(): SharedPreferences =
        context!!.getSharedPreferences(SharedPreferenceKeys.USER_DETAILS_KEY, Context.MODE_PRIVATE)

    /**
     * The id is a string on the order. A non-numeric or empty id becomes 0, so the customer key
     * ends in ":0". Example: "12" gives 12.
     */
    private fun printServiceId(): Int = PrinticularApplication.getPrinticularOrder().printService.id.toIntOrNull() ?: 0
}

/*
 * Declares the view and presenter contracts for the place-order screen. There is a main view and
 * presenter, a presenter plus view-holder interfaces for the price summary rows, and a view and
 * presenter pair for each section: basic info, delivery, payment, store, order items and shipping
 * options. Each presenter receives its view through subscribe and has an argument-free unsubscribe
 * to pair with it. The six section views extend BaseNewPlaceOrderView, whose Boolean listener
 * carries order changes up to the host and whose updateViews redraws the section. submitDryRun,
 * placeOrder and getNearestStore are suspend functions, so callers need a coroutine.
 */
package com.zenvatia.printicularandroid.screen.placeordernew

import android.content.SharedPreferences
import com.google.android.gms.wallet.PaymentDataRequest
import com.galvaren.paymentsdk.StripePaymentController
import com.galvaren.printicularsdk.PrinticularSDK
import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.mukesh.countrypicker.Country
import com.simplify.android.sdk.SimplifyMap
import com.stripe.android.model.Card
import com.zenvatia.printicularandroid.model.LineItemRepresentation
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.settings.CountrySettings
import com.zenvatia.printicularandroid.settings.PrintServiceSettings
import java.util.Locale

interface PlaceOrderNewContract {

    /**
     * The host screen shows or hides each section fragment, dialogs and the coupon and terms
     * controls, reports errors and moves to other activities.
     */
    interface PlaceOrderNewView {

        fun onPlaceOrderClicked()

        fun animatePlaceOrderButton()

        fun setSmsNotificationGone()

        fun setSmsNotificationVisible()

        fun showSmsChecked(doesReceiveSms: Boolean)

        fun showCouponBottomSheet()

        fun showTermsBottomSheet()

        fun setCouponButtonGone()

        fun setCouponButtonVisible()

        /**
         * coupon is nullable, so an implementation must accept null as well as a code.
         */
        fun removePromoIfNeeded(coupon: String?)

        fun showTermsChecked(doesAcceptTerms: Boolean)

        fun showTermsUncheckedDialog()

        fun showDialog()

        fun hideDialog()

        fun getCountrySettings(): CountrySettings

        /**
         * displayError is overloaded on an Int and a String, and Kotlin picks the overload from
         * the argument's static type, so a message string never goes to the Int form.
         */
        fun displayError(res: Int)

        fun displayError(errorMessage: String)

        //Fragment navigation
        fun showPaymentInfoFragment()

        fun hidePaymentInfoFragment()

        fun showAddressInfoFragment()

        fun hideAddressInfoFragment()

        fun showStoreInfoFragment()

        fun hideStoreInfoFragment()

        fun showShippingOptionInfoFragment()

        fun hideShippingOptionInfoFragment()

        //Stripe
        fun getStripePaymentController(): StripePaymentController
        fun processSimplyBluToken3DSecure(simplifyMap: SimplifyMap)

        //Activity navigation
        fun goToConfirmationActivity(order: Order)

        fun goToFirstScreen()

        fun goToUploadActivity()

        //Util

        fun updateChildViews(showErrors: Boolean = false)

        fun getCurrency(): String

        fun setChildUpdateListeners()

        fun payWithGoogle()
    }

    /**
     * Implementations must supply the five properties below, and the suspend members must be
     * called from a coroutine.
     */
    interface Presenter {

        fun subscribe(view: PlaceOrderNewView)

        fun unsubscribe()

        /**
         * coupon may be null, and updateViewOnError is a separate flag passed with every dry run.
         */
        suspend fun submitDryRun(coupon: String?, countryCode: String, updateViewOnError: Boolean)

        fun getSavedUserDetails(sharedPreferences: SharedPreferences, printServiceId: Int)

        fun saveCustomerId(sharedPreferences: SharedPreferences, customerId: String, printServiceId: Int)

        fun onSmsCheckChanged(isChecked: Boolean)

        fun onTermsCheckChanged(isChecked: Boolean)

        fun onTermsUncheckedDialogResult(doesAccept: Boolean)

        fun onViewReady()

        suspend fun placeOrder()

        /**
         * Declared as var in the interface, so each implementation must provide both a getter and
         * a setter, or a mutable backing field.
         */
        var sdk: PrinticularSDK

        /**
         * null is a separate value from 0.0, and null may be set, so callers have to
         * handle both.
         */
        var freight: Double?

        var isShippingOptionsAvailable: Boolean

        var currentCurrency: String

        var printicularOrder: PrinticularOrder

        /**
         * card is nullable here and in getSimplyBluCardToken, so both must handle a missing card.
         */
        fun getStripeCardToken(card: Card?)

        fun getSimplyBluCardToken(card: Card?)

        /**
         * The result is nullable, so callers check it before use.
         */
        fun getGooglePayCardToken(currency: String, stripeKey: String): PaymentDataRequest?

    }

    interface LineItemViewHolder {

        fun bindView(quantity: Int, productName: String, subTotal: Double)

        fun setQuantity(quantity: Int)

        fun setProductName(productName: String)

        fun setSubTotal(subTotal: Double)

    }

    interface SubTotalViewHolder{

        fun setSubTotal(subTotal: Double)

        fun setNoSubTotalDefault()

    }

    interface TotalViewHolder {

        fun setTotal(total: Double)

        fun setCountry(currencyName: String, isInclusive: Boolean, taxName: String)

        /**
         * TaxViewHolder and FreightViewHolder also declare setNoFreightDefault with the same
         * signature, so one class implementing several of these satisfies all three with a single
         * override.
         */
        fun setNoFreightDefault()

    }

    /**
     * The freight row has three setters for its amount: a value, setFreightDefault and
     * setNoFreightDefault, plus a separate setter for the shipping method text.
     */
    interface FreightViewHolder {

        fun setFreight(freight: Double)

        fun setFreightDefault()

        fun setNoFreightDefault()

        fun setShippingMethodText(printServiceShippingMethod: PrintServiceShippingMethod)

    }

    interface CouponViewHolder {

        fun setDiscount(discount: Double)
    }

    interface TaxViewHolder {

        fun setTax(tax: Double)

        fun setTaxName(taxName: String)

        fun setNoFreightDefault()
    }

    /**
     * The six bindToView overloads are resolved at compile time from the holder's declared type;
     * passing an object typed as more than one holder interface makes the call ambiguous, and it
     * will not compile.
     */
    interface LineItemListPresenter {

        fun setOrderValue(order: Order)

        /**
         * store may be null and the returned price may be null, so callers handle a missing price.
         */
        fun getProductPrice(product: Product, store: Store?): Double?

        fun shouldShowSubtotal(): Boolean

        fun hasDiscount(): Boolean

        fun isDelivery(): Boolean

        fun itemCount(lineItemRepresentationList: List<LineItemRepresentation>): Int

        fun showOnlyFinalPriceCharacteristics(): Boolean

        fun setPrintServiceShippingMethod(printServiceShippingMethod: PrintServiceShippingMethod?,
                                          numberOfShippingMethods: Int)

        fun bindToView(view: CouponViewHolder)

        fun bindToView(view: SubTotalViewHolder)

        fun bindToView(view: TaxViewHolder)

        fun bindToView(view: FreightViewHolder)

        fun bindToView(view: TotalViewHolder)

        /**
         * Unlike the other overloads, this one also needs the row's LineItemRepresentation,
         * because a list holds many line items.
         */
        fun bindToView(view: LineItemViewHolder, lineItemRepresentation: LineItemRepresentation)

    }

    /**
     * Each field has a show and hide error pair that matches a validate method in
     * BasicInfoPresenter.
     */
    interface BasicInfoView: BaseNewPlaceOrderView {

        fun restoreUserInformation()

        fun showUserNameError()

        fun hideUserNameError()

        fun showEmailError()

        fun hideEmailError()

        fun showPhoneError()

        fun hidePhoneError()

    }

    interface BasicInfoPresenter {

        fun subscribe(view: BasicInfoView)

        fun unsubscribe()

        fun saveUserDetails(preferences: SharedPreferences, name: String, email: String, phone: String)

        fun formatPhoneNumber(phoneNumber: String, countryCode: String): String

        /**
         * Each validator takes shouldDisplayError, so a check can run with or without showing its
         * error on the view; validatePhone also needs printServiceId and isoCode.
         */
        fun validateUserName(name: String, shouldDisplayError: Boolean)

        fun validateEmail(email: String, shouldDisplayError: Boolean)

        fun validatePhone(phone: String, printServiceId: Int, isoCode: String, shouldDisplayError: Boolean)

    }

    /**
     * Has a show and hide error pair for each of the six address fields, matching the six
     * validators of DeliveryInfoPresenter.
     */
    interface DeliveryInfoView: BaseNewPlaceOrderView {

        fun restoreUserInformation()

        fun showAddressLineOneError()

        fun hideAddressLineOneError()

        fun showAddressLineTwoError()

        fun hideAddressLineTwoError()

        fun showZipCodeError()

        fun hideZipCodeError()

        fun showStateError()

        fun hideStateError()

        fun showCityError()

        fun hideCityError()

        fun showCountryError()

        fun hideCountryError()

        fun setupCountrySelector()

        fun setupStateSelector()

    }

    interface DeliveryInfoPresenter {

        fun subscribe(view: DeliveryInfoView)

        fun unsubscribe()

        /**
         * Takes five address strings; the country has no parameter here.
         */
        fun saveUserDetails(preferences: SharedPreferences, addressLineOne: String, addressLineTwo: String,
                                   addressZipCode: String, addressCity: String, addressState: String)

        fun getSubCountries(countries: List<Country>, currentCountry: CountrySettings): List<Country>

        fun validateAddressLineOne(addressLineOne: String, shouldDisplayError: Boolean)

        fun validateAddressLineTwo(addressLineTwo: String, shouldDisplayError: Boolean)

        fun validateZipCode(zipCode: String, shouldDisplayError: Boolean)

        fun validateState(state: String, shouldDisplayError: Boolean)

        fun validateCity(addressCity: String, shouldDisplayError: Boolean)

        fun validateCountry(country: String, shouldDisplayError: Boolean)

    }

    /**
     * Covers card entry, a pre-filled card showing only its last four digits, and the Google Pay
     * controls.
     */
    interface PaymentInfoView: BaseNewPlaceOrderView {

        fun showCreditCardEntryForm()

        fun showPreFilledCreditCardForm(cardLastFour: String)

        fun hideCardForm()

        fun showCardFormAndRestoreSavedDetails()

        fun toggleRememberCard()

        fun initPayWithGoogle()

        fun isReadyToPay()

        fun showGooglePayInformation()

        fun hideGooglePayInformation()

        fun onDeleteSavedCard()

    }

    interface PaymentInfoPresenter {

        fun subscribe(view: PaymentInfoView)

        fun unsubscribe()

        fun deleteSavedCard(preferences: SharedPreferences, printServiceId: Int)

        fun saveLast4Digits(preferences: SharedPreferences, last4Digits: String)

        /**
         * This getter and getStripeCustomerId return nullable strings, so a missing saved value
         * comes back as null and must be checked.
         */
        fun getLast4Digits(preferences: SharedPreferences): String?

        fun getStripeCustomerId(preferences: SharedPreferences, printServiceId: Int): String?

    }

    /**
     * Pickup text has three forms (today, tomorrow or a given date), each with a time, and the
     * store flag is either nearest or favourite.
     */
    interface StoreInfoView: BaseNewPlaceOrderView {

        fun showNoSelectedStoreView()

        fun showSelectedStoreView()

        fun setPickUpStringAsToday(time: String)

        fun setPickUpStringAsTomorrow(time: String)

        fun setPickUpStringAsDefault(date: String, time: String)

        fun setFlagAsNearest()

        fun setFlagAsFavourite()

        fun requestPermissionForClosestStore()

        fun findNearestStore()

        fun restoreSelectedStore()

        fun updateMapView()

        fun showStoreLoadingView()

        fun setSelectedStoreDetails()

    }

    interface StoreInfoPresenter {

        fun subscribe(view: StoreInfoView)

        fun unsubscribe()

        suspend fun getNearestStore(latitude: Double, longitude: Double, searchingNearest: Boolean)

        fun parsePickupInformation(pickupStore: Store, locale: Locale)

        var sdk: PrinticularSDK

        var printServiceSettings: PrintServiceSettings

        var printicularOrder: PrinticularOrder

    }

    interface OrderItemInfoView: BaseNewPlaceOrderView {

        fun setOrderInformation(order: Order, printServiceShippingMethod: PrintServiceShippingMethod?)

        fun initLineItemAdapter()

        fun notifyLineItemsChange()

        fun adjustCopiesMultiplier(multiplier: Int)

        fun setShowMoreCopiesVisible()

        fun setShowMoreCopiesGone()

        fun updateActivity()

    }

    /**
     * addMoreCopies and subtractCopies take no amount, so the step size is left to the
     * implementation.
     */
    interface OrderItemInfoPresenter {

        fun subscribe(view: OrderItemInfoView)

        fun unsubscribe()

        fun addMoreCopies()

        fun subtractCopies()

    }

    interface ShippingOptionInfoView: BaseNewPlaceOrderView {

        fun restoreUserInformation()

        fun setOrderInformation(order: Order, printServiceShippingMethod: PrintServiceShippingMethod?)

        fun showShippingOptionsPlaceholder()

        fun hideShippingOptionsPlaceholder()

        fun showShippingOptionsRecyclerView()

        fun hideShippingOptionsRecyclerView()

        fun initLineItemAdapter()

        fun updateShippingOptionDisplay()

    }

    interface ShippingOptionPresenter {

        fun subscribe(view: ShippingOptionInfoView)

        fun unsubscribe()

    }

    /**
     * The listener can be set through setOrderChangingEventListener or by assigning the property
     * below; the setter takes a non-null function, while the property is nullable.
     */
    interface BaseNewPlaceOrderView {

        fun setOrderChangingEventListener(listener: ((Boolean) -> Unit))

        /**
         * Null until the host sets a listener, so implementations call it with ?.invoke.
         */
        var orderChangingEventOccurredListener: ((Boolean) -> Unit)?

        fun updateViews(showErrors: Boolean)

    }

    /**
     * Unlike the section views, this one does not extend BaseNewPlaceOrderView and has no listener
     * or updateViews.
     */
    interface ShippingMethodView {

        fun setSelected(selected: Boolean)

        fun setShippingModelDetails(printServiceShippingMethod: PrintServiceShippingMethod)

    }

}

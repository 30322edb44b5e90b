/*
 * Drives the order-placement screen: it chooses which form sections the view shows, checks the
 * entered contact, address and store data, prices the order with a dry run, collects a payment
 * token and then posts the order. Form input and payment data live in shared state objects
 * (BasicInfoState, DeliveryInfoState, StoreInfoState, PaymentInfoState, OrderInfoState,
 * ShippingOptionInfoState), which this presenter reads and writes. submitDryRun must succeed
 * before placeOrder can work for a delivery order, because it sets freight and the order total.
 * placeOrder then runs validation, photo cleanup, decidePaymentMethod, checkIfImageReady and
 * finally submitOrder, with card tokenizing callbacks coming back on the main thread.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import android.content.SharedPreferences
import com.google.android.gms.wallet.CardRequirements
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.WalletConstants
import com.galvaren.paymentsdk.SimplyBluPaymentController
import com.galvaren.printicularsdk.PrinticularSDK
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.Address
import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.Payment
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.galvaren.printicularsdk.model.jsonapi.Territory
import com.galvaren.printicularsdk.model.jsonapi.orderpayment.PayInStorePayment
import com.galvaren.printicularsdk.model.jsonapi.orderpayment.SimplyBluPayment
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig
import com.stripe.android.model.Card
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.BasicInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.DeliveryInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.ShippingOptionInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.StoreInfoState
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.OrderUtils
import com.zenvatia.printicularandroid.util.StateUtil
import com.zenvatia.printicularandroid.util.UploadUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * isDelivery and isPrePay are computed once from the order passed in here, so replacing
 * printicularOrder later does not change which branches run.
 */
class PlaceOrderPresenter(
	override var printicularOrder: PrinticularOrder,
	override var currentCurrency: String,
	override var sdk: PrinticularSDK,
	override var isShippingOptionsAvailable: Boolean = false,
	var tracker: AnalyticsTracker? = null,
	var screenName: String
) : PlaceOrderNewContract.Presenter {
	
	/**
	 * Set by subscribe and cleared by unsubscribe; every UI call goes through ?. so callbacks that
	 * finish after unsubscribe update nothing.
	 */
	var view: PlaceOrderNewContract.PlaceOrderNewView? = null
	
	/**
	 * Filled from freightTotal by each successful dry run; stays null until one succeeds, which
	 * blocks placeOrder for delivery orders.
	 */
	override var freight: Double? = null
	
	private val isDelivery: Boolean
	private val isPrePay: Boolean
	
	init {
		isDelivery = printicularOrder.printService.isDelivery
		// A null paymentConfig also counts as prepay, since only a PayInStoreConfig makes this
		// false.
		isPrePay = printicularOrder.paymentConfig !is PayInStoreConfig
	}
	
	override fun subscribe(view: PlaceOrderNewContract.PlaceOrderNewView) {
		this.view = view
	}
	
	override fun unsubscribe() {
		this.view = null
	}
	
	override fun onViewReady() {
		if (isDelivery) {
			view?.hideStoreInfoFragment()
			view?.showAddressInfoFragment()
			
			if (isShippingOptionsAvailable) {
				view?.showShippingOptionInfoFragment()
			} else {
				view?.hideShippingOptionInfoFragment()
			}
		} else {
			view?.hideAddressInfoFragment()
			view?.hideShippingOptionInfoFragment()
			view?.showStoreInfoFragment()
		}
		
		if (isPrePay) {
			view?.showPaymentInfoFragment()
		} else {
			// PaymentInfoState is shared state that can still hold a type or token from earlier
			// input, so pay-in-store orders clear it here.
			PaymentInfoState.paymentType = PaymentInfoState.PaymentType.NO_PAYMENT
			PaymentInfoState.paymentId = null
			view?.hidePaymentInfoFragment()
		}
		
		view?.apply {
			showTermsChecked(printicularOrder.doesAcceptTerms())
			showSmsChecked(printicularOrder.doesReceiveSms())
		}
	}
	
	override suspend fun placeOrder() {
		val acceptTerms = printicularOrder.doesAcceptTerms()
		if (!acceptTerms) {
			view?.showTermsUncheckedDialog()
			return
		}
		
		// Both validators run before their results are combined, so address and store errors can
		// appear in the same pass.
		val hasValidAddress = setValidAddressOrError(true)
		val hasValidStore = setValidStoreOrError(true)
		
		if (hasValidAddress && hasValidStore) {
			view?.showDialog()
			
			if (isDelivery) {
				// Delivery orders need a freight value from a successful dry run; null or negative
				// means pricing did not complete.
				if (freight == null || freight!! < 0) {
					view?.hideDialog()
					view?.displayError(R.string.error_cant_get_freight)
					return
				}
			}
			
			// Drop the order items whose photos are no longer valid
			val shouldGoToFirstScreen = removeInvalidPhotos()
			
			// If only some photos were invalid, the order continues with the remaining items.
			if (shouldGoToFirstScreen && printicularOrder.orderItems.size <= 0) {
				// Every photo was invalid, so send the user back to the first screen
				view?.hideDialog()
				view?.displayError(R.string.error_all_photo_invalid)
				view?.goToFirstScreen()
				return
			}
			
			if (doesRequirePayment()) {
				decidePaymentMethod()
			} else {
				PaymentInfoState.paymentId = null
				checkIfImageReady()
			}
		}
	}
	
	private fun checkIfImageReady() {
		val isImageReady = UploadUtils.isImageReady(printicularOrder)
		
		if (isImageReady) {
			submitOrder()
		} else {
			view?.goToUploadActivity()
		}
	}
	
	private fun doesRequirePayment(): Boolean {
		// A null total still counts as needing payment, because null is not equal to 0.0. A
		// pay-in-store pickup order never needs payment, whatever its total.
		return (isDelivery || isPrePay) && getOrderTotal() != 0.0
	}
	
	private fun decidePaymentMethod() {
		when {
			// An existing token skips tokenizing and goes straight to the image check; a failed
			// postOrder clears it, so the next attempt tokenizes again.
			PaymentInfoState.paymentId.isNullOrBlank() -> {
				when (PaymentInfoState.paymentType) {
					PaymentInfoState.PaymentType.NO_PAYMENT -> {
						view?.displayError(R.string.no_payment)
						return
					}
					
					PaymentInfoState.PaymentType.STRIPE -> {
						when {
							// A saved customer id needs no card token: submitOrder attaches it as
							// stripeCustomerId when paymentId is blank.
							PaymentInfoState.customerId.isNullOrBlank().not() -> {
								checkIfImageReady()
							}
							PaymentInfoState.card != null -> {
								getStripeCardToken(PaymentInfoState.card!!)
							}
							else -> {
								view?.displayError(R.string.invalid_card_details)
								return
							}
						}
					}
					
					PaymentInfoState.PaymentType.SIMPLY_BLU -> {
						getSimplyBluCardToken(PaymentInfoState.card)
					}
					
					PaymentInfoState.PaymentType.GOOGLE_PAY -> {
						view?.payWithGoogle()
					}
					
					else -> {}
				}
			}
			else -> checkIfImageReady()
		}
	}
	
	override fun getSavedUserDetails(sharedPreferences: SharedPreferences, printServiceId: Int) {
		// Keyed per print service, so a customer saved under one print service id is not read for
		// another.
		PaymentInfoState.customerId = sharedPreferences.getString("StripeCustomerId:" + printServiceId, null)
	}
	
	override fun saveCustomerId(sharedPreferences: SharedPreferences, customerId: String, printServiceId: Int) {
		sharedPreferences
			.edit()
			.putString("StripeCustomerId:" + printServiceId, customerId)
			.apply()
	}
	
	override suspend fun submitDryRun(coupon: String?, countryCode: String, updateViewOnError: Boolean) {
		val hasValidAddress = setValidAddressOrError(updateViewOnError)
		val hasValidStore = setValidStoreOrError(updateViewOnError)
		
		if (hasValidAddress && hasValidStore) {
			if (isDelivery) {
				// A dry run is posted once for every territory whose code matches countryCode,
				// ignoring case. A code that matches none sends no dry run.
				sdk.getTerritories(object : PrinticularCallback<Array<Territory>> {
					override fun onSuccess(territories: Array<Territory>?) {
						
						if (territories != null) {
							
							for (territory in territories) {
								
								if (territory.countryCode.equals(countryCode, ignoreCase = true)) {
									// A territory id that is not numeric is stored as 0; for
									// example "12" gives 12 and "ab" gives 0.
									printicularOrder.address.territoryId = territory.id.toIntOrNull() ?: 0
									// Built after territoryId is set, so the dry run is priced for
									// the matched territory.
									val orderInstance = printicularOrder.getOrderInstance(currentCurrency, false, true)
									
									postDryRun(coupon, orderInstance, true)
								}
								
							}
							
						}
						
					}
					
					override fun onFailure(error: PrinticularSdkError?) {
						
						if (updateViewOnError) {
							view?.updateChildViews(updateViewOnError)
							view?.displayError(error?.localizedMessage.orEmpty())
						}
						
						tracker?.apply { logError("dry_run", "$screenName: ${error?.code}, ${error?.msg}") }
						
					}
					
				})
			} else {
				
				val orderInstance = printicularOrder.getOrderInstance(currentCurrency, false, true)
				postDryRun(coupon, orderInstance, updateViewOnError)
				
			}
		}
	}
	
	override fun getStripeCardToken(card: Card?) {
		// Tokenizing runs on the io scheduler and the result comes back on the main thread;
		// success sets paymentId and continues to the image check.
		view?.getStripePaymentController()?.getCardToken(card?.number.toString(), card?.expMonth.toString(), card?.expYear.toString(), card?.cvc.toString())
			?.subscribeOn(Schedulers.io())
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe(
				{
					PaymentInfoState.paymentId = it
					PaymentInfoState.errorMessage = null
					checkIfImageReady()
				},
				{
					PaymentInfoState.errorMessage = it.localizedMessage
					PaymentInfoState.paymentId = null
					view?.displayError(PaymentInfoState.errorMessage.toString())
				}
			)
	}
	
	override fun getSimplyBluCardToken(card: Card?) {
		// The key comes from the application-level order rather than the printicularOrder field.
		val simplyBluKey = ClientPrintServiceUtils.getSimplyBluKey(PrinticularApplication.getPrinticularOrder())
		val controller = SimplyBluPaymentController(simplyBluKey)
		
		val currency: String = view?.getCurrency().toString()
		
		// A missing total is sent as 0.0 to the 3-D Secure token request.
		val amount: Double = getOrderTotal() ?: 0.0
		
		if (PaymentInfoState.use3DSecure) {
			val cardNumber = card?.number.toString()
			val expMonth = card?.expMonth.toString()
			val expYear = card?.expYear.toString()
			val cvv = card?.cvc.toString()
			val postalCode = card?.addressZip.toString()
			val appName = GeneralUtils.getPrinticularClientName()
			controller.getCardToken(cardNumber, expMonth, expYear, cvv, postalCode, amount, currency, appName)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{ data ->
						PaymentInfoState.errorMessage = null
						
						val id = data["id"].toString()
						when {
							// An enrolled card keeps its token but is first handed to the view for
							// the 3-D Secure step; otherwise the token is set and the view's
							// place-order action runs again, where the non-blank paymentId sends
							// decidePaymentMethod straight to checkIfImageReady.
							data.containsKey("card.secure3DData.isEnrolled") && data["card.secure3DData.isEnrolled"] as Boolean -> {
								PaymentInfoState.paymentId = id
								view?.processSimplyBluToken3DSecure(data)
							}
							else -> {
								PaymentInfoState.paymentId = id
								view?.onPlaceOrderClicked()
							}
						}
						
					},
					{
						PaymentInfoState.errorMessage = it.localizedMessage
						PaymentInfoState.paymentId = null
						view?.displayError(PaymentInfoState.errorMessage.toString())
					}
				)
		} else {
			controller.getCardToken(card?.number.toString(), card?.expMonth.toString(), card?.expYear.toString(), card?.cvc.toString(), card?.addressZip.toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{
						PaymentInfoState.errorMessage = null
						
						PaymentInfoState.paymentId = it
						// After a plain token is issued, the 3-D Secure flag is turned off in the
						// shared state.
						PaymentInfoState.use3DSecure = false
						
						view?.onPlaceOrderClicked()
					},
					{
						PaymentInfoState.errorMessage = it.localizedMessage
						PaymentInfoState.paymentId = null
						
						view?.displayError(PaymentInfoState.errorMessage.toString())
					}
				)
		}
	}
	
	override fun getGooglePayCardToken(currency: String, stripeKey: String): PaymentDataRequest? {
		// Built only when a dry run has stored an order with a total; without one, the method
		// returns null and no request is made.
		val transactionInfo = OrderInfoState.order?.total?.let {
			TransactionInfo.newBuilder()
				.setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
				.setTotalPrice(it.toString())
				.setCurrencyCode(currency)
				.build()
		}
		
		return transactionInfo?.let {
			PaymentDataRequest.newBuilder()
				.setTransactionInfo(it)
				.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
				.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
				.setShippingAddressRequired(false)
				.setCardRequirements(
					CardRequirements.newBuilder()
						.addAllowedCardNetworks(
							listOf(
								WalletConstants.CARD_NETWORK_AMEX,
								WalletConstants.CARD_NETWORK_DISCOVER,
								WalletConstants.CARD_NETWORK_VISA,
								WalletConstants.CARD_NETWORK_MASTERCARD
							)
						).build()
				)
				
				.setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
					.setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
					.addParameter("gateway", "stripe")
					.addParameter("stripe:publishableKey", stripeKey)
					.addParameter("stripe:version", "13.2.0")
					.build())
				.build()
		}
	}
	
	/**
	 * Stores the priced result in shared state: coupon code, order, shipping methods and freight,
	 * which placeOrder and getOrderTotal read later.
	 */
	private fun postDryRun(coupon: String?, orderInstance: Order, updateViewOnError: Boolean) {
		sdk.postOrderDryRun(orderInstance, coupon, false, true, object : PrinticularCallback<Order> {
			override fun onSuccess(order: Order?) {
				
				printicularOrder.couponCode = order?.couponCode
				OrderInfoState.order = order
				
				// Highest sortOrder first; for example sortOrder values 1, 3, 2 become 3, 2, 1, so
				// the default pick at index 0 has sortOrder 3.
				ShippingOptionInfoState.availableShippingMethods = order?.shippingMethods?.sortedByDescending { it.sortOrder }
				if ((order?.shippingMethods?.size ?: 0) > 0) {
					
					// contains compares the old selection with the new list; when it is found,
					// find by id replaces it with the instance from the latest reply.
					val isAvailable: Boolean = ShippingOptionInfoState.selectedShippingMethod != null && ShippingOptionInfoState.availableShippingMethods?.contains(ShippingOptionInfoState.selectedShippingMethod!!) == true
					if (isAvailable) {
						ShippingOptionInfoState.selectedShippingMethod = ShippingOptionInfoState.availableShippingMethods?.find { it.id == ShippingOptionInfoState.selectedShippingMethod?.id.orEmpty() }
					} else {
						ShippingOptionInfoState.selectedShippingMethod = ShippingOptionInfoState.availableShippingMethods?.get(0)
					}
					printicularOrder.apply {
						shippingMethod = ShippingOptionInfoState.selectedShippingMethod
						availableShippingMethods = order?.shippingMethods
					}
					
				} else {
					printicularOrder.apply {
						availableShippingMethods = null
						shippingMethod = null
					}
				}
				
				freight = order?.freightTotal
				
				view?.hideDialog()
				view?.updateChildViews(true)
				
				if (isShippingOptionsAvailable) {
					// The shipping section is shown only when there is a real choice, meaning more
					// than one method.
					if ((ShippingOptionInfoState.availableShippingMethods?.size ?: 0) > 1) view?.showShippingOptionInfoFragment() else view?.hideShippingOptionInfoFragment()
				} else {
					view?.hideShippingOptionInfoFragment()
				}
				
			}
			
			override fun onFailure(error: PrinticularSdkError?) {
				// updateChildViews gets updateViewOnError here, so silent dry runs refresh the
				// child views without marking errors.
				view?.updateChildViews(updateViewOnError)
				if (updateViewOnError) {
					view?.displayError(error?.localizedMessage.orEmpty())
				}
				tracker?.apply { logError("dry_run", "$screenName: ${error?.code}, ${error?.msg}") }
			}
		})
	}
	
	/**
	 * @param showErrors whether we're displaying validity errors
	 * @return if address is valid
	 */
	private fun setValidAddressOrError(showErrors: Boolean): Boolean {
		// Name, email and phone are required for every order type; the phone is reduced to digits
		// before it is checked.
		val address = Address().apply {
			name = BasicInfoState.name
			email = BasicInfoState.email
			phone = formatPhoneNumber(BasicInfoState.phone.orEmpty())
		}
		
		if (isDelivery) {
			address.apply {
				line1 = DeliveryInfoState.addressLineOne
				line2 = DeliveryInfoState.addressLineTwo
				postcode = DeliveryInfoState.addressZipCode
				city = DeliveryInfoState.addressCity
				// Uses the state code when StateUtil knows the name and the raw text otherwise.
				state = StateUtil.getStateCode(DeliveryInfoState.addressState.orEmpty()) ?: DeliveryInfoState.addressState
			}
		}
		
		return if (address.name.isNullOrBlank() || address.email.isNullOrBlank() || address.phone.isNullOrBlank()
			|| (isDelivery && (address.line1.isNullOrBlank() || address.postcode.isNullOrBlank() || address.city.isNullOrBlank() || address.state.isNullOrBlank()))
		) {
			view?.updateChildViews(showErrors)
			false
		} else {
			
			// Keep the territory already set on the order's address
			if (isDelivery) {
				address.apply {
					// The new Address would otherwise drop the territoryId that submitDryRun set
					// from the matching country code.
					if (printicularOrder.address?.territoryId != null) {
						territoryId = printicularOrder.address.territoryId
					}
				}
			}
			
			// Only a valid address replaces the order's address; an invalid one leaves the
			// previous address in place.
			printicularOrder.address = address
			
			true
		}
	}
	
	/**
	 * @param showErrors whether we're displaying validity errors
	 * @return if store is valid
	 */
	private fun setValidStoreOrError(showErrors: Boolean): Boolean {
		// Delivery orders need no store. Pickup needs a store with a non-blank name and isActive
		// true; a null isActive fails.
		if (isDelivery) return true
		
		val store: Store? = StoreInfoState.store
		if (store?.name.isNullOrBlank() || store?.isActive != true) {
			if (showErrors) view?.displayError(R.string.error_store_not_valid)
			return false
		}
		return true
	}
	
	/**
	 * Removes invalid photos in place through the iterator, which avoids a concurrent modification
	 * error, and returns true if anything was removed.
	 */
	private fun removeInvalidPhotos(): Boolean {
		var shouldGoToFirstScreen = false
		
		val iterator = printicularOrder.orderItems.iterator()
		
		while (iterator.hasNext()) {
			val orderItem = iterator.next()
			val photo: Photo = orderItem.photo
			
			if (photo.isValid.not()) {
				iterator.remove()
				shouldGoToFirstScreen = true
			}
		}
		
		return shouldGoToFirstScreen
	}
	
	private fun formatPhoneNumber(phoneNumber: String): String {
		// Keeps only digits, for example "+44 (0) 20-7" becomes "440207"; input with no digits
		// becomes empty and then fails validation.
		return "[^1234567890]".toRegex().replace(phoneNumber, "")
	}
	
	private fun submitOrder() {
		// Unlike the dry run, this builds the order with its second flag true.
		val orderInstance: Order = printicularOrder.getOrderInstance(currentCurrency, true, true)
		
		// A token takes priority. Without a token, a saved Stripe customer is used, but only for a
		// prepaid order not on SimplyBlu. Otherwise the order carries no payment data.
		val paymentToken = PaymentInfoState.paymentId
		if (!paymentToken.isNullOrBlank()) {
			
			val payment = Payment()
			// For prepay, a SimplyBlu token goes inside payment.simplyBluPayment and any other
			// token goes in stripeToken; rememberCard also sets stripeCreateCustomer on either
			// path.
			if (isPrePay) {
				if (PaymentInfoState.useSimplyBlu) {
					val simplyBluPayment = SimplyBluPayment()
					simplyBluPayment.token = paymentToken
					payment.simplyBluPayment = simplyBluPayment
					orderInstance.payment = payment
				} else {
					orderInstance.stripeToken = paymentToken
				}
				
				if (PaymentInfoState.rememberCard) {
					orderInstance.stripeCreateCustomer = true
				}
			} else {
				// A pay-in-store order with a token sends only a pay-in-store opt-in, and the
				// token value itself is not attached.
				val payInStorePayment = PayInStorePayment()
				payInStorePayment.optIn = true
				payment.payInStorePayment = payInStorePayment
				orderInstance.payment = payment
			}
		} else if (isPrePay && !PaymentInfoState.useSimplyBlu && !PaymentInfoState.customerId.isNullOrBlank()) {
			orderInstance.stripeCustomerId = PaymentInfoState.customerId
		}
		
		sdk.postOrder(orderInstance, printicularOrder.couponCode, true, object : PrinticularCallback<Order> {
			override fun onSuccess(order: Order?) {
				view?.updateChildViews(false)
				view?.hideDialog()
				
				if (order != null) {
					tracker?.logPurchase(printicularOrder, order, view?.getCountrySettings())
					
					// Replaces the shared customer id with whatever the server returns, including
					// null; persisting it is left to saveCustomerId.
					PaymentInfoState.customerId = order.stripeCustomerId
					view?.goToConfirmationActivity(order)
				} else view?.displayError(R.string.error_general)
				
				view?.removePromoIfNeeded(order?.couponCode)
			}
			
			override fun onFailure(error: PrinticularSdkError?) {
				// Clearing the token makes the next placeOrder ask for a new one instead of
				// reusing it.
				PaymentInfoState.paymentId = null
				view?.hideDialog()
				
				view?.displayError(error?.message.orEmpty())
			}
		})
	}
	
	/**
	 * Delivery totals come from the last dry run; other totals come from the view's country
	 * settings and the application-level order. The result is null without a dry run or without a
	 * view.
	 */
	private fun getOrderTotal(): Double? {
		return if (isDelivery) {
			OrderInfoState.order?.total
		} else {
			view?.getCountrySettings()?.let {
				OrderUtils.getTotal(it, PrinticularApplication.getPrinticularOrder())
			}
		}
	}
	
	override fun onTermsCheckChanged(isChecked: Boolean) {
		printicularOrder.setAcceptTerms(isChecked)
	}
	
	/**
	 * On acceptance, the terms are set and the view's place-order action runs again, now passing
	 * the terms check.
	 */
	override fun onTermsUncheckedDialogResult(doesAccept: Boolean) {
		when (doesAccept) {
			true -> {
				printicularOrder.setAcceptTerms(true)
				view?.showTermsChecked(printicularOrder.doesAcceptTerms())
				view?.onPlaceOrderClicked()
			}
			else -> view?.displayError(R.string.error_terms_n_privacy)
		}
	}
	
	override fun onSmsCheckChanged(isChecked: Boolean) {
		printicularOrder.setReceiveSms(isChecked)
	}
}

package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import android.content.SharedPreferences
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState
import com.zenvatia.printicularandroid.util.SharedPreferenceKeys

/**
 * Reads and clears the saved card. The customer id key is the one PlaceOrderPresenter writes
 * ("StripeCustomerId:<print service id>"); the last four digits use the key the settings screen
 * clears.
 */
class PaymentInfoPresenter : PlaceOrderNewContract.PaymentInfoPresenter {

    /**
     * Each call answers the view directly, so the view is not kept.
     */
    override fun subscribe(view: PlaceOrderNewContract.PaymentInfoView) {
    }

    override fun unsubscribe() {
    }

    override fun deleteSavedCard(preferences: SharedPreferences, printServiceId: Int) {
        preferences.edit()
            .remove(customerIdKey(printServiceId))
            .remove(SharedPreferenceKeys.LAST_4_DIGITS)
            .apply()
        // The saved customer would otherwise still be charged, since it takes precedence over a card.
        PaymentInfoState.customerId = null
    }

    override fun saveLast4Digits(preferences: SharedPreferences, last4Digits: String) {
        preferences.edit().putString(SharedPreferenceKeys.LAST_4_DIGITS, last4Digits).apply()
    }

    override fun getLast4Digits(preferences: SharedPreferences): String? =
        preferences.getString(SharedPreferenceKeys.LAST_4_DIGITS, null)

    override fun getStripeCustomerId(preferences: SharedPreferences, printServiceId: Int): String? =
        preferences.getString(customerIdKey(printServiceId), null)

    private fun customerIdKey(printServiceId: Int) = SharedPreferenceKeys.STRIPE_CUSTOMER_ID + ":" + printServiceId
}

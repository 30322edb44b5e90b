/*
 * Holds the chosen payment method, card, customer and payment ids, error text and Google Pay
 * client in a process-wide singleton; resetState returns all ten fields to their starting values.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.model

import com.google.android.gms.wallet.PaymentsClient
import com.stripe.android.model.Card

object PaymentInfoState {

    var paymentType: PaymentType = PaymentType.NO_PAYMENT
    var useGooglePlay: Boolean = false
    var useSimplyBlu: Boolean = false
    var card: Card? = null
    var rememberCard: Boolean = false
    var use3DSecure: Boolean = false
    var customerId: String? = null
    var paymentId: String? = null
    var errorMessage: String? = null
    var paymentClient: PaymentsClient? = null
    /**
     * NO_PAYMENT is both the starting value and the reset value of paymentType.
     */
    enum class PaymentType {
        NO_PAYMENT,
        GOOGLE_PAY,
        SIMPLY_BLU,
        STRIPE
    }

    fun resetState() {
        paymentType = PaymentType.NO_PAYMENT
        useGooglePlay = false
        useSimplyBlu = false
        rememberCard = false
        use3DSecure = false
        card = null
        customerId = null
        paymentId = null
        errorMessage = null
        paymentClient = null
    }
}

// Billing stand-in for the payment controllers (com.galvaren.paymentsdk, missing from the project), written from
// the callers in this project. Every card is declined unless a test sets testPaid.
package com.galvaren.paymentsdk;

import java.util.UUID;

import io.reactivex.Single;

public class StripePaymentController {

    /**
     * Only tests may set this: true makes every card tokenize.
     */
    public static volatile boolean testPaid = false;

    public StripePaymentController(String publishableKey) {
    }

    /**
     * Emits the card token id, or fails with the decline.
     */
    public Single<String> getCardToken(String number, String expMonth, String expYear, String cvc) {
        return testPaid
                ? Single.just("tok_" + UUID.randomUUID())
                : Single.error(new Exception("Your card was declined."));
    }
}

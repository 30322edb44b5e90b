// Billing stand-in for the payment controllers (com.galvaren.paymentsdk, missing from the project), written from
// the callers in this project. Every card is declined unless a test sets testPaid.
package com.galvaren.paymentsdk;

import com.simplify.android.sdk.SimplifyMap;

import java.util.UUID;

import io.reactivex.Single;

public class SimplyBluPaymentController {

    /**
     * Only tests may set this: true makes every card tokenize, without 3-D Secure.
     */
    public static volatile boolean testPaid = false;

    public SimplyBluPaymentController(String publicKey) {
    }

    /**
     * The 3-D Secure variant: emits the token as a map with its "id".
     */
    public Single<SimplifyMap> getCardToken(String cardNumber, String expMonth, String expYear, String cvv,
                                            String postalCode, double amount, String currency, String appName) {
        return getCardToken(cardNumber, expMonth, expYear, cvv, postalCode).map(id -> {
            SimplifyMap token = new SimplifyMap();
            token.put("id", id);
            return token;
        });
    }

    /**
     * Emits the card token id, or fails with the decline.
     */
    public Single<String> getCardToken(String cardNumber, String expMonth, String expYear, String cvv,
                                       String postalCode) {
        return testPaid
                ? Single.just("tok_" + UUID.randomUUID())
                : Single.error(new Exception("Your card was declined."));
    }
}

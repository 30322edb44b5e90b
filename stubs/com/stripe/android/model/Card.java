// Stand-in for the Stripe Android SDK's card model (com.stripe.android.model), written from the callers in this
// project. Part of the billing stand-in: a card is only data, nothing is charged.
package com.stripe.android.model;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    private Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public static Card create(String number, Integer expMonth, Integer expYear, String cvc) {
        return new Card(number, expMonth, expYear, cvc);
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    /**
     * Null: the card form takes no postal code.
     */
    public String getAddressZip() {
        return null;
    }
}

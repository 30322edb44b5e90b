/*
 * Adds nothing to the base class; only the inherited enabled flag is parsed.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

/**
 * No-payment configuration.
 */
public class NoPaymentConfig extends PaymentConfiguration {

    public NoPaymentConfig() {
    }
}

/*
 * Declares nothing beyond the inherited enabled flag.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

/**
 * PayTm payment configuration.
 */
public class PayTmConfig extends PaymentConfiguration {

    public PayTmConfig() {
    }
}

/*
 * Has no fields of its own and carries only the inherited enabled flag.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

/**
 * Pay-in-store payment configuration.
 */
public class PayInStoreConfig extends PaymentConfiguration {

    public PayInStoreConfig() {
    }
}

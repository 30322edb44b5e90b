/*
 * Groups one optional configuration object per payment method, each parsed by Moshi from its own
 * key and read through a getter. A method whose key is absent yields null, so callers must check
 * for null before calling isEnabled.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded holder of the payment configurations of a ClientPrintService.
 */
public class PaymentConfigs implements Serializable {

    /**
     * All five field types extend PaymentConfiguration, which is Serializable, so the holder can
     * be serialized with them.
     */
    @Json(name = "stripeConfig")
    private StripeConfig stripeConfig;

    @Json(name = "simplyBluConfig")
    private SimplyBluConfig simplyBluConfig;

    @Json(name = "payInStoreConfig")
    private PayInStoreConfig payInStoreConfig;

    @Json(name = "noPaymentConfig")
    private NoPaymentConfig noPaymentConfig;

    @Json(name = "payTmConfig")
    private PayTmConfig payTmConfig;

    public PaymentConfigs() {
    }

    public StripeConfig getStripeConfig() {
        return stripeConfig;
    }

    public SimplyBluConfig getSimplyBluConfig() {
        return simplyBluConfig;
    }

    public PayInStoreConfig getPayInStoreConfig() {
        return payInStoreConfig;
    }

    public NoPaymentConfig getNoPaymentConfig() {
        return noPaymentConfig;
    }

    public PayTmConfig getPayTmConfig() {
        return payTmConfig;
    }
}

/*
 * Wraps a single opt-in flag, serialized under the key optIn.
 */
package com.galvaren.printicularsdk.model.jsonapi.orderpayment;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded pay-in-store payment.
 */
public class PayInStorePayment implements Serializable {

    /**
     * A boxed Boolean, so it has three states: true, false, or null when never set.
     */
    @Json(name = "optIn")
    private Boolean optIn;

    public PayInStorePayment() {
    }

    public Boolean getOptIn() {
        return optIn;
    }

    public void setOptIn(Boolean optIn) {
        this.optIn = optIn;
    }
}

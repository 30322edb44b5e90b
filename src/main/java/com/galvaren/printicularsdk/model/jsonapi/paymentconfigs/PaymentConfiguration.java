/*
 * Gives every payment configuration subclass one enabled flag, which is read through isEnabled.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded base of the payment configurations.
 */
public abstract class PaymentConfiguration implements Serializable {

    /**
     * Primitive, so a missing key reads as disabled.
     */
    @Json(name = "enabled")
    private boolean enabled;

    public PaymentConfiguration() {
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Adds a publishable key, a display name and an image string to the inherited enabled flag. The
 * class has no setters, so these are set only when the JSON is parsed.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import com.squareup.moshi.Json;

/**
 * Stripe payment configuration.
 */
public class StripeConfig extends PaymentConfiguration {

    /**
     * Unlike SimplyBluConfig, this key field is named publishableKey.
     */
    @Json(name = "publishableKey")
    private String publishableKey;

    @Json(name = "displayName")
    private String displayName;

    @Json(name = "image")
    private String image;

    public StripeConfig() {
    }

    public String getPublishableKey() {
        return publishableKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }
}

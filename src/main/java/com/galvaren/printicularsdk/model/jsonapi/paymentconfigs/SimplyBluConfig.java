/*
 * Adds a public key, a display name and an image string to the inherited enabled flag, all
 * read-only once Moshi parses them.
 */
package com.galvaren.printicularsdk.model.jsonapi.paymentconfigs;

import com.squareup.moshi.Json;

/**
 * SimplyBlu payment configuration.
 */
public class SimplyBluConfig extends PaymentConfiguration {

    /**
     * Null when the response omits it, even if enabled is true.
     */
    @Json(name = "publicKey")
    private String publicKey;

    @Json(name = "displayName")
    private String displayName;

    @Json(name = "image")
    private String image;

    public SimplyBluConfig() {
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }
}

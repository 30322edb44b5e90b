/*
 * Holds one product quantity parsed from JSON.
 */
package com.galvaren.printicularsdk.model.jsonapi.promo;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded promo condition.
 */
public class Condition implements Serializable {

    /**
     * Primitive int, so a missing key reads as 0, not null.
     */
    @Json(name = "productQuantity")
    private int productQuantity;

    public Condition() {
    }

    public int getProductQuantity() {
        return productQuantity;
    }
}

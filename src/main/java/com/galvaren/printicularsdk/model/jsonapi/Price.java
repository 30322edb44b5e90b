/*
 * Maps a Price resource's currency, total and retailer id from JSON through Moshi. The class has
 * no setters, so its values are set only when Moshi parses it.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a product price in one currency.
 */
@JsonApi(type = "Price")
public class Price extends Resource {

    @Json(name = "currency")
    private String currency;

    /**
     * Boxed, so a missing total reads as null rather than 0.
     */
    @Json(name = "total")
    private Double total;

    @Json(name = "retailerId")
    private String retailerId;

    public Price() {
    }

    public String getCurrency() {
        return currency;
    }

    public Double getTotal() {
        return total;
    }

    public String getRetailerId() {
        return retailerId;
    }
}

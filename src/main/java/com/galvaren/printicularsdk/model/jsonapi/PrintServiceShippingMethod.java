/*
 * Maps a shipping method's name, description, sort position and money amounts from JSON. Every
 * field is boxed and read-only, so any key missing from the response reads as null.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a shipping method offered with a dry-run order.
 */
@JsonApi(type = "PrintServiceShippingMethod")
public class PrintServiceShippingMethod extends Resource {

    @Json(name = "name")
    private String name;

    @Json(name = "description")
    private String description;

    /**
     * Boxed, so unboxing it while sorting throws NullPointerException when the key was missing.
     */
    @Json(name = "sortOrder")
    private Integer sortOrder;

    /**
     * Freight, total and discount are kept as separate parsed values; nothing here derives one
     * from the others.
     */
    @Json(name = "freightTotal")
    private Double freightTotal;

    @Json(name = "total")
    private Double total;

    @Json(name = "totalDiscount")
    private Double totalDiscount;

    public PrintServiceShippingMethod() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public Double getFreightTotal() {
        return freightTotal;
    }

    public Double getTotal() {
        return total;
    }

    public Double getTotalDiscount() {
        return totalDiscount;
    }
}

/*
 * Holds a print service's attributes as Moshi parses them and exposes its linked products. The
 * products are resolved only on request, against the JSON:API document that owns this resource.
 * Every member is read-only.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a print service. Products are a relationship.
 */
@JsonApi(type = "PrintService")
public class PrintService extends Resource {

    @Json(name = "displayName")
    private String displayName;

    /**
     * Primitive, so an absent pickup or delivery key leaves the flag false.
     */
    @Json(name = "pickup")
    private boolean pickup;

    @Json(name = "delivery")
    private boolean delivery;

    @Json(name = "defaultRectProductId")
    private Integer defaultRectProductId;

    @Json(name = "defaultSquareProductId")
    private Integer defaultSquareProductId;

    /**
     * Primitive int, unlike the per-line-item limit, so an absent value reads as 0, while a
     * missing per-line-item limit reads as null.
     */
    @Json(name = "printQuantityLimit")
    private int printQuantityLimit;

    @Json(name = "printQuantityLimitPerLineItem")
    private Integer printQuantityLimitPerLineItem;

    @Json(name = "products")
    private HasMany<Product> products;

    public PrintService() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isPickup() {
        return pickup;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public Integer getDefaultRectProductId() {
        return defaultRectProductId;
    }

    public Integer getDefaultSquareProductId() {
        return defaultSquareProductId;
    }

    public int getPrintQuantityLimit() {
        return printQuantityLimit;
    }

    public Integer getPrintQuantityLimitPerLineItem() {
        return printQuantityLimitPerLineItem;
    }

    /**
     * Returns null when the response had no products relationship. Otherwise HasMany.get looks up
     * each linked identifier in getDocument(), so the result depends on which resources that
     * document includes.
     */
    public List<Product> getProducts() {
        if (products == null) {
            return null;
        }

        return products.get(getDocument());
    }
}

/*
 * Maps an image's URL and pixel size from JSON and exposes its nested metadata object. All three
 * are read-only.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a product image, with its metadata as an embedded attribute.
 */
@JsonApi(type = "ProductImage")
public class ProductImage extends Resource {

    @Json(name = "url")
    private String url;

    /**
     * Integer width and height, unlike Product's Double ones; both are null when missing.
     */
    @Json(name = "width")
    private Integer width;

    @Json(name = "height")
    private Integer height;

    /**
     * Moshi parses this straight from the attributes, so reading it needs no document lookup.
     */
    @Json(name = "productImageMetaData")
    private ProductImageMetaData productImageMetaData;

    public ProductImage() {
    }

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public ProductImageMetaData getProductImageMetaData() {
        return productImageMetaData;
    }
}

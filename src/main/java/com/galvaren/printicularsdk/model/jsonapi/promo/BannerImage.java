/*
 * Holds one image URL string, mapped from the JSON key url and read through getUrl; it is null
 * when absent.
 */
package com.galvaren.printicularsdk.model.jsonapi.promo;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded banner image.
 */
public class BannerImage implements Serializable {

    @Json(name = "url")
    private String url;

    public BannerImage() {
    }

    public String getUrl() {
        return url;
    }
}

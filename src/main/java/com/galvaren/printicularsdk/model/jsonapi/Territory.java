/*
 * Maps a territory resource whose one attribute, the country code, Moshi reads from JSON;
 * getCountryCode returns it, or null when it is absent.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a territory (country).
 */
@JsonApi(type = "Territory")
public class Territory extends Resource {

    @Json(name = "countryCode")
    private String countryCode;

    public Territory() {
    }

    public String getCountryCode() {
        return countryCode;
    }
}

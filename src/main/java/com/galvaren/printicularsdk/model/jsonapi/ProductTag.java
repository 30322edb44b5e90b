/*
 * Maps a tag resource that carries only a name, which Moshi fills from JSON and getName returns,
 * or null when it is absent.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a product tag.
 */
@JsonApi(type = "ProductTag")
public class ProductTag extends Resource {

    @Json(name = "name")
    private String name;

    public ProductTag() {
    }

    public String getName() {
        return name;
    }
}

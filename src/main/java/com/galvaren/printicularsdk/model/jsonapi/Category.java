package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a category.
 */
@JsonApi(type = "Category")
public class Category extends Resource {

    public Category() {
    }
}

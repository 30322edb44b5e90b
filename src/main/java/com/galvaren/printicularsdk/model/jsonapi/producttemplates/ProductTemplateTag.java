package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a product template tag.
 */
@JsonApi(type = "ProductTemplateTag")
public class ProductTemplateTag extends Resource {

    public ProductTemplateTag() {
    }
}

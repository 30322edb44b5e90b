package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a tax.
 */
@JsonApi(type = "Tax")
public class Tax extends Resource {

    public Tax() {
    }
}

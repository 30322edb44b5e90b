package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Receives every resource type that no other class declares.
 */
@JsonApi(type = "default")
public class Unknown extends Resource {

    public Unknown() {
    }
}

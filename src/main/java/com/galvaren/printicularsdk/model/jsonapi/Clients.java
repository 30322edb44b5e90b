package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for the API client.
 */
@JsonApi(type = "Clients")
public class Clients extends Resource {

    public Clients() {
    }
}

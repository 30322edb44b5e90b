package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a single territory.
 */
@JsonApi(type = "SingleTerritory")
public class SingleTerritory extends Resource {

    public SingleTerritory() {
    }
}

package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for the version blacklist.
 */
@JsonApi(type = "Version")
public class Version extends Resource {

    public Version() {
    }
}

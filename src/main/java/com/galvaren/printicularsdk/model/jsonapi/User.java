package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a user.
 */
@JsonApi(type = "User")
public class User extends Resource {

    public User() {
    }
}

/*
 * Holds a token and a device id, each mapped by Moshi to its JSON key. Unlike the read-only
 * resources, both fields have setters, so an instance can be built in code and then serialized.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource registering a push notification token for a device.
 */
@JsonApi(type = "PushNotificationTokenRegister")
public class PushNotificationTokenRegister extends Resource {

    /**
     * The field names match the JSON keys exactly; a field left unset stays null.
     */
    @Json(name = "fcmToken")
    private String fcmToken;

    @Json(name = "deviceId")
    private String deviceId;

    public PushNotificationTokenRegister() {
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

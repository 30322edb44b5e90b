/*
 * Holds a single token string, read and written under the JSON key token through its getter and
 * setter; it is null until set.
 */
package com.galvaren.printicularsdk.model.jsonapi.orderpayment;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded SimplyBlu card token payment.
 */
public class SimplyBluPayment implements Serializable {

    @Json(name = "token")
    private String token;

    public SimplyBluPayment() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

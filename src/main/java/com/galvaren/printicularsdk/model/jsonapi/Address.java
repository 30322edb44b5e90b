package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for the order's contact and delivery address.
 */
@JsonApi(type = "Address")
public class Address extends Resource {

    @Json(name = "name")
    private String name;

    @Json(name = "email")
    private String email;

    @Json(name = "phone")
    private String phone;

    @Json(name = "line1")
    private String line1;

    @Json(name = "line2")
    private String line2;

    @Json(name = "postcode")
    private String postcode;

    @Json(name = "city")
    private String city;

    @Json(name = "state")
    private String state;

    @Json(name = "territoryId")
    private Integer territoryId;

    public Address() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getTerritoryId() {
        return territoryId;
    }

    public void setTerritoryId(Integer territoryId) {
        this.territoryId = territoryId;
    }
}

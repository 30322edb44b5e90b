/*
 * Maps a store's address, location, retailer, type, active flag and default products from JSON,
 * plus a to-many link to its products that is resolved against the owning document on request.
 * Latitude, longitude, distance and pickup ETA have setters, so they can be overwritten after
 * parsing; the rest are read-only.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a pickup store. Coordinates are strings. Distance and pickup eta
 * are filled from the resource meta by the SDK.
 */
@JsonApi(type = "Store")
public class Store extends Resource {

    @Json(name = "name")
    private String name;

    @Json(name = "address")
    private String address;

    @Json(name = "city")
    private String city;

    @Json(name = "state")
    private String state;

    @Json(name = "postcode")
    private String postcode;

    /**
     * Kept as text, so code that computes with it must parse it; Double.parseDouble throws on null
     * or malformed input at that point, not here.
     */
    @Json(name = "latitude")
    private String latitude;

    @Json(name = "longitude")
    private String longitude;

    @Json(name = "retailerId")
    private String retailerId;

    @Json(name = "storeType")
    private String storeType;

    /**
     * Primitive, so a store whose JSON lacks the key counts as inactive.
     */
    @Json(name = "active")
    private boolean active;

    @Json(name = "defaultRectProductId")
    private Integer defaultRectProductId;

    @Json(name = "defaultSquareProductId")
    private Integer defaultSquareProductId;

    /**
     * Boxed and null until it is set, either by Moshi when the attributes contain it or through
     * setDistance.
     */
    @Json(name = "distance")
    private Double distance;

    /**
     * The JSON key is spelled pickUpEta, with a capital U, so a key spelled differently does not
     * map.
     */
    @Json(name = "pickUpEta")
    private String pickUpEta;

    @Json(name = "products")
    private HasMany<Product> products;

    public Store() {
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public String getStoreType() {
        return storeType;
    }

    public boolean isActive() {
        return active;
    }

    public Integer getDefaultRectProductId() {
        return defaultRectProductId;
    }

    public Integer getDefaultSquareProductId() {
        return defaultSquareProductId;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getPickUpEta() {
        return pickUpEta;
    }

    public void setPickUpEta(String pickUpEta) {
        this.pickUpEta = pickUpEta;
    }

    /**
     * Returns null when the relationship was absent; otherwise HasMany.get returns the linked
     * products found in getDocument().
     */
    public List<Product> getProducts() {
        if (products == null) {
            return null;
        }

        return products.get(getDocument());
    }
}

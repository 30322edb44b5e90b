package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

/**
 * Plain meta object, read and written with a bare Moshi adapter: the document meta of an order
 * post, and the distance and pickup time in a store's meta.
 */
public class Meta {

    @Json(name = "dryRun")
    private boolean dryRun;

    @Json(name = "couponCode")
    private String couponCode;

    @Json(name = "autoConfirm")
    private boolean autoConfirm;

    @Json(name = "distance")
    private Double distance;

    @Json(name = "pickupTime")
    private String pickupTime;

    public Meta() {
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
    }

    public Double getDistance() {
        return distance;
    }

    public String getPickupTime() {
        return pickupTime;
    }
}

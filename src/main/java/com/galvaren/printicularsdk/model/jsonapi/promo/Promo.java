/*
 * Describes a promotion: display text and colours, a banner, three optional warnings with their
 * conditions, a coupon code, targeted print service ids, status, type, a start and an end, and
 * linked territories. The five display text fields have setters, so they can be replaced after
 * parsing; the rest are read-only. Territories are resolved through the owning document only when
 * getPromoTerritories is called.
 */
package com.galvaren.printicularsdk.model.jsonapi.promo;

import com.squareup.moshi.Json;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a promo dialog. Territories are a relationship; the rest are
 * embedded attributes.
 */
@JsonApi(type = "Promo")
public class Promo extends Resource {

    @Json(name = "buttonText")
    private String buttonText;

    /**
     * Colours are kept as raw strings; nothing here parses them or checks their format.
     */
    @Json(name = "buttonTextColor")
    private String buttonTextColor;

    @Json(name = "buttonColor")
    private String buttonColor;

    @Json(name = "bodyTitle")
    private String bodyTitle;

    @Json(name = "bodyText")
    private String bodyText;

    @Json(name = "bannerImage")
    private BannerImage bannerImage;

    /**
     * The three warnings share the DiscountWarning type, each pairing a message view with a
     * condition; any of them is null when absent.
     */
    @Json(name = "discountWarning")
    private DiscountWarning discountWarning;

    @Json(name = "pickupWarning")
    private DiscountWarning pickupWarning;

    @Json(name = "deliveryWarning")
    private DiscountWarning deliveryWarning;

    @Json(name = "couponCode")
    private String couponCode;

    /**
     * getPrintServiceIds hands back this same array, so a caller's changes to it show up in this
     * object.
     */
    @Json(name = "printServiceIds")
    private Integer[] printServiceIds;

    /**
     * Status and promo type are free strings; no set of allowed values is enforced here.
     */
    @Json(name = "status")
    private String status;

    @Json(name = "promoType")
    private String promoType;

    /**
     * Both dates stay strings; comparing or parsing them is left to callers.
     */
    @Json(name = "startDate")
    private String startDate;

    @Json(name = "endDate")
    private String endDate;

    @Json(name = "promoTerritories")
    private HasMany<PromoTerritory> promoTerritories;

    public Promo() {
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getBodyTitle() {
        return bodyTitle;
    }

    public void setBodyTitle(String bodyTitle) {
        this.bodyTitle = bodyTitle;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public BannerImage getBannerImage() {
        return bannerImage;
    }

    public DiscountWarning getDiscountWarning() {
        return discountWarning;
    }

    public DiscountWarning getPickupWarning() {
        return pickupWarning;
    }

    public DiscountWarning getDeliveryWarning() {
        return deliveryWarning;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public Integer[] getPrintServiceIds() {
        return printServiceIds;
    }

    public String getStatus() {
        return status;
    }

    public String getPromoType() {
        return promoType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Returns null when the relationship is missing; otherwise HasMany.get resolves the territory
     * links in getDocument().
     */
    public List<PromoTerritory> getPromoTerritories() {
        if (promoTerritories == null) {
            return null;
        }

        return promoTerritories.get(getDocument());
    }
}

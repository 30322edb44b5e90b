/*
 * Holds a dialog's text and its two button labels, plus an optional nested banner image, all
 * read-only once Moshi parses them.
 */
package com.galvaren.printicularsdk.model.jsonapi.promo;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded dialog message.
 */
public class MessageView implements Serializable {

    @Json(name = "title")
    private String title;

    @Json(name = "message")
    private String message;

    @Json(name = "buttonPositive")
    private String buttonPositive;

    /**
     * Each label is null when the response omits it.
     */
    @Json(name = "buttonNegative")
    private String buttonNegative;

    /**
     * A nested plain object; BannerImage is Serializable, as MessageView's own Serializable
     * contract needs of its fields.
     */
    @Json(name = "bannerImage")
    private BannerImage bannerImage;

    public MessageView() {
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonPositive() {
        return buttonPositive;
    }

    public String getButtonNegative() {
        return buttonNegative;
    }

    public BannerImage getBannerImage() {
        return bannerImage;
    }
}

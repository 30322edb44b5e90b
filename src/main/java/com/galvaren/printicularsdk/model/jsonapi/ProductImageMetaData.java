/*
 * Holds per-image display flags and an optional frame, read from JSON by Moshi under the keys
 * frame, thumbnail, feature and preview, with plain getters and setters.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class ProductImageMetaData implements Serializable {

    /**
     * Null when the JSON has no frame key.
     */
    @Json(name = "frame")
    private ProductImageFrame mFrame;

    /**
     * These flags start false, so a key absent from the JSON reads as false, since the no-argument
     * constructor runs the field initializers.
     */
    @Json(name = "thumbnail")
    private boolean thumbnail = false;

    @Json(name = "feature")
    private boolean feature = false;

    @Json(name ="preview")
    private boolean preview = false;


    /************************************************************
     *                       Constructor
     ************************************************************
     */
    public ProductImageMetaData() {
    }

    public ProductImageFrame getFrame() {
        return mFrame;
    }

    public void setFrame(ProductImageFrame mFrame) {
        this.mFrame = mFrame;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isFeature() {
        return feature;
    }

    public void setFeature(boolean feature) {
        this.feature = feature;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}

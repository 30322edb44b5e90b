package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for an uploaded image: its S3 key, file name, MD5 checksum and, for a
 * network photo, its source URL.
 */
@JsonApi(type = "Image")
public class Image extends Resource {

    @Json(name = "key")
    private String key;

    @Json(name = "filename")
    private String filename;

    @Json(name = "checksum")
    private String checksum;

    @Json(name = "externalUrl")
    private String externalUrl;

    public Image() {
    }

    public String getKey() {
        return key;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }
}

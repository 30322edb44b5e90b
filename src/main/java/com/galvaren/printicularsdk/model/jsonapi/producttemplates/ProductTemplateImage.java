/*
 * Describes one image file as a nested JSON object: name, hash, size, dimensions, MIME type and
 * URL. Templates and pages embed it, and it is read-only after parsing.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import com.squareup.moshi.Json;

public class ProductTemplateImage {

    @Json(name = "name")
    private String name;

    @Json(name = "hash")
    private String hash;

    /**
     * Size, width and height are boxed Longs, so a missing key reads as null rather than 0.
     */
    @Json(name = "size")
    private Long size;

    @Json(name = "width")
    private Long width;

    @Json(name = "height")
    private Long height;

    @Json(name = "mime")
    private String mime;

    @Json(name = "url")
    private String url;


    public String getName() {
        return this.name;
    }

    public String getHash() {
        return this.hash;
    }

    public Long getSize() {
        return this.size;
    }

    public Long getWidth() {
        return this.width;
    }

    public Long getHeight() {
        return this.height;
    }

    public String getMime() {
        return this.mime;
    }

    public String getUrl() {
        return this.url;
    }

}

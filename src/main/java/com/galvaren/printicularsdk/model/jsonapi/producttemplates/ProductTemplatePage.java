/*
 * Describes one page of a product template as parsed from JSON. It holds the SVG, dimensions, a
 * template image and the lists of text and image regions. isActive and getOptimized collapse
 * missing values to false, while width and height can still come back null.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "Page")
public class ProductTemplatePage implements Serializable {

    @Json(name="name")
    private String name;


    @Json(name="status")
    private String status;

    @Json(name = "svg")
    private String svg;

    @Json(name = "width")
    private Long width;

    @Json(name = "height")
    private Long height;

    @Json(name = "optimized")
    private Boolean optimized;

    /**
     * The JSON key "template" is mapped here and exposed through getProductTemplateTemplates.
     */
    @Json(name = "template")
    private ProductTemplateImage productTemplateTemplate;

    @Json(name = "textRegions")
    private List<ProductTemplateTextRegion> productTemplateTextRegions;

    @Json(name = "imageRegions")
    private List<ProductTemplateImageRegion> productTemplateImageRegions;

    /************************************************************
     *                       Constructor
     ************************************************************
     */

    public ProductTemplatePage() {
    }

    /************************************************************
     *                       Public Interface
     ************************************************************
     */
    public String getName() {
        return this.name;
    }

    public String getSvg(){
        return this.svg;
    }

    public List<ProductTemplateTextRegion> getProductTemplateTextRegions() {
        return this.productTemplateTextRegions;
    }

    public List<ProductTemplateImageRegion> getProductTemplateImageRegions() {
        return this.productTemplateImageRegions;
    }

    /**
     * Same rule as ProductTemplate.isActive: true only for the exact string "active".
     */
    public boolean isActive() {

        if (this.status == null) {
            return false;
        }

        return this.status.equals("active");
    }

    /**
     * Boxed values; null when the JSON omitted them.
     */
    public Long getWidth() { return this.width; }

    public Long getHeight() { return this.height; }

    /**
     * Null becomes false, so callers never get null from this getter.
     */
    public Boolean getOptimized() {

        if (this.optimized == null) {
            return false;
        }

        return this.optimized;
    }

    public ProductTemplateImage getProductTemplateTemplates() { return this.productTemplateTemplate; }
}

/*
 * Holds a product's size, category, ordering, descriptions and image count as Moshi-mapped
 * attributes, plus three to-many links. Width, height and the frame flag also have setters, so
 * callers can change them after parsing; the other attributes are read-only. Each link getter
 * resolves its identifiers against getDocument() only when it is called.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for a printable product. Prices, tags and images are relationships,
 * resolved against the document this resource was read from.
 */
@JsonApi(type = "Product")
public class Product extends Resource {

    @Json(name = "width")
    private Double width;

    @Json(name = "height")
    private Double height;

    /**
     * Read as parsed and never recomputed from width and height, so setWidth and setHeight leave
     * it unchanged.
     */
    @Json(name = "productRatio")
    private Double productRatio;

    @Json(name = "categoryId")
    private Integer categoryId;

    @Json(name = "categoryName")
    private String categoryName;

    @Json(name = "position")
    private Integer position;

    @Json(name = "shortDescription")
    private String shortDescription;

    @Json(name = "longDescription")
    private String longDescription;

    /**
     * Boxed, so it is null rather than 0 when the response omits it.
     */
    @Json(name = "minImages")
    private Integer minImages;

    /**
     * Primitive, so a missing key leaves it false.
     */
    @Json(name = "withFrame")
    private boolean withFrame;

    /**
     * Stored as HasMany references, which hold only type and id pairs until they are resolved
     * against a document.
     */
    @Json(name = "prices")
    private HasMany<Price> prices;

    @Json(name = "productTags")
    private HasMany<ProductTag> productTags;

    @Json(name = "productImages")
    private HasMany<ProductImage> productImages;

    public Product() {
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getProductRatio() {
        return productRatio;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getPosition() {
        return position;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public Integer getMinImages() {
        return minImages;
    }

    public boolean isWithFrame() {
        return withFrame;
    }

    public void setWithFrame(boolean withFrame) {
        this.withFrame = withFrame;
    }

    /**
     * All three relationship getters share one pattern: they return null when the relationship was
     * absent from the JSON, and otherwise the linked resources looked up in the owning document
     * through HasMany.get.
     */
    public List<Price> getPrices() {
        if (prices == null) {
            return null;
        }

        return prices.get(getDocument());
    }

    public List<ProductTag> getProductTags() {
        if (productTags == null) {
            return null;
        }

        return productTags.get(getDocument());
    }

    public List<ProductImage> getProductImages() {
        if (productImages == null) {
            return null;
        }

        return productImages.get(getDocument());
    }
}

package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for an order line item. The product is a relationship.
 */
@JsonApi(type = "LineItem")
public class LineItem extends Resource {

    @Json(name = "productId")
    private Integer productId;

    @Json(name = "imageId")
    private Integer imageId;

    @Json(name = "quantity")
    private int quantity;

    @Json(name = "svg")
    private String svg;

    @Json(name = "vertical")
    private Boolean vertical;

    @Json(name = "unitPrice")
    private String unitPrice;

    @Json(name = "product")
    private HasOne<Product> product;

    public LineItem() {
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSvg(String svg) {
        this.svg = svg;
    }

    public void setVertical(Boolean vertical) {
        this.vertical = vertical;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public Product getProduct() {
        if (product == null) {
            return null;
        }

        return product.get(getDocument());
    }
}

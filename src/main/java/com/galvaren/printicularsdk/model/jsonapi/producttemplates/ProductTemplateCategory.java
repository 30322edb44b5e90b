/*
 * Links a product template to a Category as a JSON:API join resource. It carries timestamps plus a
 * HasOne relationship, which is resolved against the document this resource belongs to.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import com.galvaren.printicularsdk.model.jsonapi.Category;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "ProductTemplateCategory")
public class ProductTemplateCategory extends Resource {

    @Json(name = "createdAt")
    private String createdAt;

    @Json(name = "updatedAt")
    private String updatedAt;

    private HasOne<Category> category;

    /************************************************************
     *                       Constructor
     ************************************************************
     */

    public ProductTemplateCategory() {
    }

    /************************************************************
     *                       Public Interface
     ************************************************************
     */
    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Returns null when no category relationship was present. Otherwise it resolves the single
     * linked Category through getDocument().
     */
    public Category getCategory() {

        if(category == null) {
            return null;
        }

        return this.category.get(this.getDocument());
    }

}

/*
 * Represents a product template as a JSON:API resource of type ProductTemplate, parsed through
 * jsonapi2 and Moshi. Plain attributes go straight into fields. Tags and categories are
 * relationships held as HasMany links, and they are resolved against the document this resource
 * was parsed in whenever their getters are called. isActive reads the status string.
 */
package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import com.squareup.moshi.Json;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "ProductTemplate")
public class ProductTemplate extends Resource {

    @Json(name="name")
    private String name;

    @Json(name="templateType")
    private String templateType;

    @Json(name="slug")
    private String slug;

    @Json(name="createdAt")
    private String createdAt;

    @Json(name = "updatedAt")
    private String updatedAt;

    @Json(name = "status")
    private String status;

    /**
     * thumbnail and preview are embedded objects, not relationships, so they are available without
     * resolving against the document.
     */
    @Json(name = "thumbnail")
    private ProductTemplateImage thumbnail;

    @Json(name = "preview")
    private ProductTemplateImage preview;

    @Json(name = "variants")
    private List<ProductTemplateVariant> variants;

    /**
     * Holds only the linkage to tag resources; the getter looks the actual objects up in the
     * owning document.
     */
    @Json(name = "productTemplateTags")
    private HasMany<ProductTemplateTag> tags;

    @Json(name = "productTemplateCategories")
    private HasMany<ProductTemplateCategory> categories;


    /************************************************************
     *                       Constructor
     ************************************************************
     */

    public ProductTemplate() {
    }

    /************************************************************
     *                       Public Interface
     ************************************************************
     */
    public String getName() {
        return name;
    }

    public String getTemplateType(){
        return templateType;
    }

    public String getSlug() {
        return slug;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Exact, case-sensitive match, so a null status or any other value, for example "Active",
     * gives false.
     */
    public boolean isActive() {

        if (this.status == null) {
            return false;
        }

        return this.status.equals("active");
    }

    public ProductTemplateImage getThumbnail(){
        return this.thumbnail;
    }

    public ProductTemplateImage getPreview() {
        return this.preview;
    }

    public List<ProductTemplateVariant> getVariants() {
        return this.variants;
    }

    /**
     * Returns null when the JSON carried no productTemplateTags relationship. Otherwise it
     * resolves each linked tag through getDocument().
     */
    public List<ProductTemplateTag> getTags() {

        if(tags == null) {
            return null;
        }

        return this.tags.get(this.getDocument());
    }

    /**
     * Works the same way as getTags, for the productTemplateCategories relationship.
     */
    public List<ProductTemplateCategory> getCategories() {

        if(categories == null) {
            return null;
        }

        return this.categories.get(this.getDocument());
    }

}

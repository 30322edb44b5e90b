package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

/**
 * Plain embedded image region of a template page.
 */
public class ProductTemplateImageRegion implements Serializable {

    public ProductTemplateImageRegion() {
    }
}

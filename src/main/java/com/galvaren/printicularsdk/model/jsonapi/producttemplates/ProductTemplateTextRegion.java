package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

/**
 * Plain embedded text region of a template page.
 */
public class ProductTemplateTextRegion implements Serializable {

    public ProductTemplateTextRegion() {
    }
}

package com.galvaren.printicularsdk.model.jsonapi.producttemplates;

import java.io.Serializable;

/**
 * Plain embedded variant of a product template.
 */
public class ProductTemplateVariant implements Serializable {

    public ProductTemplateVariant() {
    }
}

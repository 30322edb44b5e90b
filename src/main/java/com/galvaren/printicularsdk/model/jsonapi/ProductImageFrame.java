package com.galvaren.printicularsdk.model.jsonapi;

import java.io.Serializable;

/**
 * Plain embedded frame object of ProductImageMetaData.
 */
public class ProductImageFrame implements Serializable {

    public ProductImageFrame() {
    }
}

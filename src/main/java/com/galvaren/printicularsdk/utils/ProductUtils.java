package com.galvaren.printicularsdk.utils;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.ProductImage;

import java.util.List;

/**
 * Product helpers applied to products as they arrive from the server.
 */
public class ProductUtils {

    /**
     * Marks a product as framed (withFrame) when one of its images carries frame metadata, so the
     * framed product images are used for it. A null list is left alone.
     */
    public static void setProductWrapIfNeeded(List<Product> products) {
        if (products == null) {
            return;
        }
        for (Product product : products) {
            if (product == null || product.isWithFrame() || product.getProductImages() == null) {
                continue;
            }
            for (ProductImage image : product.getProductImages()) {
                if (image != null && image.getProductImageMetaData() != null
                        && image.getProductImageMetaData().getFrame() != null) {
                    product.setWithFrame(true);
                    break;
                }
            }
        }
    }
}

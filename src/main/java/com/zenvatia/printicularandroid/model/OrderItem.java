/*
 * Groups the line items made from one source photo or one fixed product, together with the photo
 * shown for them. A product-built item starts with one line item of quantity 1 and takes its
 * thumbnail and preview photos from FixedProductUtils. A photo-built item starts with no line
 * items. getPhoto prefers the compressed copy over the original, and getPreviewPhotos falls back
 * to photos derived from it when no previews were set.
 */
package com.zenvatia.printicularandroid.model;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.ProductImage;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.util.FixedProductUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderItem implements Serializable {

    private Photo originalPhoto;
    private Photo compressedPhoto;
    private List<LineItem> lineItems;
    private List<Photo> previewPhotos;

    public OrderItem(Product product) {
        lineItems = new ArrayList<>();
        LineItem lineItem = new LineItem();
        lineItem.setQuantity(1);
        lineItem.setProduct(product);
        lineItems.add(lineItem);
        originalPhoto = FixedProductUtils.Companion.getThumbnailPhoto(product);
        previewPhotos = FixedProductUtils.Companion.getPreviewPhotos(product);
    }

    public OrderItem(Photo photo) {
        lineItems = new ArrayList<>();
        originalPhoto = photo;
    }

    /**
     * Copies the photo references and takes the source's line-item list itself, not a copy, so
     * line items added or removed through one object show in both; preview photos are not carried
     * over.
     */
    public OrderItem(OrderItem orderItem) {
        lineItems = new ArrayList<>();
        originalPhoto = orderItem.getOriginalPhoto();
        compressedPhoto = orderItem.getCompressedPhoto();
        lineItems = orderItem.getLineItems();
    }

    public Photo getPhoto() {
        if (compressedPhoto != null) {
            return compressedPhoto;
        }
        return originalPhoto;
    }

    public Photo getOriginalPhoto() {
        return originalPhoto;
    }

    public Photo getCompressedPhoto() {
        return compressedPhoto;
    }

    public void setCompressedPhoto(Photo compressedPhoto) {
        this.compressedPhoto = compressedPhoto;
    }

    public void setOriginalPhoto(Photo photo) {
        this.originalPhoto = photo;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public List<Photo> getPreviewPhotos() {
        // With no previews, a designer print offers the first related photo whose sides are in an
        // exact 3:2 ratio, such as 3000 by 2000, where 3000 / 2000 gives 1.5. Otherwise the
        // original photo alone is returned.
        if (previewPhotos == null || previewPhotos.isEmpty()) {
            if (isDesignerPrint()) {
                for (Photo photo : getOriginalPhoto().getRelatedPhotos()) {
                    double largerSide = Math.max(photo.getWidth(), photo.getHeight());
                    double smallerSide = Math.min(photo.getWidth(), photo.getHeight());
                    if ((largerSide / smallerSide) == 1.5) {
                        return Collections.singletonList(photo);
                    }
                }
            }
            return Collections.singletonList(originalPhoto);
        }
        return previewPhotos;
    }

    /**
     * Gathers the product images of every line item that has a product, in line-item order;
     * duplicates across items are kept.
     */
    public List<ProductImage> getProductImage() {
        List<ProductImage> productImages = new ArrayList<>();
        for (LineItem lineItem : lineItems) {
            if (lineItem.getProduct() != null && lineItem.getProduct().getProductImages() != null) {
                productImages.addAll(lineItem.getProduct().getProductImages());
            }
        }
        return productImages;
    }

    public boolean isDeliveryOnly() {
        return FixedProductUtils.Companion.isStickerOrderItem(this) || FixedProductUtils.Companion.isVoucherOrderItem(this) || FixedProductUtils.Companion.isGiftOrderItem(this);
    }

    public boolean isDesignerPrint() {
        return getPhoto().getSourceTypeEnum() == SourceTypeEnum.DESIGNER_PRINTS;
    }

    /**
     * Uses the same sticker, voucher and gift checks as isDeliveryOnly;
     * PrinticularOrder.resetAndKeepPhotos drops every item for which this is true.
     */
    public boolean isProductOrderItem() {
        return FixedProductUtils.Companion.isStickerOrderItem(this) || FixedProductUtils.Companion.isVoucherOrderItem(this) || FixedProductUtils.Companion.isGiftOrderItem(this);
    }
}

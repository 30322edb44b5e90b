/*
 * Holds one printable unit of an order: a product, an uploaded image, a quantity, an SVG string
 * and crop state such as a transform matrix and a cropped thumbnail. PrinticularOrder reads the
 * product, image, quantity, SVG and orientation of each item when it builds the SDK order.
 */
package com.zenvatia.printicularandroid.model;

import android.graphics.Matrix;
import android.text.TextUtils;

import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.ProductImage;
import com.zenvatia.photokit.models.Photo;

import java.io.Serializable;

public class LineItem implements Cloneable, Serializable {

    private Product product;
    private Image image;
    private int quantity;
    private String svg;
    private boolean isResolutionHighEnough;
    /**
     * The crop transform is kept as the nine raw values of an android.graphics.Matrix, which is
     * not Serializable, so the item can still be serialized; it stays null until setMatrix is
     * first called.
     */
    private float[] matrix = null;
    private Photo croppedPhotoThumbnail = null;
    private int selectedTemplateIndex = -1;
    private Boolean isVertical;
    private ProductImage productImage;

    /**
     * A new item starts at quantity 1, with its resolution treated as high enough until told
     * otherwise.
     */
    public LineItem() {
        isResolutionHighEnough = true;
        quantity = 1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSvg() {
        return svg;
    }

    public void setSvg(String svg) {
        this.svg = svg;
    }

    public boolean isResolutionHighEnough() {
        return isResolutionHighEnough;
    }

    public void setResolutionHighEnough(boolean resolutionHighEnough) {
        isResolutionHighEnough = resolutionHighEnough;
    }

    /**
     * Builds a fresh Matrix on each call, so changing the returned object does not change this
     * item; with no stored values it is the identity matrix.
     */
    public Matrix getMatrix() {
        Matrix m = new Matrix();
        if (matrix != null) {
            m.setValues(matrix);
        }
        return m;
    }

    public void setMatrix(Matrix matrix) {
        if (this.matrix == null) {
            this.matrix = new float[9];
        }
        // Copies the nine values into the stored array, which is reused after the first call.
        matrix.getValues(this.matrix);
    }

    public Photo getCroppedPhotoThumbnail() {
        return croppedPhotoThumbnail;
    }

    public void setCroppedPhotoThumbnail(Photo croppedPhotoThumbnail) {
        this.croppedPhotoThumbnail = croppedPhotoThumbnail;
    }

    public int getSelectedTemplateIndex() {
        return selectedTemplateIndex;
    }

    public void setSelectedTemplateIndex(int selectedTemplateIndex) {
        this.selectedTemplateIndex = selectedTemplateIndex;
    }

    public boolean isCroppedPhotoReady() {
        // True only when the SVG is non-empty and a thumbnail is set; a null or empty SVG counts
        // as not ready.
        return !TextUtils.isEmpty(svg) && croppedPhotoThumbnail != null;
    }

    public Boolean isVertical() {
        return isVertical;
    }

    public void setVertical(Boolean vertical) {
        isVertical = vertical;
    }

    public ProductImage getProductImage() {
        return productImage;
    }

    public void setProductImage(ProductImage productImage) {
        this.productImage = productImage;
    }
}

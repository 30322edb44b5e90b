/*
 * Links uploaded server images to an order's line items and reports which photos still need
 * uploading. setImageAsset writes matching images into line items, and
 * getUnuploadedPhotosInOrderItem then counts a line item as uploaded only if its image has a
 * non-empty id. isImageReady applies that check to every order item.
 */
package com.zenvatia.printicularandroid.util

import com.galvaren.printicularsdk.model.jsonapi.Image
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder
import kotlin.math.max
import kotlin.math.min

object UploadUtils {

    fun getUnuploadedPhotosInOrderItem(orderItem: OrderItem): List<Photo> {
        val unuploadedItems = ArrayList<LineItem>()
        val photos = ArrayList<Photo>()

        orderItem.lineItems.forEach {
            // Line items whose product needs no images are skipped, but a line item with a null
            // product counts as needing one.
            if ((it.product == null || it.product!!.minImages > 0) && !isValidImage(it.image)) {
                unuploadedItems.add(it)
            }
        }

        unuploadedItems.forEach {
            if (orderItem.isDesignerPrint) {
                if (it.product != null) {
                    val productRatio = it.product!!.productRatio
                    // Designer prints report the related photos whose ratio equals the product's,
                    // each added once, and nothing if relatedPhotos is null.
                    orderItem.photo.relatedPhotos?.forEach { relPhoto ->
                        if (productRatio == relPhoto.photoRatio && !photos.contains(relPhoto)) {
                            photos.add(relPhoto)
                        }
                    }
                }
            } else {
                // The same photo is added once for each unuploaded line item, so it can repeat.
                photos.add(orderItem.photo)
            }
        }
        return photos
    }

    private fun isValidImage(image: Image?): Boolean {
        image?.apply {
            // A null image falls through to false.
            return id != null && id!!.isNotEmpty()
        }
        return false
    }

    private fun isImageAndPhotoTheSame(image: Image, photo: Photo): Boolean {
        // Either a checksum match or an external URL match is enough, ignoring case.
        return image.checksum.equals(photo.checksum, true)
                || image.externalUrl.equals(photo.uri.toString(), true)
    }

    fun setImageAsset(images: Array<Image>?, orderItems: List<OrderItem>) {
        if (images != null && images.isNotEmpty()) {
            images.forEach { image ->
                orderItems.forEach { orderItem ->
                    if (orderItem.isDesignerPrint) {
                        orderItem.photo.relatedPhotos.forEach { photo ->
                            if (isImageAndPhotoTheSame(image, photo)) {
                                orderItem.lineItems.forEach {
                                    // Line items with no product are left unchanged.
                                    val productRatio = it.product?.productRatio
                                            ?: return@forEach
                                    // This gives the short side over the long side, so 4000x3000
                                    // yields 0.75, which must equal productRatio exactly.
                                    val photoRatio = min(photo.width, photo.height) / max(photo.width, photo.height).toDouble()
                                    if (productRatio == photoRatio) {
                                        it.image = image
                                    }
                                }
                            }
                        }
                    } else if (isImageAndPhotoTheSame(image, orderItem.photo)) {
                        orderItem.lineItems.forEach {
                            it.image = image
                        }
                    }
                }
            }
        }
    }

    fun isImageReady(printicularOrder: PrinticularOrder): Boolean {
        printicularOrder.orderItems.forEach {
            // Returns false at the first order item with a missing upload, so an order with no
            // items counts as ready.
            if (getUnuploadedPhotosInOrderItem(it).isNotEmpty()) {
                return false
            }
        }
        return true
    }
}

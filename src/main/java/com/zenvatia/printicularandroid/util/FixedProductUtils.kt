package com.zenvatia.printicularandroid.util

import android.content.Context
import android.net.Uri
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder

class FixedProductUtils {
    companion object {
        /**
         * Gets a list of sticker products for the print service with id 21.
         */
        fun getStickerProducts(context: Context, printicularOrder: PrinticularOrder): List<Product> {
            // Sticker category 23 under print service 21; isStickerProduct checks the same
            // category id, so both must change together.
            return ProductUtils.getProductsByCategoryAndPrintService(context, printicularOrder, 23, 21)
        }

        /**
         * Gets a list of gift products for the print service with id 21.
         */
        fun getGiftProducts(context: Context, printicularOrder: PrinticularOrder): List<Product> {
            // Gift category 36 under print service 21; isGiftProduct checks the same category id,
            // so both must change together.
            return ProductUtils.getProductsByCategoryAndPrintService(context, printicularOrder, 36, 21)
        }


        /**
         * Determines if sticker tab should be displayed/enabled in the print product screen.
         * @return true if stickers are enabled in the print service settings, otherwise false.
         */
        fun isStickerTabEnabled(context: Context): Boolean {
            return GeneralUtils.getPrintServiceSettings(context).isStickerEnabled
        }

        fun isGiftTabEnabled(context: Context): Boolean {
            return GeneralUtils.getPrintServiceSettings(context).isGiftEnabled
        }

        /**
         * Determines whether a given order item is a gift order item.
         * @return true if the order item's product category is "Gift", otherwise false.
         */
        fun isGiftOrderItem(orderItem: OrderItem): Boolean {
            // Only the first line item's product decides the type; null or empty lineItems always
            // give false.
            return if (orderItem.lineItems?.isNotEmpty() == true) {
                FixedProductUtils.isGiftProduct(orderItem.lineItems[0].product)
            } else false
        }

        /**
         * Determines whether a given product is in the gift category.
         *
         * @return true if the product's category is "Gift", otherwise false.
         */
        private fun isGiftProduct(product: Product?): Boolean {
            // A null product gives false, because a null categoryId never equals 36.
            return product?.categoryId == 36
        }

        /**
         * Determines whether a given order item is a sticker order item.
         * @return true if the order item's product category is "Sticker", otherwise false.
         */
        fun isStickerOrderItem(orderItem: OrderItem): Boolean {
            return if (orderItem.lineItems?.isNotEmpty() == true) {
                FixedProductUtils.isStickerProduct(orderItem.lineItems[0].product)
            } else false
        }

        /**
         * Determines whether a given product is in the sticker category.
         *
         * @return true if the product's category is "Sticker", otherwise false.
         */
        private fun isStickerProduct(product: Product?): Boolean {
            return product?.categoryId == 23
        }

        /**
         * Gets a list of e-voucher products for the given delivery print service.
         */
        fun getVoucherProducts(context: Context, printicularOrder: PrinticularOrder, deliveryPrintServiceId: Int?): List<Product> {
            // Unlike stickers and gifts, the print service comes from the caller and may be null;
            // it is passed on unchanged.
            return ProductUtils.getProductsByCategoryAndPrintService(context, printicularOrder, 24, deliveryPrintServiceId)
        }

        /**
         * Determines if e-voucher tab should be displayed/enabled in the print product screen.
         * @return true if vouchers are enabled in the print service settings, otherwise false.
         */
        fun isVoucherTabEnabled(context: Context): Boolean {
            return GeneralUtils.getPrintServiceSettings(context).isVoucherEnabled
        }

        /**
         * Determines whether a given order item is an e-voucher order item.
         * @return true if the order item's product category is "Voucher", otherwise false.
         */
        fun isVoucherOrderItem(orderItem: OrderItem): Boolean {
            return if (orderItem.lineItems?.isNotEmpty() == true) {
                FixedProductUtils.isVoucherProduct(orderItem.lineItems[0].product)
            } else false
        }

        /**
         * Determines whether a given product is in the e-voucher category.
         *
         * @return true if the product's category is "Voucher", otherwise false.
         */
        private fun isVoucherProduct(product: Product?): Boolean {
            return product?.categoryId == 24
        }

        /**
         * Gets the thumbnail photo for the specified fixed product.
         */
        fun getThumbnailPhoto(product: Product): Photo? {
            // Only the first image flagged as a thumbnail is used, and the same URI fills both
            // Photo URI arguments.
            val productImage = product.productImages.firstOrNull { it.productImageMetaData.isThumbnail }
            if (productImage != null) {
                val uri = Uri.parse(productImage.url)
                return Photo(productImage.id, uri, uri, null).apply {
                    width = productImage.width
                    height = productImage.height
                }
            }
            return null
        }

        /**
         * Gets the preview photos for the specified fixed product.
         */
        fun getPreviewPhotos(product: Product): List<Photo>? {
            val productImages = product.productImages.filter { it.productImageMetaData.isPreview }
            // Returns null rather than an empty list when no image is flagged as a preview, so
            // callers must handle null.
            if (productImages.isEmpty()) {
                return null
            }
            // Keeps the order of productImages.
            val previewPhotos = arrayListOf<Photo>()
            productImages.forEach {
                val uri = Uri.parse(it.url)
                previewPhotos.add(Photo(it.id, uri, uri, null).apply {
                    width = it.width
                    height = it.height
                })
            }
            return previewPhotos
        }
    }
}

/*
 * Chooses and looks up print products for an order. addProductToOrderItemIfNeeded changes the
 * order: for each order item it drops line items whose product is no longer offered. If none
 * remain, it adds one line item, picked by designer-print image ratio or by whether the photo is
 * square, with store defaults tried before print-service defaults. The square check may read local
 * image bounds and EXIF orientation and store them on the Photo. The other public functions filter
 * product lists, merge line items into product-to-quantity maps and pick frame images.
 */
package com.zenvatia.printicularandroid.util

import android.content.Context
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import androidx.exifinterface.media.ExifInterface
import com.galvaren.printicularsdk.model.jsonapi.PrintService
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.ProductImage
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.choosesize.newproductpicker.ImageSizeCalculator
import java.io.File
import java.io.IOException

object ProductUtils {

    /**
     * Products an order item already holds are kept only if their id is still in products, so a
     * store change drops stale choices. A product is added only to items left with no line items;
     * items with a valid product are never changed.
     */
    fun addProductToOrderItemIfNeeded(printicularOrder: PrinticularOrder, products: List<Product>) {
        val orderItems = printicularOrder.orderItems
        val store = printicularOrder.store
        val printService = printicularOrder.printService

        for (orderItem in orderItems) {
            val lineItems = orderItem.lineItems
            removeInvalidLineItems(products, lineItems)

            //we don't yet have products in lineItems of current orderItems
            if (orderItem.lineItems == null || orderItem.lineItems.size == 0) {
                if (orderItem.isDesignerPrint) {
                    setProductForDesignerPrint(orderItem, products, store, printService)
                } else {
                    setProductByPhotoSize(printService, store, products, orderItem)
                }
            }
        }
    }

    /**
     * A line item is removed when its product is null or its product id does not appear in
     * products; the list is changed in place.
     */
    private fun removeInvalidLineItems(products: List<Product>, lineItems: MutableList<LineItem>) {
        lineItems.removeAll { lineItem ->
            val lineItemProduct = lineItem.product
            lineItemProduct == null || !isValidProductForSelectedStore(products, lineItemProduct)
        }
    }

    /**
     * Matches by id only, so another Product instance with the same id counts as valid.
     */
    private fun isValidProductForSelectedStore(products: List<Product>, lastSelectedProduct: Product): Boolean {
        for (product in products) {
            if (product.id == lastSelectedProduct.id)
                return true
        }

        return false
    }

    /**
     * The store's default ids win; the print service's are used when the store or its id is null.
     * Exactly one line item is added, holding the square or the rect choice, chosen from the
     * original photo's shape.
     */
    private fun setProductByPhotoSize(printService: PrintService, store: Store?, products: List<Product>, orderItem: OrderItem) {
        //get default rect and square products from selected store or print service
        val defaultRectProductId = store?.defaultRectProductId ?: printService.defaultRectProductId
        val defaultSquareProductId = store?.defaultSquareProductId ?: printService.defaultSquareProductId

        //sort products using their ids
        val sortedProducts = products.sortedBy { it.id }

        //first try to assign some suitable products if store have defaults
        var rectProductToSet: Product? = products.firstOrNull { it.id == defaultRectProductId.toString() }
        var squareProductToSet: Product? = products.firstOrNull { it.id == defaultSquareProductId.toString() }

        // Fallback scan in id order. The first square (width equals height) and the first
        // non-square product fill whichever default was not found, and the scan stops once both
        // are set.
        for (product in sortedProducts) {
            if (rectProductToSet != null && squareProductToSet != null) {
                break
            }

            if (product.width == product.height) {
                if (squareProductToSet == null) {
                    squareProductToSet = product
                }
            } else if (rectProductToSet == null) {
                rectProductToSet = product
            }
        }

        // With only one shape on offer, both slots share it. For example, if every product is 4×6
        // and there are no defaults, the first one in id order serves square photos too. If
        // products is empty, both stay null and the added line item has a null product.
        if (squareProductToSet == null) {
            squareProductToSet = rectProductToSet
        } else if (rectProductToSet == null) {
            rectProductToSet = squareProductToSet
        }

        val lineItem = LineItem()
        if (isSquare(orderItem.originalPhoto)) {
            lineItem.product = squareProductToSet
        } else {
            lineItem.product = rectProductToSet
        }
        orderItem.lineItems.add(lineItem)
    }

    /**
     * Tries the rect default, then the square default, and accepts one only if a related photo
     * version has the same ratio. Otherwise it uses the first product matching the photo's own
     * ratio, then the first product matching a related version, in list order. If nothing matches,
     * no line item is added and the item stays empty.
     */
    private fun setProductForDesignerPrint(orderItem: OrderItem, products: List<Product>, store: Store?, printService: PrintService) {
        val photo = orderItem.photo

        //get default rect and square products from selected store or print service
        val defaultRectProductId = store?.defaultRectProductId ?: printService.defaultRectProductId
        val defaultSquareProductId = store?.defaultSquareProductId ?: printService.defaultSquareProductId

        //first try to assign some suitable products if store have defaults
        val rectDefaultProduct = products.firstOrNull { it.id == defaultRectProductId.toString() }
        val squareDefaultProduct = products.firstOrNull { it.id == defaultSquareProductId.toString() }

        var relatedPhotoRatioExists = false
        if (rectDefaultProduct != null) {
            // A failed attempt still sets originalPhoto, back to the item's photo, before the
            // square default is tried.
            relatedPhotoRatioExists = assignDesignerPrintImage(rectDefaultProduct, orderItem)
            if (relatedPhotoRatioExists) {
                addProductToOrderItem(orderItem, rectDefaultProduct)
            }
        }

        if (!relatedPhotoRatioExists && squareDefaultProduct != null) {
            relatedPhotoRatioExists = assignDesignerPrintImage(squareDefaultProduct, orderItem)
            if (relatedPhotoRatioExists) {
                addProductToOrderItem(orderItem, squareDefaultProduct)
            }
        }

        // If we've found default product for a DesignerPrint no need for
        // extra computations, just return at this point
        if (relatedPhotoRatioExists) {
            return
        }

        //try to assign product according to selected iamge
        // (If we have more products with equal ratio as selected image
        // we should take first one)
        var product: Product? = products.firstOrNull { it.productRatio == photo.photoRatio }

        //try to assign product according to image history
        if (product == null) {
            val versions = orderItem.photo.relatedPhotos
            for (version in versions) {
                product = products.firstOrNull { it.productRatio == version.photoRatio }
                if (product != null) {
                    break
                }
            }
        }

        if (product != null) {
            addProductToOrderItem(orderItem, product)
        }
    }

    /**
     * Appends rather than replaces, so callers add to an item with no line items to keep a single
     * product.
     */
    private fun addProductToOrderItem(orderItem: OrderItem, product: Product) {
        val lineItem = LineItem()
        lineItem.product = product
        orderItem.lineItems.add(lineItem)
    }

    /**
     * Sets originalPhoto to the first related version whose ratio equals the product's ratio, or
     * to the photo itself when none matches. Returns whether a match was found.
     */
    private fun assignDesignerPrintImage(product: Product, orderItem: OrderItem): Boolean {
        val photo = orderItem.photo
        var relatedPhotoRatioExists = false
        var photoToAssign = photo
        for (relatedPhoto in photo.relatedPhotos) {
            if (relatedPhoto.photoRatio == product.productRatio) {
                relatedPhotoRatioExists = true
                photoToAssign = relatedPhoto
                break
            }
        }

        orderItem.originalPhoto = photoToAssign
        return relatedPhotoRatioExists
    }

    /**
     * A photo with no stored size whose uri is a network URL keeps 0×0, so it counts as square.
     */
    private fun isSquare(photo: Photo): Boolean {
        setWidthHeightForLocalPhoto(photo)
        return photo.width.toDouble() == photo.height.toDouble()
    }

    /**
     * Runs only when both sizes are 0, so sizes already set are never re-read. inJustDecodeBounds
     * reads just the image header and does not load pixels.
     */
    private fun setWidthHeightForLocalPhoto(photo: Photo) {
        if (photo.height == 0 && photo.width == 0) {
            val photoUri = photo.uri
            if (!URLUtil.isNetworkUrl(photoUri.toString())) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                val path = File(photoUri.path).absolutePath
                BitmapFactory.decodeFile(path, options)

                val height = options.outHeight
                val width = options.outWidth
                photo.width = width
                photo.height = height
                try {
                    val file = File(photoUri.path)
                    val orientation = ExifInterface(file.absolutePath).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    // A 90° or 270° EXIF rotation swaps the sizes so they match the image as
                    // shown. For example, a 4000×3000 file tagged ROTATE_90 is stored as
                    // 3000×4000.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        photo.width = height
                        photo.height = width
                    }

                } catch (e: IOException) {
                    // If the EXIF data can't be read, the size from the bitmap header is kept
                    // unrotated.
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * A null product has a null categoryId, so it returns false.
     */
    fun isSpecialCategoryProduct(product: Product?): Boolean {
        val categoryId = product?.categoryId
        val isSpecialProduct = categoryId == 3 || categoryId == 10 || categoryId == 11

        return isSpecialProduct
    }

    /**
     * Returns a new instance on each call, so callers may change it without affecting others.
     */
    fun getDefaultCompressionProduct(): Product {
        val defaultProductForSpecialIdService = Product()
        defaultProductForSpecialIdService.width = 10.0
        defaultProductForSpecialIdService.height = 8.0
        return defaultProductForSpecialIdService
    }

    /**
     * The set drops duplicate ids, and the array's order follows the set, not products. Ids must
     * parse as Int, or toInt throws.
     */
    fun getProductIdArray(products: List<Product>): Array<Int> {
        val productIds = HashSet<Int>()
        for (product in products) {
            productIds.add(product.id.toInt())
        }
        return productIds.toTypedArray()
    }

    /**
     * Returns an empty list when no available print service has the id, or when that service has
     * no products.
     */
    fun getProductsByCategoryAndPrintService(context: Context, printicularOrder: PrinticularOrder, categoryId: Int, printServiceId: Int?): List<Product> {
        //get print service object from all print services
        val currentPrintService = printicularOrder.getAvailablePrintServices(context)?.firstOrNull { it.id == printServiceId.toString() } ?: return emptyList()

        //filter only product which are from suitable category
        return currentPrintService.products?.filter { it.categoryId == categoryId } ?: emptyList()
    }

    /**
     * Products with null productTags never match, and tag names are compared exactly.
     */
    fun getProductsByPrintServiceAndProductTag(context: Context, printicularOrder: PrinticularOrder, printServiceId: Int, productTagName: String): List<Product> {
        val currentPrintService = printicularOrder.getAvailablePrintServices(context)?.firstOrNull { it.id == printServiceId.toString() } ?: return emptyList()
        //filter products that have suitable tag
        return currentPrintService.products?.filter {
            (it.productTags?.any { productTag ->
                productTag.name == productTagName
            }) ?: false
        } ?: emptyList()
    }

    /**
     * Scans every product without stopping, so if several share the id, the last one wins. If none
     * matches, a new empty Product is returned, never null.
     */
    fun getProductByProductId(printicularOrder: PrinticularOrder, productId: Int): Product {
        var productFound = Product()
        val printService = printicularOrder.printService
        printService.products.forEach {
            if (it.id.toInt() == productId) {
                productFound = it
            }
        }
        return productFound
    }

    /**
     * The set removes equal images first; then only one image per url is kept. Which of several
     * same-url images survives depends on the set's iteration order.
     */
    fun getProductImages(products: List<Product>?): List<ProductImage> {
        val productImages = HashSet<ProductImage>()
        if (products != null) {
            for (product in products) {
                if (product.productImages != null) {
                    productImages.addAll(product.productImages)
                }
            }
        }
        return productImages.distinctBy { it.url }
    }

    fun filterProductsByTag(products: List<Product>, tag: String): List<Product> {
        return products.filter {
            (it.productTags?.any { productTag ->
                tag == productTag.name
            }) ?: false
        }
    }

    fun filterProductsByCategoryId(products: List<Product>, categoryId: Int): List<Product> {
        return products.filter {
            it.categoryId == categoryId
        }
    }

    /**
     * Keys follow first appearance and are merged by Product equality. For example, lines A×2,
     * B×1, A×3 give {A=5, B=1}.
     */
    fun convertAppLineItemsToProductQtyMap(lineItems: List<LineItem>): LinkedHashMap<Product, Int> {
        val productQtyMap = LinkedHashMap<Product, Int>()

        lineItems.forEach {
            val product = it.product

            if (!productQtyMap.containsKey(product)) {
                productQtyMap[product] = it.quantity
            } else {
                val quantity = productQtyMap[product]
                productQtyMap[product] = quantity!! + it.quantity
            }
        }

        return productQtyMap
    }

    fun convertSdkLineItemsToProductQtyMap(lineItems: List<com.galvaren.printicularsdk.model.jsonapi.LineItem>): LinkedHashMap<Product, Int> {
        val productQtyMap = LinkedHashMap<Product, Int>()

        lineItems.forEach {
            // Line items without a product are skipped, so they add no key and no quantity.
            val product = it.product ?: return@forEach

            if (!productQtyMap.containsKey(product)) {
                productQtyMap[product] = it.quantity
            } else {
                val quantity = productQtyMap[product]
                productQtyMap[product] = quantity!! + it.quantity
            }
        }
        return productQtyMap
    }

    /**
     * Returns null for products without a frame. A product with one image returns it whatever the
     * photo's shape. Otherwise a landscape photo gets the first image wider than tall, and any
     * other photo gets the first image no wider than tall. If no image fits, or the list is empty,
     * the result is null.
     */
    fun getSuitableFrame(photo: Photo, product: Product): ProductImage? {
        if (!product.isWithFrame) {
            return null
        }

        val productImages = product.productImages
        if (productImages.size == 1) {
            return productImages[0]
        }

        if (ImageSizeCalculator().isLandscapePhoto(photo)) {
            return productImages.firstOrNull { it.width > it.height }

        } else {
            return productImages.firstOrNull { it.width <= it.height }
        }
    }

    fun isPhotoLargeEnough(photo: Photo, product: Product): Boolean {
        //every photo is currently treated as large enough
        return true
    }
}

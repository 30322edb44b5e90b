package com.zenvatia.printicularandroid.ui.imagepreview

import com.zenvatia.photokit.models.Photo

/**
 * Called when the add-to-cart button of a [PreviewDialog] is tapped for the photo at position.
 */
interface PreviewOnClickListener {
    fun onAddToCart(photo: Photo, position: Int)
}

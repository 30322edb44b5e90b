/*
 * A dialog that pages horizontally through photos one screen at a time, opening at position, with
 * a toggle button that shows whether the current photo matches any order item. currentPosition is
 * shared between the scroll listener, which updates it once a page is completely visible, and the
 * button, which reads it. A click recolours the icon and passes the photo and its index to
 * listener. orderItems is only read here, and isPhotoSelected scans it again on every check.
 */
package com.zenvatia.printicularandroid.ui.imagepreview

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.util.GeneralUtils

class PreviewDialog(
    context: Context,
    private val orderItems: List<OrderItem>,
    private val photos: List<Photo>,
    private val position: Int,
    private var backgroundColorInt: Int = 0,
    private val listener: PreviewOnClickListener
) : AlertDialog(context) {
    private var recyclerView: RecyclerView? = null
    /**
     * The first highlight below reads photos[currentPosition] directly, so position must be a
     * valid index into photos.
     */
    private var currentPosition: Int = position
    private var button: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_preview)
        // The window background is transparent, so only the recycler's colour shows. The default
        // backgroundColorInt of 0 is the ARGB value for fully transparent.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        recyclerView = findViewById(R.id.preview_recycler_view)
        button = findViewById(R.id.toggle_add_to_cart)

        recyclerView?.setBackgroundColor(backgroundColorInt)
        recyclerView?.adapter = PreviewAdapter(photos)

        val snapHelper = PagerSnapHelper()
        // PagerSnapHelper makes each fling settle on exactly one item, so a single page fills the
        // view.
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView?.scrollToPosition(position)
        recyclerView?.smoothScrollBy(1, 0)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reacting to SETTLING as well as IDLE lets the button update as soon as a fling
                // is heading for a page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // as? returns null for any other layout manager, and then no position is
                    // tracked.
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    if (layoutManager != null) {
                        val completelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        // While two pages are each partly on screen, no item is completely
                        // visible. currentPosition then keeps the last whole page instead of being
                        // set to -1.
                        if (completelyVisiblePosition == RecyclerView.NO_POSITION) {
                            return
                        } else {
                            currentPosition = completelyVisiblePosition
                            val isPhotoSelected = isPhotoSelected(photos[currentPosition])
                            highlightButtonIcon(isPhotoSelected)
                        }
                    }
                }
            }
        })

        button?.setOnClickListener {
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val isPhotOrderPhoto = isPhotoSelected(photos[currentPosition])
            // The icon takes the opposite of the current match before the listener is told. The
            // colour therefore flips even though orderItems is not changed here.
            highlightButtonIcon(isPhotOrderPhoto.not())
            listener.onAddToCart(photos[currentPosition], currentPosition)
        }

        highlightButtonIcon(isPhotoSelected(photos[currentPosition]))
    }

    private fun highlightButtonIcon(isPhotoSelected: Boolean) {
        val drawable: Drawable? = button?.drawable
        val color = if (isPhotoSelected)
            ContextCompat.getColor(context, R.color.colorAccent)
        else
            ContextCompat.getColor(context, R.color.material_light_black)

        // SRC_ATOP paints the colour over the drawable's opaque pixels only, keeping its shape.
        // The same drawable instance is tinted and then set back on the button.
        drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        button?.setImageDrawable(drawable)
    }

    private fun isPhotoSelected(photo: Photo): Boolean {
        // The scan is linear and returns on the first match; an empty orderItems always gives
        // false.
        for (orderItem in orderItems) {
            if (GeneralUtils.isTheSamePhoto(photo, orderItem)) {
                return true
            }
        }
        return false
    }
}

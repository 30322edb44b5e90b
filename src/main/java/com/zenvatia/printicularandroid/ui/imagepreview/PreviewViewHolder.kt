/*
 * Holds one preview page and loads a Uri into its ImageView through Glide's generated GlideApp
 * API. The image is scaled to fit inside the view, and with memory and disk caching both turned
 * off, each bind loads it again.
 */
package com.zenvatia.printicularandroid.ui.imagepreview

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R

class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The ImageView is looked up once per holder, not on every bind.
     */
    private val imageView = itemView.findViewById<ImageView>(R.id.preview_image_view)

    fun setImage(imageUri: Uri) {
        with(imageView) {
            // Glide ties the request to this view, and into(this) cancels the request left over
            // when a recycled holder is bound again.
            GlideApp.with(this)
                .load(imageUri)
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(this)
        }
    }
}

/*
 * Adapts a list of Photo objects for a RecyclerView, inflating one item_preview cell per photo and
 * handing each holder the Uri to load.
 */
package com.zenvatia.printicularandroid.ui.imagepreview

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvatia.photokit.SourceTypeEnum
import com.zenvatia.photokit.models.Photo
import com.zenvatia.printicularandroid.R

class PreviewAdapter(
    private val photos: List<Photo>
) : RecyclerView.Adapter<PreviewViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PreviewViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        val view = layoutInflater.inflate(R.layout.item_preview, parent, false)
        return PreviewViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: PreviewViewHolder,
        position: Int
    ) {
        // A DESIGNER_PRINTS photo with a non-blank previewUrlString shows that parsed URL. Every
        // other photo, including a designer print whose preview string is null or blank, shows
        // photo.uri.
        if (photos[position].sourceTypeEnum == SourceTypeEnum.DESIGNER_PRINTS && !photos[position].previewUrlString.isNullOrBlank()) {
            val passUri = Uri.parse(photos[position].previewUrlString)
            holder.setImage(passUri)
        } else {
            holder.setImage(photos[position].uri)
        }
    }

    override fun getItemCount() = photos.size

}

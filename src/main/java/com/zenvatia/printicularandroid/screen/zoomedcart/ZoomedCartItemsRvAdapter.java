/*
 * Shows a cart entry's preview photos in a RecyclerView: each page inflates item_preview into a
 * PreviewViewHolder, which is handed a Uri chosen per photo.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.ui.imagepreview.PreviewViewHolder;

import java.util.List;

/**
 * One full-size page per preview image of a single cart entry. A designer print shows its preview
 * picture when it has one.
 */
public class ZoomedCartItemsRvAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

    /**
     * Both the item count and binding read this list, so positions map one-to-one onto the order
     * item's preview photos.
     */
    private final List<Photo> mPhotos;

    public ZoomedCartItemsRvAdapter(OrderItem orderItem) {
        mPhotos = orderItem.getPreviewPhotos();
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        Photo photo = mPhotos.get(position);
        String previewUrl = photo.getPreviewUrlString();
        // TextUtils.isEmpty treats both a null and an empty preview URL as missing, so the photo's
        // own Uri is used; otherwise the URL string is parsed, so setImage always receives a Uri.
        holder.setImage(TextUtils.isEmpty(previewUrl) ? photo.getUri() : Uri.parse(previewUrl));
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }
}

/*
 * Shows photo thumbnails in a RecyclerView, loading each image with Glide. A tick marks photos
 * that match an order item, and a highlight label marks Google photos with a high print score. The
 * order list is held by reference and read only at bind time, so changes to it show after the next
 * rebind. updateList swaps the photo list and redraws every row.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenvatia.photokit.models.GooglePhoto;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.googlephotos.QualityScore;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.ui.SquareWidthImageView;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import java.util.List;

/**
 * Adapter for thumbnails
 */
public class ThumbnailRvAdapter extends RecyclerView.Adapter<ThumbnailRvAdapter.ThumbnailViewHolder> {

    /**
     * Replaced as a whole by updateList; the adapter never changes the list's contents.
     */
    private List<Photo> mPhotosToDisplay;
    /**
     * Read on every bind, so changes to the order list made elsewhere appear once rows are bound
     * again.
     */
    private final List<OrderItem> mOrderItems;

    public ThumbnailRvAdapter(List<Photo> photosToDisplay, List<OrderItem> orderItems) {
        mPhotosToDisplay = photosToDisplay;
        mOrderItems = orderItems;
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        Photo photo = mPhotosToDisplay.get(position);
        // Options are built per bind: center crop, the placeholder drawable while loading, and
        // Glide's automatic disk cache choice.
        RequestOptions coverOptions = new RequestOptions().centerCrop().placeholder(R.drawable.img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(holder.itemView.getContext()).load(photo.getThumbnailUri()).apply(coverOptions)
                .into(holder.mIvThumbnail);

        // Recycled holders keep the visibility set for their last photo, so the tick is reset
        // before the check. INVISIBLE keeps its layout space.
        holder.mIvTick.setVisibility(View.INVISIBLE);
        // Stops at the first order item that GeneralUtils.isTheSamePhoto matches.
        for (OrderItem orderItem : mOrderItems) {
            if (GeneralUtils.isTheSamePhoto(photo, orderItem)) {
                holder.mIvTick.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Reset for the same recycling reason; only a GooglePhoto whose print score is HIGH shows
        // the label.
        holder.mTvHighlight.setVisibility(View.INVISIBLE);
        if (photo instanceof GooglePhoto && ((GooglePhoto) photo).getPrintScore() == QualityScore.HIGH) {
            holder.mTvHighlight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mPhotosToDisplay.size();
    }

    public void updateList(List<Photo> photos) {
        mPhotosToDisplay = photos;
        // Without a diff, every row is rebound, which also refreshes ticks for the current order
        // items.
        notifyDataSetChanged();
    }

    /**
     * The four fields are filled by ButterKnife.bind, which uses the matching _ViewBinding class.
     */
    static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.galvaren.printaphotie.R.id.iv_thumbnail)
        SquareWidthImageView mIvThumbnail;
        @BindView(com.galvaren.printaphotie.R.id.iv_tick)
        ImageView mIvTick;
        @BindView(R.id.tv_highlight)
        TextView mTvHighlight;
        @BindView(R.id.fl_base)
        FrameLayout mFlBase;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

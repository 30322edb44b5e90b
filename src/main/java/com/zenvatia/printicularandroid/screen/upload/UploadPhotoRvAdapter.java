/*
 * Supplies the upload screen's horizontal strip with one thumbnail per photo, in list order. Each
 * holder is inflated from item_upload_photo and bound through ButterKnife. Each bind asks Glide to
 * load the photo's thumbnail URI, center-cropped, with a placeholder shown while it loads.
 */
package com.zenvatia.printicularandroid.screen.upload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideRequests;
import com.zenvatia.printicularandroid.R;

import java.util.ArrayList;
import java.util.List;

public class UploadPhotoRvAdapter extends RecyclerView.Adapter<UploadPhotoRvAdapter.UploadPhotoViewHolder> {

    private GlideRequests mGlideRequests;
    private final List<Photo> mPhotos;

    public UploadPhotoRvAdapter(GlideRequests glideRequests, ArrayList<Photo> photos) {
        mGlideRequests = glideRequests;
        // Keeps the list that is passed in rather than a copy, so item count and positions follow
        // that list; initUI builds a fresh list for each adapter.
        mPhotos = photos;
    }

    @Override
    public UploadPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_photo, parent, false);
        return new UploadPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadPhotoViewHolder holder, int position) {
        // Glide replaces any earlier request on the same ImageView, so a recycled holder switches
        // to this photo's load.
        mGlideRequests
                .load(mPhotos.get(position).getThumbnailUri())
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.mIvUploadPhoto);
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    static class UploadPhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_upload_photo)
        ImageView mIvUploadPhoto;

        public UploadPhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

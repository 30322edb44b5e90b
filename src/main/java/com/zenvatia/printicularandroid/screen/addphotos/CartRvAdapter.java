package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;

import java.util.List;

/**
 * One thumbnail per cart entry. The list is the caller's, kept by reference: the caller changes it
 * and then notifies this adapter.
 */
public class CartRvAdapter extends RecyclerView.Adapter<CartRvAdapter.CartViewHolder> {

    private final List<OrderItem> mOrderItems;
    private final CartItemOnClickListener mListener;

    public CartRvAdapter(List<OrderItem> orderItems, CartItemOnClickListener listener) {
        mOrderItems = orderItems;
        mListener = listener;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_photo, parent, false);
        CartViewHolder holder = new CartViewHolder(view);
        // The position is read at click time, so it follows removals; a row on its way out has none.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.img_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(holder.itemView.getContext()).load(mOrderItems.get(position).getOriginalPhoto().getThumbnailUri())
                .apply(options).into(holder.mIvPhoto);
    }

    @Override
    public int getItemCount() {
        return mOrderItems.size();
    }

    /**
     * Told which cart entry was tapped, by its index in the order's items.
     */
    public interface CartItemOnClickListener {
        void onItemClick(int position);
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvPhoto;

        CartViewHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.iv_upload_photo);
        }
    }
}

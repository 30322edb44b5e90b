/*
 * Builds the choose-size list. Each row binds one entry of the order, loads its thumbnail and
 * rebuilds a column of size rows from getSizes, each showing a price, a too-small warning and the
 * current quantity. The plus and minus buttons change the entry's line items through OrderHelper
 * and then redraw that row. The order is read live on every bind and count, so changes made
 * elsewhere show once the adapter is notified.
 */
package com.zenvatia.printicularandroid.screen.choosesize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;
import com.zenvatia.printicularandroid.util.ProductUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per cart entry: its photo and the sizes it can be printed in, each with its price and
 * quantity. A photo is offered every size that takes a photo; a product entry (sticker, gift,
 * voucher) only its own product. The buttons change the entry's line items in the order.
 */
public class SizeRvAdapter extends RecyclerView.Adapter<SizeRvAdapter.OrderItemViewHolder> {

    /**
     * Kept by reference: rows and the item count are read from its order items each time.
     */
    private final PrinticularOrder mOrder;
    /**
     * Filtered once in the constructor, so every photo row offers the same sizes in the products'
     * own order.
     */
    private final List<Product> mPhotoProducts = new ArrayList<>();

    public SizeRvAdapter(PrinticularOrder order, List<Product> products) {
        mOrder = order;
        for (Product product : products) {
            // Products without a minimum of images need no photo (see UploadUtils).
            if (product.getMinImages() != null && product.getMinImages() > 0) {
                // A null minimum or a minimum of 0 leaves the product out, and a minimum of 1 or
                // more keeps it.
                mPhotoProducts.add(product);
            }
        }
    }

    @NonNull
    @Override
    public OrderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_size, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        OrderItem orderItem = mOrder.getOrderItems().get(position);
        Glide.with(context).load(orderItem.getOriginalPhoto().getThumbnailUri())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.img_placeholder))
                .into(holder.mIvPhoto);

        // Holders are recycled, so the size rows of the previous entry are cleared before this
        // entry's rows are added.
        holder.mLlSizes.removeAllViews();
        for (Product product : getSizes(orderItem)) {
            View sizeView = LayoutInflater.from(context).inflate(R.layout.item_size, holder.mLlSizes, false);
            ((TextView) sizeView.findViewById(R.id.tv_size_name)).setText(product.getShortDescription());
            // The price depends on the print service and the store, so the same size can cost
            // differently for pickup and delivery.
            Double price = PrintServiceUtils.getPrice(context, mOrder.getPrintService(), product, mOrder.getStore());
            ((TextView) sizeView.findViewById(R.id.tv_size_price)).setText(GeneralUtils.getPriceString(context, price));
            // The warning shows when the photo is too small for this size, but the size can still
            // be chosen.
            boolean isLargeEnough = ProductUtils.INSTANCE.isPhotoLargeEnough(orderItem.getPhoto(), product);
            sizeView.findViewById(R.id.tv_size_warning).setVisibility(isLargeEnough ? View.GONE : View.VISIBLE);
            LineItem lineItem = OrderHelper.INSTANCE.gatherLineItem(orderItem, product);
            ((TextView) sizeView.findViewById(R.id.tv_size_quantity)).setText(String.valueOf(lineItem == null ? 0 : lineItem.getQuantity()));
            sizeView.findViewById(R.id.ib_size_add).setOnClickListener(view -> {
                addOne(orderItem, product);
                // Rebinding the row redraws every size's quantity. The position is read at click
                // time so that it stays current after other rows move.
                notifyItemChanged(holder.getAdapterPosition());
            });
            sizeView.findViewById(R.id.ib_size_subtract).setOnClickListener(view -> {
                removeOne(orderItem, product);
                notifyItemChanged(holder.getAdapterPosition());
            });
            holder.mLlSizes.addView(sizeView);
        }
    }

    @Override
    public int getItemCount() {
        return mOrder.getOrderItems().size();
    }

    private List<Product> getSizes(OrderItem orderItem) {
        if (!orderItem.isProductOrderItem()) {
            // Photo entries share the filtered list itself, with no copy.
            return mPhotoProducts;
        }
        // Distinct products of the entry's line items, in first-seen order. A size whose line item
        // is removed therefore no longer appears in the row.
        List<Product> sizes = new ArrayList<>();
        for (LineItem lineItem : orderItem.getLineItems()) {
            if (!sizes.contains(lineItem.getProduct())) {
                sizes.add(lineItem.getProduct());
            }
        }
        return sizes;
    }

    private static void addOne(OrderItem orderItem, Product product) {
        LineItem lineItem = OrderHelper.INSTANCE.gatherLineItem(orderItem, product);
        if (lineItem == null) {
            // The first copy of a size creates its line item, and later taps raise that line
            // item's quantity, for example from 2 to 3.
            OrderHelper.INSTANCE.addNewLineItem(orderItem, product);
        } else {
            lineItem.setQuantity(lineItem.getQuantity() + 1);
        }
    }

    /**
     * Taking the last copy away removes the size from the entry.
     */
    private static void removeOne(OrderItem orderItem, Product product) {
        LineItem lineItem = OrderHelper.INSTANCE.gatherLineItem(orderItem, product);
        // Nothing to take away when this size was never chosen.
        if (lineItem == null) {
            return;
        }
        // A quantity of 3 goes to 2, and a quantity of 1 removes the line item instead of reaching
        // 0.
        if (lineItem.getQuantity() > 1) {
            lineItem.setQuantity(lineItem.getQuantity() - 1);
        } else {
            OrderHelper.INSTANCE.removeLineItem(orderItem, lineItem);
        }
    }

    static class OrderItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvPhoto;
        final LinearLayout mLlSizes;

        OrderItemViewHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.iv_photo);
            mLlSizes = itemView.findViewById(R.id.ll_sizes);
        }
    }
}

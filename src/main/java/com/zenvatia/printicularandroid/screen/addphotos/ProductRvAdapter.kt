/*
 * Binds a list of products into thumbnail rows that show the feature image, the price, the names
 * and the HTML-rendered long description. It also shows a shipping-only label for one category and
 * a tick when any order item already holds the product. The order items are read again on every
 * bind, so the tick reflects their current line items. updateList swaps the product list and
 * redraws every row.
 */
package com.zenvatia.printicularandroid.screen.addphotos

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.PrintServiceUtils
import kotlinx.android.synthetic.main.item_product_feature_thumbnail.view.*

class ProductRvAdapter(private var productsToDisplay: List<Product>, private val orderItems: List<OrderItem>) : RecyclerView.Adapter<ProductRvAdapter.ProductViewHolder>() {

    override fun getItemCount() = productsToDisplay.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_feature_thumbnail, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int)  {
        val product = productsToDisplay[position]
        // The price is resolved on each bind from the context and the product, then formatted with
        // GeneralUtils.
        val price = PrintServiceUtils.getPrintServicePrice(holder.itemView.context, product)
        // Takes the first image flagged as the feature; when none is flagged, Glide is given a
        // null url.
        product.productImages.find {
            it.productImageMetaData.isFeature
        }.let { featureImage ->
            GlideApp.with(holder.itemView.context)
                .load(featureImage?.url)
                .fitCenter()
                .into(holder.itemView.iv_thumbnail)
        }

        holder.itemView.tv_price.text = GeneralUtils.getPriceString(holder.itemView.context, price)
        holder.itemView.tv_product_name.text = product.shortDescription
        // The long description holds HTML markup, which is parsed into styled text.
        holder.itemView.tv_product_long_description.text = Html.fromHtml(product.longDescription)

        // Only category 36 gets the shipping-only label; the others use INVISIBLE, so the row
        // keeps its layout space.
        if (product.categoryId == 36) {
            holder.itemView.tv_shipping.text = holder.itemView.context.getString(R.string.shipping_only)
            holder.itemView.tv_shipping.visibility = View.VISIBLE
        } else {
            holder.itemView.tv_shipping.visibility = View.INVISIBLE
        }

        // Show the tick when any order item already contains this product
        holder.itemView.iv_tick.visibility = View.INVISIBLE
        // The tick is reset above because holders are recycled and may still show an earlier
        // product's tick. This return leaves onBindViewHolder at the first match, and the loop is
        // the last step.
        orderItems.forEach {
            // A line item counts only when its product equals this product under Product's
            // equality.
            if (it.lineItems.any { lineItem -> lineItem.product == product }) {
                holder.itemView.iv_tick.visibility = View.VISIBLE
                return
            }
        }
    }

    fun updateList(productsToDisplay: List<Product>) {
        // Keeps the given list by reference; no per-item changes are computed, so every row is
        // redrawn.
        this.productsToDisplay = productsToDisplay
        notifyDataSetChanged()
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view)
}

/*
 * Feeds an order-summary RecyclerView: product rows come first, followed by summary rows for
 * subtotal, savings, freight, total and tax. Incoming line items are merged by product into the
 * representations held in values. getItemViewType maps each position to a row type from the
 * presenter's delivery, discount and subtotal flags. onCreateViewHolder builds the holder that
 * matches that type, and onBindViewHolder hands it to the presenter, passing a representation only
 * for product rows. The row count also comes from the presenter, so it must agree with the summary
 * rows that getItemViewType produces.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.LineItemRepresentation
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.FreightViewHolder
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.LineItemViewHolder
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.SavingsViewHolder
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.SubTotalViewHolder
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.TaxViewHolder
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.TotalViewHolder

class LineItemAdapter(
    lineItems: List<LineItem>,
    private val listPresenter: PlaceOrderNewContract.LineItemListPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes are returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder, so each must stay distinct.
     */
    companion object {
        private const val ITEM_VIEW = 0
        private const val SAVINGS_VIEW = 1
        private const val FREIGHT_VIEW = 2
        private const val TOTAL_VIEW = 3
        private const val SUBTOTAL_VIEW = 4
        private const val TAX_VIEW = 5
    }

    /**
     * Holds one entry per distinct product, with quantities summed by
     * createLineItemRepresentations.
     */
    var values: ArrayList<LineItemRepresentation> = ArrayList()

    init {
        createLineItemRepresentations(lineItems)
    }

    /**
     * Subtotal, tax and product rows share one layout but get different holder classes, and
     * onBindViewHolder relies on that class in its casts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            SAVINGS_VIEW -> {
                val view = inflater.inflate(R.layout.item_savings_place_order_new, parent, false)
                SavingsViewHolder(view)
            }
            FREIGHT_VIEW -> {
                val view = inflater.inflate(R.layout.item_freight_place_order_new, parent, false)
                FreightViewHolder(view)
            }
            TOTAL_VIEW -> {
                val view = inflater.inflate(R.layout.item_total_place_order_new, parent, false)
                TotalViewHolder(view)
            }
            SUBTOTAL_VIEW -> {
                val view = inflater.inflate(R.layout.item_line_item_place_order_new, parent, false)
                SubTotalViewHolder(view)
            }
            TAX_VIEW -> {
                val view = inflater.inflate(R.layout.item_line_item_place_order_new, parent, false)
                TaxViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_line_item_place_order_new, parent, false)
                LineItemViewHolder(view)
            }
        }
    }

    // Summary rows follow the product rows; which ones appear depends on delivery, discount and subtotal settings.
    override fun getItemViewType(position: Int): Int {
        // With 5 representations, this is 3 when showOnlyFinalPriceCharacteristics is true and 5
        // otherwise; the summary rows start at this index.
        val lastProductPosition =
            if (listPresenter.showOnlyFinalPriceCharacteristics()) values.size - 2 else values.size

        // Delivery with discount, flag false and 3 values: positions 0–2 are items, 3 is subtotal,
        // 4 savings, 5 freight, 6 total and 7 tax. With the flag true, position +2 becomes a
        // second savings match instead of freight.
        return if (listPresenter.isDelivery()) {
            if (listPresenter.hasDiscount()) {
                when {
                    position < lastProductPosition -> ITEM_VIEW
                    position == lastProductPosition ->
                        SUBTOTAL_VIEW
                    position == lastProductPosition + 1 || (position == lastProductPosition + 2 && listPresenter.showOnlyFinalPriceCharacteristics()) ->
                        SAVINGS_VIEW
                    position == lastProductPosition + 2 && !listPresenter.showOnlyFinalPriceCharacteristics() ->
                        FREIGHT_VIEW
                    position == lastProductPosition + 3 ->
                        TOTAL_VIEW
                    position == lastProductPosition + 4 ->
                        TAX_VIEW
                    else -> ITEM_VIEW
                }
            } else {
                when {
                    position < lastProductPosition -> ITEM_VIEW
                    position == lastProductPosition ->
                        SUBTOTAL_VIEW
                    position == lastProductPosition + 1 ->
                        FREIGHT_VIEW
                    position == lastProductPosition + 2 ->
                        TOTAL_VIEW
                    position == lastProductPosition + 3 ->
                        TAX_VIEW
                    else -> ITEM_VIEW
                }
            }
        } else {
            // These branches have no position-below check, so every earlier position falls through
            // to else as ITEM_VIEW.
            if (listPresenter.hasDiscount()) {
                when {
                    // Without a subtotal, savings sits at lastProductPosition and total comes
                    // right after it; with a subtotal, both shift down by one.
                    position == lastProductPosition && !listPresenter.shouldShowSubtotal() ->
                        SAVINGS_VIEW
                    position == lastProductPosition + 1 && !listPresenter.shouldShowSubtotal() ->
                        TOTAL_VIEW
                    position == lastProductPosition && listPresenter.shouldShowSubtotal() ->
                        SUBTOTAL_VIEW
                    position == lastProductPosition + 1 && listPresenter.shouldShowSubtotal() ->
                        SAVINGS_VIEW
                    position == lastProductPosition + 2 ->
                        TOTAL_VIEW
                    else -> ITEM_VIEW
                }
            } else {
                // With no discount, total directly follows the products, or follows the subtotal
                // when one is shown.
                when {
                    position == lastProductPosition && !listPresenter.shouldShowSubtotal() ->
                        TOTAL_VIEW
                    position == lastProductPosition && listPresenter.shouldShowSubtotal() ->
                        SUBTOTAL_VIEW
                    position == lastProductPosition + 1 -> TOTAL_VIEW
                    else -> ITEM_VIEW
                }
            }
        }
    }

    /**
     * Positions at or beyond this count are never requested, so any summary rows it leaves out are
     * never shown.
     */
    override fun getItemCount(): Int {
        return listPresenter.itemCount(values)
    }

    /**
     * Each cast holds only because onCreateViewHolder pairs every type code with its holder class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            SUBTOTAL_VIEW -> {
                listPresenter.bindToView(holder as SubTotalViewHolder)
            }
            TAX_VIEW ->
                listPresenter.bindToView(holder as TaxViewHolder)
            SAVINGS_VIEW ->
                listPresenter.bindToView(holder as SavingsViewHolder)
            FREIGHT_VIEW ->
                listPresenter.bindToView(holder as FreightViewHolder)
            TOTAL_VIEW ->
                listPresenter.bindToView(holder as TotalViewHolder)
            else ->
                listPresenter.bindToView(holder as LineItemViewHolder, values[position])
        }
    }

    /**
     * Assigns a fresh list so that quantities from the previous items are not merged into the new
     * ones; this method does not notify the adapter itself.
     */
    fun setLineItemValues(lineItems: List<LineItem>) {
        this.values = ArrayList()
        createLineItemRepresentations(lineItems)
    }

    /**
     * Items A×2, B×1, A×3 become [A:5, B:1], with order set by each product's first appearance.
     * Each item scans the existing entries, so cost grows with items times distinct products.
     */
    private fun createLineItemRepresentations(lineItems: List<LineItem>) {
        lineItems.forEach { lineItem ->
            var itemFound = false
            for (representation in values) {
                // Compares products with ==, which in Kotlin calls equals on the product.
                if (representation.product == lineItem.product) {
                    itemFound = true
                    representation.quantity += lineItem.quantity
                    break
                }
            }
            if (!itemFound) values.add(
                LineItemRepresentation(
                    lineItem.product,
                    lineItem.quantity,
                    0.0
                )
            )
        }
    }
}

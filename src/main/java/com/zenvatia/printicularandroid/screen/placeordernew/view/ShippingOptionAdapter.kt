/*
 * Shows the available shipping methods in a RecyclerView and tracks which one is selected. Each
 * row is inflated from the shipping option layout, filled by ShippingMethodViewHolder, and styled
 * as selected when its method equals the stored selection. Tapping a row first updates the
 * selection, which redraws the old and new rows, then passes the method to the onClick callback.
 * Callers can also change the selection directly through setSelectedShippingOption.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders.ShippingMethodViewHolder

/**
 * Adapter for the Shipping Option list View
 */
class ShippingOptionAdapter(var printServiceShippingMethods: List<PrintServiceShippingMethod>, private var selectedShippingMethod: PrintServiceShippingMethod? = null, private val onClick: (PrintServiceShippingMethod) -> Unit)
    : RecyclerView.Adapter<ShippingMethodViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShippingMethodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shipping_option, parent, false)
        return ShippingMethodViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShippingMethodViewHolder, position: Int) {
        val currentItem = printServiceShippingMethods[position]
        holder.setShippingModelDetails(currentItem)
        // Equality uses the method's equals, and a null selection matches no row; setSelected must
        // follow so that recycled holders restyle.
        holder.itemView.isSelected = selectedShippingMethod == currentItem
        holder.setSelected(holder.itemView.isSelected)
        holder.itemView.setOnClickListener {
            setSelectedShippingOption(currentItem)
            onClick.invoke(currentItem)
        }
    }

    override fun getItemCount(): Int = printServiceShippingMethods.size

    fun setSelectedShippingOption(shippingOption: PrintServiceShippingMethod?) {
        // The old index is read before the selection is overwritten; a null or unchanged selection
        // gives -1, so no row is redrawn twice.
        val previouslySelectedIndex = if (selectedShippingMethod != null && selectedShippingMethod != shippingOption) {
            printServiceShippingMethods.indexOf(selectedShippingMethod!!)
        } else {
            -1
        }
        selectedShippingMethod = shippingOption
        if (previouslySelectedIndex >= 0) {
            notifyItemChanged(previouslySelectedIndex)
        }
        // indexOf gives -1 for null or an absent method, so nothing is redrawn; moving the
        // selection from index 2 to 0 redraws rows 2 and 0.
        val indexOfSelectedItem = printServiceShippingMethods.indexOf(shippingOption)
        if (indexOfSelectedItem >= 0) {
            notifyItemChanged(indexOfSelectedItem)
        }
    }
}

/*
 * Fills the cart's subtotal row. Both methods set the label from the subtotal string resource.
 * They then show either the amount with two decimals in the default locale (12.5 becomes "12.50")
 * or the address prompt when no subtotal exists yet.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

/**
 * View Holder to represent a subtotal of the cart
 */
class SubTotalViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.SubTotalViewHolder {

    private var itemNameTextView: TextView = view.findViewById(R.id.text_view_total_text)
    private var totalTextView: TextView = view.findViewById(R.id.text_view_total_price)

    override fun setSubTotal(subTotal: Double) {
        itemNameTextView.text = itemView.context.getString(R.string.subtotal)
        totalTextView.text = String.format("%.2f", subTotal)
    }

    override fun setNoSubTotalDefault() {
        itemNameTextView.text = itemView.context.getString(R.string.subtotal)
        totalTextView.text = itemView.context.getString(R.string.please_enter_address)
    }
}

/*
 * Shows one cart line as "quantity @ product name" next to its subtotal. Each setter stores its
 * value and redraws its view, and the label is rebuilt from both stored fields. Setting quantity
 * before the name therefore briefly renders "2 @ null".
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

/**
 * View Holder to represent a line item of the cart
 */
class LineItemViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.LineItemViewHolder {

    private var productName: String? = null
    private var quantity: Int? = null
    private var subtotal: Double? = null

    private var itemNameTextView: TextView = view.findViewById(R.id.text_view_total_text)
    private var totalTextView: TextView = view.findViewById(R.id.text_view_total_price)

    override fun bindView(quantity: Int, productName: String, subTotal: Double) {
        setQuantity(quantity)
        setProductName(productName)
        setSubTotal(subTotal)
    }

    override fun setQuantity(quantity: Int) {
        this.quantity = quantity
        setItemNameText()
    }

    override fun setProductName(productName: String) {
        this.productName = productName
        setItemNameText()
    }

    override fun setSubTotal(subTotal: Double) {
        subtotal = subTotal
        // Two decimals in the default locale, so 3.5 shows as "3.50".
        totalTextView.text = String.format("%.2f", subtotal)
    }

    private fun setItemNameText() {
        // A field that is still null is formatted as "null".
        itemNameTextView.text = String.format("%d @ %s", quantity, productName)
    }
}

/*
 * Fills the cart's tax row: setTaxName sets the label to the given text, and setTax stores and
 * shows the amount via Double.toString.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

/**
 * View Holder to represent the Tax total of the cart
 */
class TaxViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.TaxViewHolder {

    private var taxValue: Double? = null

    private var taxNameTextView: TextView = view.findViewById(R.id.text_view_total_text)
    private var taxValueTextView: TextView = view.findViewById(R.id.text_view_total_price)

    override fun setTaxName(string: String) {
        taxNameTextView.text = string
    }

    override fun setTax(value: Double) {
        taxValue = value
        // No rounding or currency is applied, so 1.5 shows as "1.5".
        taxValueTextView.text = value.toString()
    }

    /**
     * Only the amount is replaced with the address prompt; any earlier label stays.
     */
    override fun setNoFreightDefault() {
        taxValueTextView.text = itemView.context.getString(R.string.please_enter_address)
    }
}

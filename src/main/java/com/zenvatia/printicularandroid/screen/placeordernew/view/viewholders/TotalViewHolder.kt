/*
 * Shows the order total row of a list. setCountry and setTotal each store their part of the state
 * and then redraw both text views through setTextValues, so they can be called in either order and
 * the latest values always show. setNoFreightDefault instead overwrites both views with a header
 * and an address prompt. That prompt stays until one of the setters runs again.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

class TotalViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.TotalViewHolder {

    private val itemNameTextView: TextView
    private val totalTextView: TextView

    private var currency: String? = null
    private var taxInclusive: Boolean? = null
    private var taxName: String? = null
    private var total: Double? = null

    init {
        itemNameTextView = view.findViewById(R.id.text_view_total_text)
        totalTextView = view.findViewById(R.id.text_view_total_price)
    }

    override fun setCountry(currency: String, taxInclusive: Boolean, taxName: String) {
        this.currency = currency
        this.taxInclusive = taxInclusive
        this.taxName = taxName
        setTextValues()
    }

    override fun setTotal(totalAmount: Double) {
        total = totalAmount
        setTextValues()
    }

    override fun setNoFreightDefault() {
        itemNameTextView.text = itemView.context.getString(R.string.total_header)
        totalTextView.text = itemView.context.getString(R.string.please_enter_address)
    }

    private fun setTextValues() {
        // A taxInclusive that is still null (setCountry not yet called) is treated as false and
        // takes the in-store branch.
        if (taxInclusive == true) {
            itemNameTextView.text = "${itemView.context.getString(R.string.total_header)} ${itemView.context.getString(R.string.total_tax, currency, taxName)}"
        } else {
            itemNameTextView.text = itemView.context.getString(R.string.total_tax_in_store, currency)
        }
        // Uses the default locale, so 12.5 becomes "12.50" or, in some locales, "12,50".
        totalTextView.text = String.format("%.2f", total)
    }

}

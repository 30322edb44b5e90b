/*
 * Fills the cart's freight row with the chosen shipping method's label and cost, or with
 * placeholder text. setShippingMethodText sets the label and setFreight sets the amount.
 * setFreightDefault resets only the label, while setNoFreightDefault also replaces the amount with
 * the address prompt string.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

/**
 * View Holder to represent the freight total of the cart
 */
class FreightViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.FreightViewHolder {

    private var freightValue: Double? = null

    private var freightNameTextView: TextView = view.findViewById(R.id.text_view_freight_text)
    private var freightValueTextView: TextView = view.findViewById(R.id.text_view_freight_price)


    override fun setFreight(freight: Double) {
        freightValue = freight
        // Written with Double.toString, so 4.5 shows as "4.5".
        freightValueTextView.text = freight.toString()
    }

    override fun setShippingMethodText(printServiceShippingMethod: PrintServiceShippingMethod) {
        val name = printServiceShippingMethod.name
        val description = printServiceShippingMethod.description
        var shippingOptionName = name
        // The description goes on a second line only when it is non-blank, e.g. "Standard" and
        // "3-5 days" give two lines.
        if (!description.isNullOrBlank()) {
            shippingOptionName += "\n$description"
        }
        freightNameTextView.text = shippingOptionName
    }

    /**
     * The amount text is left as it was.
     */
    override fun setFreightDefault() {
        freightNameTextView.text = itemView.context.getString(R.string.freight)

    }

    override fun setNoFreightDefault() {
        freightNameTextView.text = itemView.context.getString(R.string.freight)
        freightValueTextView.text = itemView.context.getString(R.string.please_enter_address)
    }

}

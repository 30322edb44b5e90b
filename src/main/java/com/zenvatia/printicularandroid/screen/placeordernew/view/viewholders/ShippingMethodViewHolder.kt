/*
 * Renders one shipping option row with its name, optional delivery description, and price built by
 * GeneralUtils.getPriceString. It also switches text colour and weight between the selected and
 * unselected looks. ShippingOptionAdapter calls setShippingModelDetails and then setSelected on
 * every bind. Because holders are recycled, each call must set every property it touches in both
 * cases.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.util.GeneralUtils

class ShippingMethodViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.ShippingMethodView {

    private val titleTextView = view.findViewById<TextView>(R.id.text_view_shipping_option_name)
    private val deliveryTimeTextView = view.findViewById<TextView>(R.id.text_view_shipping_time)
    private val deliveryPriceTextView = view.findViewById<TextView>(R.id.text_view_shipping_price)

    override fun setShippingModelDetails(printServiceShippingMethod: PrintServiceShippingMethod) {
        titleTextView.text = printServiceShippingMethod.name
        deliveryTimeTextView.text = printServiceShippingMethod.description
        deliveryPriceTextView.text = GeneralUtils.getPriceString(itemView.context, printServiceShippingMethod.freightTotal)
        // Hides the description when it is null or blank so no empty line remains; it is set on
        // every bind because a recycled view keeps its old visibility.
        deliveryTimeTextView.visibility = if (printServiceShippingMethod.description.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Both branches set colour on all three views and typeface on the time and price, so a
     * recycled row never keeps bold text from an earlier selected row. The title's typeface is
     * never changed.
     */
    override fun setSelected(isSelected: Boolean) {
        if (isSelected) {
            titleTextView.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            deliveryTimeTextView.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            deliveryTimeTextView.setTypeface(null, Typeface.BOLD)
            deliveryPriceTextView.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            deliveryPriceTextView.setTypeface(null, Typeface.BOLD)
        } else {
            titleTextView.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.tab_indicator_text))
            deliveryTimeTextView.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.tab_indicator_text))
            deliveryTimeTextView.setTypeface(null, Typeface.NORMAL)
            deliveryPriceTextView.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.tab_indicator_text))
            deliveryPriceTextView.setTypeface(null, Typeface.NORMAL)
        }
    }
}

/*
 * Shows a coupon's discount amount: setDiscount stores the value and writes it with
 * Double.toString, so 2.0 appears as "2.0" with no currency formatting.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

/**
 * View Holder to represent the coupon applied to the cart
 */
class SavingsViewHolder(view: View) : RecyclerView.ViewHolder(view), PlaceOrderNewContract.CouponViewHolder {

    private var savings: Double? = null

    private var savingsValueTextView = view.findViewById<TextView>(R.id.text_view_savings_price)

    override fun setDiscount(discount: Double) {
        savings = discount
        savingsValueTextView.text = savings?.toString()
    }
}

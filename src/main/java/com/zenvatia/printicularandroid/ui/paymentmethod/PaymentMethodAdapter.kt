/*
 * Turns a list of payment configurations into one tappable row each and hands the tapped
 * configuration to an optional callback. Binding chooses the label, icon and click action by the
 * configuration's runtime type. SimplyBlu and Stripe rows use the configuration's own display name
 * and image URL, with a string resource and card drawable as fallbacks. Pay-in-store rows get a
 * fixed label and no icon. A configuration of any other type gets no text, icon or listener set
 * here.
 */
package com.zenvatia.printicularandroid.ui.paymentmethod

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PayInStoreConfig
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.SimplyBluConfig
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.StripeConfig
import com.zenvatia.printicularandroid.R

/**
 * The list is only read by position and never changed here, so the item count is its size; a null
 * callback makes every tap do nothing.
 */
class PaymentMethodAdapter(
    private val paymentConfigs: List<PaymentConfiguration>,
    private val onButtonPress: ((paymentConfiguration: PaymentConfiguration?) -> Unit)?
) :
    RecyclerView.Adapter<PaymentMethodViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_payment_method, parent, false)

        return PaymentMethodViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return paymentConfigs.size
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        val paymentConfig = paymentConfigs[position]

        // TextUtils.isEmpty treats null and an empty string alike, so only a non-empty display
        // name replaces the fallback string; the image check also rejects whitespace, so an image
        // of " " falls back to the card drawable.
        if (paymentConfig is SimplyBluConfig) {
            val displayName = paymentConfig.displayName

            if (!TextUtils.isEmpty(displayName)) {
                holder.setButtonText(displayName)
            } else {
                holder.setButtonText(R.string.pay_with_simply_blu)
            }

            if (paymentConfig.image.isNullOrBlank()) {
                holder.setButtonIcon(R.drawable.ic_creditcards)
            } else {
                // isNullOrBlank has just returned false, so image is non-null at this point.
                holder.setButtonIcon(paymentConfig.image!!)
            }

            // Each bind replaces the row's listener, so a recycled row reports the configuration
            // now at its position, not the one it showed before.
            holder.setButtonOnClickListener(View.OnClickListener {
                onButtonPress?.invoke(paymentConfig)
            })
        } else if (paymentConfig is StripeConfig) {
            val displayName = paymentConfig.displayName

            if (!TextUtils.isEmpty(displayName)) {
                holder.setButtonText(displayName)
            } else {
                holder.setButtonText(R.string.pay_with_stripe)
            }

            if (paymentConfig.image.isNullOrBlank()) {
                holder.setButtonIcon(R.drawable.ic_creditcards)
            } else {
                holder.setButtonIcon(paymentConfig.image!!)
            }

            holder.setButtonOnClickListener(View.OnClickListener {
                onButtonPress?.invoke(paymentConfig)
            })
        } else if (paymentConfig is PayInStoreConfig) {
            // Always uses the local string resource
            holder.setButtonText(R.string.pay_in_store)

            // No icon is shown for paying in store
            holder.setButtonIcon(null)

            holder.setButtonOnClickListener(View.OnClickListener {
                onButtonPress?.invoke(paymentConfig)
            })
        }
    }
}

/*
 * Holds the views of one payment row and lets the adapter set its label, icon and click action.
 * The init block tints the row background with the accent colour once per holder. Icons load
 * through Glide, either from a drawable id or from a URL, and a null id clears the image.
 */
package com.zenvatia.printicularandroid.ui.paymentmethod

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.GlideApp
import com.zenvatia.printicularandroid.R

class PaymentMethodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val constraintLayout = view.findViewById<ConstraintLayout>(R.id.constraint_layout_payment_method)
    private val textView = view.findViewById<TextView>(R.id.text_view_payment_method)
    private val imageView = view.findViewById<ImageView>(R.id.image_view_logo)

    init {
        val background = constraintLayout.background
        val color = itemView.context.resources.getColor(R.color.colorAccent)

        // mutate gives this drawable its own state, so recolouring it does not spread to other
        // views that share the same background from the layout resource.
        background.mutate()

        // Gradient and shape drawables are recoloured in place and keep their shape; any other
        // background is replaced by a plain colour.
        when (background) {
            is GradientDrawable -> background.setColor(color)
            is ShapeDrawable -> background.paint?.color = color
            else -> constraintLayout.setBackgroundColor(color)
        }
    }

    fun setButtonText(@StringRes textResourceId: Int) {
        textView.setText(textResourceId)
    }

    fun setButtonText(text: String) {
        textView.text = text
    }

    /**
     * A null id cancels any load Glide still has for this view, then clears the icon.
     */
    fun setButtonIcon(@DrawableRes drawableResourceId: Int?) {
        if (drawableResourceId == null) {
            GlideApp.with(imageView).clear(imageView)
            imageView.setImageDrawable(null)
        } else {
            GlideApp.with(imageView)
                .load(drawableResourceId)
                .into(imageView)
        }
    }

    /**
     * A new Glide load into the same ImageView replaces any earlier pending load, so a recycled
     * row does not show the previous row's image.
     */
    fun setButtonIcon(url: String) {
        GlideApp.with(itemView)
            .load(url)
            .into(imageView)
    }

    /**
     * The whole constraint layout is the click target, not just the text or the image.
     */
    fun setButtonOnClickListener(listener: View.OnClickListener) {
        constraintLayout.setOnClickListener(listener)
    }
}

/*
 * Holds resource ids and a logo name built by PickupDeliveryBtnResolver; the store-name flag is
 * private and is read through doesShowStoreName.
 */
package com.zenvatia.printicularandroid.settings

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Colours, label and logo of the pickup and delivery buttons.
 */
class PickupDeliveryBtnSettings(@ColorRes val pickupColorRes: Int,
                                @ColorRes val deliveryColorRes: Int,
                                @ColorRes val pickupTextColorRes: Int,
                                @StringRes val pickupStringRes: Int,
                                @DrawableRes val logoRes: Int,
                                private val showStoreName: Boolean,
                                val nameOfLogo: String) {

    /**
     * True only when the resolver was given a non-null store.
     */
    fun doesShowStoreName(): Boolean = showStoreName
}

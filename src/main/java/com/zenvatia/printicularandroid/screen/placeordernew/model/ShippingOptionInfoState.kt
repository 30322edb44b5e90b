/*
 * Holds the chosen shipping method and the list offered, both null until set and null again after
 * resetState.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.model

import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod

object ShippingOptionInfoState {
    var selectedShippingMethod: PrintServiceShippingMethod? = null
    var availableShippingMethods: List<PrintServiceShippingMethod>? = null

    fun resetState() {
        selectedShippingMethod = null
        availableShippingMethods = null
    }
}

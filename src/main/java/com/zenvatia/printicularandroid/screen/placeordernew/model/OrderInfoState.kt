package com.zenvatia.printicularandroid.screen.placeordernew.model

import com.galvaren.printicularsdk.model.jsonapi.Order

/**
 * order stays null until it is assigned, and resetState returns it to null. The copies multiplier
 * of the line items starts at 1 and returns to 1.
 */
object OrderInfoState {

    var order: Order? = null
    var multiplierQuantity = 1

    fun resetState() {
        order = null
        multiplierQuantity = 1
    }
}

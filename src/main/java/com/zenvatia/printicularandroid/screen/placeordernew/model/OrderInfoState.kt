package com.zenvatia.printicularandroid.screen.placeordernew.model

import com.galvaren.printicularsdk.model.jsonapi.Order

/**
 * order stays null until it is assigned, and resetState returns it to null.
 */
object OrderInfoState {

    var order: Order? = null

    fun resetState() {
        order = null
    }
}

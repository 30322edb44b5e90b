/*
 * Holds the chosen pickup store and whether a store is required, as a singleton.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.model

import com.galvaren.printicularsdk.model.jsonapi.Store

object StoreInfoState {

    var store: Store? = null
    var requiredStore: Boolean = false

    fun resetState() {
        store = null
    }
}

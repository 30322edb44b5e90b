/*
 * Builds a one-line "city, state postcode" string from a Store. Blank parts are skipped, and the
 * result is null when all three parts are blank.
 */
package com.zenvatia.printicularandroid.util

import android.text.TextUtils
import com.galvaren.printicularsdk.model.jsonapi.Store

object AddressUtils {

    /**
     * Gets a store city, state & postcode string.
     * format: city, state postcode
     */
    fun getStoreCityStatePostCodeString(store: Store): String? {
        var address: String? = null
        if (!store.city.isNullOrBlank()) {
            address = store.city
        }
        if (!store.state.isNullOrBlank()) {
            address = if (TextUtils.isEmpty(address)) store.state else "$address, ${store.state}"
        }
        if (!store.postcode.isNullOrBlank()) {
            // The comma is added only before the state. So a city of "Leeds" and a postcode of
            // "LS1" with no state give "Leeds LS1".
            address = if (TextUtils.isEmpty(address)) store.postcode else "$address ${store.postcode}"
        }
        return address
    }
}

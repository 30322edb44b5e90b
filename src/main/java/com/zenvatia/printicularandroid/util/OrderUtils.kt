/*
 * Adds up an order's price by multiplying each line item's quantity by its unit price. Each unit
 * price is looked up by country settings, print service, product and store.
 */
package com.zenvatia.printicularandroid.util

import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.settings.CountrySettings

object OrderUtils {

    /**
     * Gets the order total.
     */
    fun getTotal(countrySettings: CountrySettings, printicularOrder: PrinticularOrder): Double {
        var total = 0.0

        for (lineItem in printicularOrder.allLineItems) {
            val print = lineItem.quantity
            val price = PrintServiceUtils.getPrice(countrySettings, printicularOrder.printService, lineItem.product, printicularOrder.store)
            // Example: quantities 2 and 3 at unit prices 0.5 and 1.0 give 1.0 + 3.0 = 4.0.
            total += print * price!!
        }

        return total
    }
}

package com.zenvatia.printicularandroid.util

import android.content.Context
import com.zenvatia.printicularandroid.model.PrinticularOrder

/**
 * Util class to determine if the order exceeds any print quantity limits.
 */
object LimitUtils {

    /**
     * Check that the order doesn't exceed any quantity limit.
     */
    fun doesExceedQuantityLimitAndDisplayError(context: Context, printicularOrder: PrinticularOrder): Boolean {
        // A positive excess means the total quantity limit is exceeded; zero or below means it is
        // not.
        val excessOfTotalQuantity = printicularOrder.excessOfTotalQuantity
        val totalQuantityLimit = printicularOrder.printService?.printQuantityLimit
        val doesExceedQuantityPerLineItemLimit = doesExceedPerLineItemQuantityLimit(printicularOrder)
        val perLineItemQuantityLimit = printicularOrder.printService?.printQuantityLimitPerLineItem

        return displayError(context, excessOfTotalQuantity, totalQuantityLimit, doesExceedQuantityPerLineItemLimit, perLineItemQuantityLimit)
    }

    /**
     * Displays the correct print quantity limit error.
     * @return [Boolean] true if an error was displayed.
     */
    private fun displayError(context: Context, excessOfTotalQuantity: Int, totalQuantityLimit: Int?, doesExceedQuantityPerLineItemLimit: Boolean?, perLineItemQuantityLimit: Int?): Boolean {
        return when {
            // Checked first so an order over both limits gets one combined dialog instead of only
            // one of the two messages.
            excessOfTotalQuantity > 0 && doesExceedQuantityPerLineItemLimit == true -> {
                ErrorUtils.displayTotalAndPerLineItemQuantityErrorDialog(context, totalQuantityLimit!! + excessOfTotalQuantity, totalQuantityLimit)
                true
            }
            excessOfTotalQuantity > 0 -> {
                ErrorUtils.displayTotalQuantityErrorDialog(context, totalQuantityLimit!! + excessOfTotalQuantity, totalQuantityLimit)
                true
            }
            // A null result counts as not exceeding, since only true matches.
            doesExceedQuantityPerLineItemLimit == true -> {
                ErrorUtils.displayPerLineItemQuantityErrorDialog(context, perLineItemQuantityLimit!!)
                true
            }
            else -> false
        }
    }

    /**
     *  Check if the order has an order item with a quantity higher than the max print quantity limit.
     *
     *  @return true if it exceeds the limit otherwise false
     */
    private fun doesExceedPerLineItemQuantityLimit(printicularOrder: PrinticularOrder): Boolean? {
        val perLineItemQuantityLimit = printicularOrder.printService?.printQuantityLimitPerLineItem
        // A missing or zero per-line-item limit means no limit applies, so nothing can exceed it.
        if (perLineItemQuantityLimit == null || perLineItemQuantityLimit == 0) {
            return false
        }
        // Gives null when orderItems is null; one line item above the limit in any order item is
        // enough.
        return printicularOrder.orderItems?.any { orderItem ->
            orderItem.lineItems.any { it.quantity > perLineItemQuantityLimit }
        }
    }
}

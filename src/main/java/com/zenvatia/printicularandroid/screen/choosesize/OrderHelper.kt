/*
 * Finds, adds and removes an order item's line items by product, changing the order item's
 * lineItems list in place.
 */
package com.zenvatia.printicularandroid.screen.choosesize

import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.util.ProductUtils

object OrderHelper {
    /**
     * Returns the first line item whose product equals the given one, or null.
     */
    fun gatherLineItem(orderItem: OrderItem, product: Product): LineItem? = orderItem.lineItems.find { it.product == product }

    fun addNewLineItem(orderItem: OrderItem, product: Product): LineItem {
        val lineItem = LineItem()
        lineItem.product = product
        // Appends even when a line item for this product already exists; the frame image is chosen
        // from the order item's photo and the product.
        lineItem.productImage = ProductUtils.getSuitableFrame(orderItem.photo, product)
        orderItem.lineItems.add(lineItem)
        return lineItem
    }

    fun removeLineItem(orderItem: OrderItem, lineItem: LineItem) {
        // Removes the first equal element; if the line item is absent, the list is unchanged.
        orderItem.lineItems.remove(lineItem)
    }
}

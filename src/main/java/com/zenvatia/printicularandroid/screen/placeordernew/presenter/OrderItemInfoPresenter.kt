/*
 * Scales the quantity of every line item in a PrinticularOrder by a copies multiplier that the
 * user raises or lowers one step at a time. Each change updates the view's multiplier, rescales
 * items from the old value to the new one, then asks the view to refresh the items and the
 * activity.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState

class OrderItemInfoPresenter(
    private val printicularOrder: PrinticularOrder
) : PlaceOrderNewContract.OrderItemInfoPresenter {

    var view: PlaceOrderNewContract.OrderItemInfoView? = null
    /**
     * The multiplier starts at 1 and never drops below 1, because it is used as a divisor. It is
     * kept with the order's place-order state, so a recreated screen goes on from it.
     */
    var multiplierQuantity by OrderInfoState::multiplierQuantity

    override fun subscribe(view: PlaceOrderNewContract.OrderItemInfoView) {
        this.view = view
        view.adjustCopiesMultiplier(multiplierQuantity)
    }

    override fun unsubscribe() {
        this.view = null
    }

    override fun addMoreCopies() {
        val previousValue = multiplierQuantity
        multiplierQuantity += 1
        view?.adjustCopiesMultiplier(multiplierQuantity)
        // previousValue is taken before the change because adjustLineItems divides by it and
        // multiplies by the new value.
        adjustLineItems(previousValue)
        view?.notifyLineItemsChange()
        view?.updateActivity()
    }

    override fun subtractCopies() {
        val previousValue = multiplierQuantity
        // Going down from 1 would reach 0, so the call does nothing.
        if (multiplierQuantity - 1 <= 0) {
            return
        }
        multiplierQuantity -= 1
        view?.adjustCopiesMultiplier(multiplierQuantity)
        adjustLineItems(previousValue)
        view?.notifyLineItemsChange()
        view?.updateActivity()
    }

    private fun adjustLineItems(previousValue: Int) {
        printicularOrder.getAllLineItems().forEach {
            // Integer division recovers the quantity per copy: 6 at multiplier 2 gives 3, which
            // becomes 9 at multiplier 3, while 5 at multiplier 2 gives 2, which becomes 6.
            val legacy = it.quantity / previousValue
            it.quantity = legacy * multiplierQuantity
        }
    }
}

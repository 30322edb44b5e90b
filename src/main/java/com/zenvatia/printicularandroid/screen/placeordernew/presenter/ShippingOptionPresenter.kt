package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract

/**
 * The shipping methods live in ShippingOptionInfoState, which the place-order dry run fills, so a
 * newly attached view is only told to show them.
 */
class ShippingOptionPresenter : PlaceOrderNewContract.ShippingOptionPresenter {

    override fun subscribe(view: PlaceOrderNewContract.ShippingOptionInfoView) {
        view.updateShippingOptionDisplay()
    }

    override fun unsubscribe() {
    }
}

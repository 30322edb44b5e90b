package com.zenvatia.printicularandroid.ui

/**
 * Receives a code entered in a [BottomSheetCoupon] together with the sheet.
 */
interface SubmitCouponListener {
    fun submitCoupon(coupon: String, bottomSheet: BottomSheetCoupon)
}

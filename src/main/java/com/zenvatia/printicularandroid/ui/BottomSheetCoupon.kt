/*
 * Bottom sheet fragment with one coupon field. It inflates its layout, tints the field and focuses
 * it, and on an editor action it hands the entered text and itself to submitCouponListener. Views
 * are bound in onViewCreated, which must run before onResume and submitCoupon touch the lateinit
 * fields.
 */
package com.zenvatia.printicularandroid.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenvatia.printicularandroid.R

class BottomSheetCoupon : BottomSheetDialogFragment() {
    private lateinit var textInputLayoutCoupon : TextInputLayout
    private lateinit var textInputEditTextCoupon : TextInputEditText

    /**
     * A plain field, not part of the fragment arguments, so it must be set on the instance that is
     * shown; while it is null, submissions are dropped.
     */
    var submitCouponListener: SubmitCouponListener? = null

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.bottom_sheet_coupon, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textInputLayoutCoupon = view.findViewById(R.id.text_input_layout_coupon)
        textInputEditTextCoupon = view.findViewById(R.id.text_input_edit_text_coupon)

        textInputLayoutCoupon.setBoxBackgroundColorResource(R.color.colorAccent)
        textInputLayoutCoupon.setBoxStrokeColor(ContextCompat.getColor(context!!, R.color.colorAccent))
        textInputLayoutCoupon.defaultHintTextColor =
                ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.colorAccent))

        // Ignores the action id and key event, so any editor action submits; returning true marks
        // the action handled.
        textInputEditTextCoupon.setOnEditorActionListener { _, _, _ ->
            submitCoupon()
            true
        }
        textInputEditTextCoupon.requestFocus()
    }

    private fun submitCoupon() {
        textInputEditTextCoupon.editableText?.toString()?.let {
            submitCouponListener?.submitCoupon(it, this)
        } ?: run {
            submitCouponListener?.submitCoupon("", this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clicks the field on every resume, after focus was already requested in onViewCreated.
        textInputEditTextCoupon.performClick()
    }

    companion object {
        const val TAG: String = "BottomSheetCoupon"

        fun newInstance(): BottomSheetCoupon = BottomSheetCoupon()
    }
}

package com.zenvatia.printicularandroid.ui.paymentmethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils

import java.io.Serializable

/**
 * The order is held only in the constructor, the app's order when the fragment manager recreates
 * the sheet. The payment configurations listed are read from it when the view is created. The
 * listener is called on the sheet, so it need not hold the fragment that showed it.
 */
class BottomSheetPaymentMethod(
    private val printicularOrder: PrinticularOrder = PrinticularApplication.getPrinticularOrder()
) : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "BottomSheetPaymentMethod"
        private const val ON_PAYMENT_METHOD_SELECTED = "on_payment_method_selected"

        fun newInstance(
            printicularOrder: PrinticularOrder,
            onPaymentMethodClickListener: BottomSheetPaymentMethod.(paymentConfiguration: PaymentConfiguration?) -> Unit
        ): BottomSheetPaymentMethod {
            // If the listener cannot be cast to Serializable, null is stored under the key. The
            // sheet then shows buttons that do nothing when pressed.
            val arguments = bundleOf(
                ON_PAYMENT_METHOD_SELECTED to onPaymentMethodClickListener as? Serializable
            )

            return BottomSheetPaymentMethod(printicularOrder).apply {
                this.arguments = arguments
            }
        }
    }

    private var onPaymentMethodSelected: (BottomSheetPaymentMethod.(paymentConfiguration: PaymentConfiguration?) -> Unit)? = null

    private lateinit var paymentMethodRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is only restored if the stored value is a two-argument function: the sheet
        // and the configuration
        @Suppress("UNCHECKED_CAST")
        val onPaymentMethodSelectedCandidate = arguments?.getSerializable(ON_PAYMENT_METHOD_SELECTED)
                as? (BottomSheetPaymentMethod.(paymentConfiguration: PaymentConfiguration?) -> Unit)

        if (onPaymentMethodSelectedCandidate != null) {
            onPaymentMethodSelected = onPaymentMethodSelectedCandidate
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_payment_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paymentMethodRecyclerView = view.findViewById(R.id.recycler_view_payment_methods)
        // onCreate runs before onViewCreated, so the adapter gets the listener already read from
        // the arguments, or null.
        paymentMethodRecyclerView.adapter = PaymentMethodAdapter(
            ClientPrintServiceUtils.getPaymentConfigs(printicularOrder),
            onPaymentMethodSelected?.let { selected -> { config: PaymentConfiguration? -> selected(this, config) } }
        )
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}

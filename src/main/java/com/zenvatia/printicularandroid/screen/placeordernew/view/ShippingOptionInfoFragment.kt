/*
 * Shows the shipping methods held in ShippingOptionInfoState as a list, or a placeholder when
 * there are none. The adapter is built from a snapshot of that state and is refreshed by
 * updateViews, which re-reads the stored methods and the current selection on the main dispatcher.
 * A tap writes the method to the shared state and to the order, then calls the host's listener
 * with false. The presenter's only part is to call updateShippingOptionDisplay when the view
 * subscribes.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.ShippingOptionInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.ShippingOptionPresenter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lists the shipping methods of the last dry run. Picking one stores it on the order and reports
 * the change, so the host prices the order again.
 */
class ShippingOptionInfoFragment : BaseFragment(), PlaceOrderNewContract.ShippingOptionInfoView {

    private lateinit var presenter: PlaceOrderNewContract.ShippingOptionPresenter
    private lateinit var placeholderTextView: TextView
    private lateinit var shippingOptionsRecyclerView: RecyclerView
    private lateinit var adapter: ShippingOptionAdapter
    override var orderChangingEventOccurredListener: ((Boolean) -> Unit)? = null

    /**
     * The adapter must exist before restoreUserInformation and subscribe. Both use it or the views
     * it fills.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shipping_option_info, container, false).also {
            placeholderTextView = it.findViewById(R.id.text_view_shipping_options_placeholder)
            shippingOptionsRecyclerView = it.findViewById(R.id.recycler_view_shipping_options)
            initLineItemAdapter()
            restoreUserInformation()
            presenter = ShippingOptionPresenter()
            presenter.subscribe(this)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun initLineItemAdapter() {
        // A null method list becomes an empty one, so the adapter never holds null.
        adapter = ShippingOptionAdapter(
            ShippingOptionInfoState.availableShippingMethods.orEmpty(),
            ShippingOptionInfoState.selectedShippingMethod
        ) { method ->
            ShippingOptionInfoState.selectedShippingMethod = method
            // The order keeps the same method as the state, so the next pricing uses it.
            PrinticularApplication.getPrinticularOrder().shippingMethod = method
            orderChangingEventOccurredListener?.invoke(false)
        }
        shippingOptionsRecyclerView.adapter = adapter
    }

    override fun restoreUserInformation() {
        // Marks the saved choice, if any; a null selection is passed through to the adapter as is.
        adapter.setSelectedShippingOption(ShippingOptionInfoState.selectedShippingMethod)
    }

    /**
     * The methods are the ones the dry run of this order stored, already sorted.
     */
    override fun setOrderInformation(order: Order, printServiceShippingMethod: PrintServiceShippingMethod?) {
        // Posting to the main dispatcher lets this be called from any thread, since it touches
        // adapter and views.
        launch(Dispatchers.Main) {
            // The list is replaced, not merged, so a full notifyDataSetChanged follows.
            adapter.printServiceShippingMethods = ShippingOptionInfoState.availableShippingMethods.orEmpty()
            adapter.setSelectedShippingOption(printServiceShippingMethod)
            adapter.notifyDataSetChanged()
            updateShippingOptionDisplay()
        }
    }

    override fun updateShippingOptionDisplay() {
        // Both a null list and an empty list show the placeholder instead of the list.
        if (ShippingOptionInfoState.availableShippingMethods.isNullOrEmpty()) {
            hideShippingOptionsRecyclerView()
            showShippingOptionsPlaceholder()
        } else {
            hideShippingOptionsPlaceholder()
            showShippingOptionsRecyclerView()
        }
    }

    override fun showShippingOptionsPlaceholder() {
        placeholderTextView.visibility = View.VISIBLE
    }

    override fun hideShippingOptionsPlaceholder() {
        placeholderTextView.visibility = View.GONE
    }

    override fun showShippingOptionsRecyclerView() {
        shippingOptionsRecyclerView.visibility = View.VISIBLE
    }

    override fun hideShippingOptionsRecyclerView() {
        shippingOptionsRecyclerView.visibility = View.GONE
    }

    override fun setOrderChangingEventListener(unit: (Boolean) -> Unit) {
        orderChangingEventOccurredListener = unit
    }

    override fun updateViews(showErrors: Boolean) {
        // Does nothing until an order is held in OrderInfoState. Otherwise the current selection
        // is passed, so it survives the refresh.
        OrderInfoState.order?.let { setOrderInformation(it, ShippingOptionInfoState.selectedShippingMethod) }
    }
}

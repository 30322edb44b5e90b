/*
 * Shows the current order's line items in a RecyclerView, with add and subtract buttons for a
 * copies multiplier. Button presses go to an order-info presenter, and list rendering goes to a
 * line-item list presenter. Both presenters are built from the application-wide order before the
 * views are bound. The fragment subscribes to the presenter when its view is created and on each
 * resume, and unsubscribes on pause. Presenter callbacks run their work on Dispatchers.Main: they
 * push the shipping method and order values into the list presenter, then refill the adapter from
 * the application order's line items.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.model.ShippingOptionInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.OrderItemInfoPresenter
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.OrderItemListPresenter
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.PrintServiceUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderItemInfoFragment : BaseFragment(), PlaceOrderNewContract.OrderItemInfoView {

    private lateinit var presenter: PlaceOrderNewContract.OrderItemInfoPresenter
    private lateinit var listPresenter: PlaceOrderNewContract.LineItemListPresenter
    private lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private lateinit var subtractCopiesButton: ImageButton
    private lateinit var addCopiesButton: ImageButton
    private lateinit var copiesQuantity: TextView
    private lateinit var lineItemRecyclerView: RecyclerView
    /**
     * Stored by setOrderChangingEventListener and invoked with false by updateActivity. While it
     * is null, updateActivity does nothing.
     */
    override var orderChangingEventOccurredListener: ((Boolean) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order matters here. initPresenter must run before initView, because initView builds
        // the adapter from listPresenter. subscribe comes last, so any presenter callback finds
        // the views already bound.
        return inflater.inflate(R.layout.fragment_order_item_info, container, false).also {
            initPresenter()
            initView(it)
            presenter.subscribe(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume subscribes again, pairing with the unsubscribe in onPause.
        presenter.subscribe(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    private fun initView(view: View) {
        subtractCopiesButton = view.findViewById(R.id.image_button_subtract_copies)
        copiesQuantity = view.findViewById(R.id.text_view_add_more_copies_quantity)
        addCopiesButton = view.findViewById(R.id.image_button_add_copies)
        // The line item list id lives in the flavour's resources
        lineItemRecyclerView = view.findViewById(com.galvaren.printaphotie.R.id.rv_order_item)
        initLineItemAdapter()
        // The copies controls start visible. The presenter can hide them through
        // setShowMoreCopiesGone.
        setShowMoreCopiesVisible()
        subtractCopiesButton.setOnClickListener {
            presenter.subtractCopies()
        }
        addCopiesButton.setOnClickListener {
            presenter.addMoreCopies()
        }
    }

    private fun initPresenter() {
        // Without a context, neither presenter is assigned.
        val context: Context = context ?: return
        val order: PrinticularOrder = PrinticularApplication.getPrinticularOrder()
        presenter = OrderItemInfoPresenter(order)
        val currentCountry = GeneralUtils.getCurrentCountry(context)
        val currencySettings = GeneralUtils.getCurrencySettings(context)
        // Whether shipping options are enabled is computed once, at creation, from the shipping
        // methods that are available at that moment.
        val isShippingOptionEnabled = PrintServiceUtils.isShippingOptionEnabled(
            context,
            order,
            ShippingOptionInfoState.availableShippingMethods
        )
        listPresenter = OrderItemListPresenter(
            order,
            null,
            currentCountry,
            currencySettings,
            isShippingOptionEnabled
        )
    }


    override fun initLineItemAdapter() {
        // Reads the order again rather than reusing the one the presenters were built with.
        val order = PrinticularApplication.getPrinticularOrder()
        val lineItems = order.allLineItems
        adapter = LineItemAdapter(lineItems, listPresenter)
        lineItemRecyclerView.adapter = adapter
    }

    override fun setShowMoreCopiesGone() {
        subtractCopiesButton.visibility = View.GONE
        addCopiesButton.visibility = View.GONE
        copiesQuantity.visibility = View.GONE
    }

    override fun setShowMoreCopiesVisible() {
        subtractCopiesButton.visibility = View.VISIBLE
        addCopiesButton.visibility = View.VISIBLE
        copiesQuantity.visibility = View.VISIBLE
    }

    override fun adjustCopiesMultiplier(value: Int) {
        // For example, a value of 3 displays "x3".
        copiesQuantity.text = String.format("x%d", value)
    }

    override fun setOrderChangingEventListener(unit: (Boolean) -> Unit) {
        orderChangingEventOccurredListener = unit
    }

    override fun setOrderInformation(order: Order, printServiceShippingMethod: PrintServiceShippingMethod?) {
        // The size of the available shipping methods is passed along, or 0 when that list is null.
        // The shipping method is set before the order value, and the list is refreshed only after
        // both are in place.
        launch(Dispatchers.Main) {
            listPresenter.setPrintServiceShippingMethod(
                printServiceShippingMethod,
                ShippingOptionInfoState.availableShippingMethods?.size ?: 0
            )
            listPresenter.setOrderValue(order)
            notifyLineItemsChange()
        }
    }

    override fun notifyLineItemsChange() {
        launch(Dispatchers.Main) {
            (lineItemRecyclerView.adapter as? LineItemAdapter)?.apply {
                val order = PrinticularApplication.getPrinticularOrder()
                setLineItemValues(order.allLineItems)
            }
            lineItemRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun updateViews(showErrors: Boolean) {
        launch(Dispatchers.Main) {
            // The order comes from OrderInfoState, and the shipping method is the one currently
            // selected. When the order is null, no views are updated.
            val order = OrderInfoState.order
            order?.let { order ->
                setOrderInformation(order, ShippingOptionInfoState.selectedShippingMethod)
            }
        }
    }

    override fun updateActivity() {
        // Tells the listener that an order-changing event occurred, passing false.
        orderChangingEventOccurredListener?.invoke(false)
    }
}

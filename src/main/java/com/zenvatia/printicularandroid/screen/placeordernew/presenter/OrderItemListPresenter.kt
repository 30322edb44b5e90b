/*
 * Works out the rows and amounts for a list of order items: line-item rows come first, followed by
 * summary rows for discount, freight, tax, subtotal and total, depending on the print service and
 * on whether shipping options are available. Each amount comes from a selected shipping method
 * when one was set, otherwise from the order, and otherwise from prices worked out locally. The
 * order and the shipping method are mutable state set through setOrderValue and
 * setPrintServiceShippingMethod. The bindToView overloads read whatever those setters stored last,
 * so the setters must run before binding.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import com.galvaren.printicularsdk.model.jsonapi.Order
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.zenvatia.printicularandroid.model.LineItemRepresentation
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.settings.CountrySettings
import com.zenvatia.printicularandroid.settings.CurrencySettings
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.PrintServiceUtils

open class OrderItemListPresenter(
        private val printicularOrder: PrinticularOrder,
        protected var order: Order? = null,
        private var countrySettings: CountrySettings,
        private var currencySettings: CurrencySettings,
        protected var isShippingOptionsAvailable: Boolean = false
) : PlaceOrderNewContract.LineItemListPresenter {
    //region Variables
    private var selectedShippingMethod: PrintServiceShippingMethod? = null
    /**
     * Stored with the selected method and read only by the freight binder, where exactly 1 shows
     * the method's own text.
     */
    private var numberOfShippingMethods: Int = 0
    //endregion

    override fun itemCount(lineItemRepresentationList: List<LineItemRepresentation>): Int {
        // Example: 3 line items with no shipping options, a delivery service, a discount and a
        // subtotal give 3 + 1 + 2 + 1 + 1 = 8 rows.
        var itemCount = lineItemRepresentationList.size

        // When shipping options are available, only the line items and the optional subtotal row
        // are counted.
        if (!isShippingOptionsAvailable) {
            if (hasDiscount()) itemCount++
            if (isDelivery()) itemCount += 2
            itemCount++
        }
        if (shouldShowSubtotal()) itemCount++

        return itemCount
    }

    override fun isDelivery(): Boolean =
        printicularOrder.printService.isDelivery

    override fun hasDiscount(): Boolean {
        // The null check comes first, so a missing or zero discount both count as no discount.
        return order?.discount != null && (order?.discount ?: 0.0) > 0F
    }

    override fun shouldShowSubtotal(): Boolean {
        // When the order is null, subtotal and total are both null and compare equal, so the row
        // shows only for delivery services.
        return (isDelivery() || order?.subtotal != order?.total)
    }

    override fun showOnlyFinalPriceCharacteristics(): Boolean {
        return false
    }

    override fun bindToView(view: PlaceOrderNewContract.LineItemViewHolder, lineItemRepresentation: LineItemRepresentation) {
        val quantity = lineItemRepresentation.quantity
        val productTitle = lineItemRepresentation.product.shortDescription
        val price = getProductPrice(lineItemRepresentation.product, printicularOrder.store)
        // A product with no price counts as 0.0, so the row shows zero instead of failing.
        val calculatedLineItemCost = (price ?: 0.0) * lineItemRepresentation.quantity

        view.bindView(quantity, productTitle, calculatedLineItemCost)
    }

    override fun bindToView(view: PlaceOrderNewContract.FreightViewHolder) {
        // A selected shipping method takes precedence over the order's freight for the amount
        // shown.
        if (selectedShippingMethod != null) { // Method specific shipping
            // The method's own text is shown only when it is the only method; with several, the
            // generic freight label is used.
            if (numberOfShippingMethods == 1) {
                view.setShippingMethodText(selectedShippingMethod!!)
            } else {
                view.setFreightDefault()
            }

            view.setFreight(selectedShippingMethod!!.freightTotal)
        } else if (order?.freightTotal != null) { // Do not have method specific shipping, so go to default freight
            view.setFreightDefault()
            view.setFreight(order?.freightTotal ?: 0.0)
        } else {
            view.setNoFreightDefault()
        }
    }

    override fun bindToView(view: PlaceOrderNewContract.SubTotalViewHolder) {
        // A missing subtotal gets the placeholder only for delivery; otherwise a null subtotal is
        // shown as 0.0.
        if (isDelivery() && order?.subtotal == null) {
            view.setNoSubTotalDefault()
        } else {
            view.setSubTotal(order?.subtotal ?: 0.0)
        }
    }

    override fun bindToView(view: PlaceOrderNewContract.TotalViewHolder) {
        if (isDelivery()) {
            if (order == null) {
                view.setNoFreightDefault()
            } else {
                // For delivery, the currency comes from the order and is always marked as
                // including tax.
                view.setCountry(order!!.currency, true, currencySettings.taxName)
                // The selected method's total overrides the order total, just as it does for
                // freight.
                if (selectedShippingMethod != null) {
                    view.setTotal(selectedShippingMethod!!.total)
                } else if (order!!.total != null) {
                    view.setTotal(order!!.total)
                } else {
                    view.setNoFreightDefault()
                }
            }
        } else {
            // Without an order total, pickup falls back to summing the line-item prices locally.
            val total = order?.total ?: getCalculatedTotal()

            val currency = currencySettings.currency
            // Prices count as tax-inclusive only when the currency settings do not mark tax as
            // charged in store.
            val includesTax = currencySettings.isTaxInStore.not()
            val taxName = currencySettings.taxName

            view.setCountry(currency, includesTax, taxName)
            view.setTotal(total)
        }
    }

    override fun bindToView(view: PlaceOrderNewContract.TaxViewHolder) {
        // Tax is bound only for delivery; for other services this view is left unchanged.
        if (isDelivery()) {
            view.setTaxName(GeneralUtils.capitalize(currencySettings.taxName))
            if (order?.taxTotal != null) {
                view.setTax(order?.taxTotal ?: 0.0)
            } else {
                view.setNoFreightDefault()
            }
        }
    }

    override fun bindToView(view: PlaceOrderNewContract.CouponViewHolder) {
        // The method's discount wins; when neither source has a discount, the view is not touched.
        if (selectedShippingMethod != null && selectedShippingMethod!!.totalDiscount != null) {
            view.setDiscount(selectedShippingMethod!!.totalDiscount)
        } else if (order?.discount != null) {
            view.setDiscount(order?.discount ?: 0.0)
        }
    }

    override fun getProductPrice(product: Product, store: Store?): Double? {
        return PrintServiceUtils.getPrice(countrySettings, printicularOrder.printService, product, store)
    }

    override fun setPrintServiceShippingMethod(printServiceShippingMethod: PrintServiceShippingMethod?, numberOfShippingMethods: Int) {
        this.selectedShippingMethod = printServiceShippingMethod
        this.numberOfShippingMethods = numberOfShippingMethods
    }

    override fun setOrderValue(order: Order) {
        this.order = order
    }

    private fun getCalculatedTotal(): Double {
        var total = 0.0

        for (lineItem in printicularOrder.allLineItems) {
            // Example: 2 items at 0.5 plus 1 item at 3.0 give 4.0, and an unpriced product adds 0.
            total += lineItem.quantity.toDouble() * (getProductPrice(lineItem.product, printicularOrder.store) ?: 0.0)
        }

        return total
    }

    private fun doesExceedShippingOptionCategoryLimit(): Boolean {
        // A null category name counts as its own distinct value.
        val categories = ArrayList<String?>()

        for (orderItem in printicularOrder.orderItems) {
            for (lineItem in orderItem.lineItems) {
                if (!categories.contains(lineItem.product.categoryName)) {
                    categories.add(lineItem.product.categoryName)
                }
            }
        }

        // True once the order items span two or more distinct category names.
        return categories.size > 1
    }
}

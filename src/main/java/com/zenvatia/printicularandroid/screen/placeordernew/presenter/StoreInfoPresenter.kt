/*
 * Looks up stores through the SDK, records the first store returned as the order's store, and
 * formats the store's pick-up estimate for display. A view attached with subscribe receives the
 * results. After unsubscribe, callbacks still update the order and the shared store state, but the
 * safe calls skip every view update. A failed lookup and an empty result both lead to the no-store
 * view.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import com.galvaren.printicularsdk.PrinticularSDK
import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.StoreInfoState
import com.zenvatia.printicularandroid.settings.PrintServiceSettings

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.DateTime

class StoreInfoPresenter(
        override var sdk: PrinticularSDK,
        override var printicularOrder: PrinticularOrder,
        override var printServiceSettings: PrintServiceSettings
) : PlaceOrderNewContract.StoreInfoPresenter {

    companion object {
        /**
         * Parses the pick-up estimate string with the default locale, and also formats the date
         * shown in the default case.
         */
        private const val DATE_FORMAT = "yyy-MM-dd HH:mm:ss"
        /**
         * Twelve-hour time with an AM/PM marker, formatted in the caller's locale.
         */
        private const val TIME_FORMAT = "hh:mm a"
    }

    var view: PlaceOrderNewContract.StoreInfoView? = null

    override fun subscribe(view: PlaceOrderNewContract.StoreInfoView) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }

    /**
     * The function returns once the request is handed to the callback, so the view updates can
     * happen after it returns.
     */
    override suspend fun getNearestStore(latitude: Double, longitude: Double, searchingNearest: Boolean) {
        sdk.getStores(
                printicularOrder.printService.id.toInt(), printicularOrder.productIdArray,
                printServiceSettings.retailerIds, latitude, longitude,
                object: PrinticularCallback<Array<Store>> {
                    override fun onSuccess(result: Array<Store>?) {
                        if (result?.isNotEmpty() == true) {
                            // The first store in the result is saved both to the shared store
                            // state and to the order, and then the view refreshes its details,
                            // visibility and map.
                            StoreInfoState.store = result[0]
                            printicularOrder.setStore(result[0], searchingNearest)
                            view?.setSelectedStoreDetails()
                            view?.showSelectedStoreView()
                            view?.updateMapView()
                        } else {
                            view?.showNoSelectedStoreView()
                        }
                    }

                    override fun onFailure(error: PrinticularSdkError) {
                        view?.showNoSelectedStoreView()
                    }
                }
        )
    }

    override fun parsePickupInformation(store: Store, locale: Locale) {
        val pickUpEta = store.pickUpEta

        // A null or blank estimate returns without any view call, so the view keeps whatever it
        // showed before.
        if (pickUpEta.isNullOrBlank()) return

        val df = SimpleDateFormat(DATE_FORMAT)
        val timeFormat = SimpleDateFormat(TIME_FORMAT, locale)

        try {
            val date = df.parse(store.pickUpEta)
            // Comparing days at midnight ignores the time of day, so only the calendar day decides
            // which branch runs.
            val pickUpDay = DateTime(date).withTimeAtStartOfDay()
            val today = DateTime().withTimeAtStartOfDay()
            val tomorrow = DateTime().withTimeAtStartOfDay().plusDays(1)

            when {
                // An estimate on a past day is still shown as today.
                pickUpDay.isEqual(today) || pickUpDay.isBefore(today) -> view?.setPickUpStringAsToday(timeFormat.format(date))
                // Example: an estimate at 15:30 on the next day takes this branch and shows "03:30
                // PM" in an English locale.
                pickUpDay == tomorrow -> view?.setPickUpStringAsTomorrow(timeFormat.format(date))
                else -> view?.setPickUpStringAsDefault(df.format(date), timeFormat.format(date))
            }
        } catch (e: Exception) {
            // A parse failure is only logged, and no pick-up text is set.
            e.printStackTrace()
        }
    }
}

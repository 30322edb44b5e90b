package com.zenvatia.printicularandroid.settings

import android.content.Context
import com.galvaren.printicularsdk.model.jsonapi.Store
import com.zenvatia.printicularandroid.R

object PickupDeliveryBtnResolver {

    /**
     * Every print service shares one style. The store name is shown only when a store is known.
     */
    @JvmStatic
    fun getSettings(context: Context, printServiceId: Int, store: Store?): PickupDeliveryBtnSettings {
        return PickupDeliveryBtnSettings(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.material_light_white,
                R.string.btn_pickup,
                R.drawable.ic_pickup,
                store != null,
                context.resources.getResourceEntryName(R.drawable.ic_pickup))
    }

    @JvmStatic
    fun getPickupCountries(): List<CountrySettings> =
            CountrySettings.values().filter { it.printServiceSettings.isPickupAvailable }

    /**
     * Display names in the order of the given list.
     */
    @JvmStatic
    fun getCountryNames(context: Context, countries: List<CountrySettings>): List<String> =
            countries.map { context.getString(it.countryInfo.countryStringId) }
}

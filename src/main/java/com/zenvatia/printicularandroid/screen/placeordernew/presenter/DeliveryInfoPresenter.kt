/*
 * Checks the delivery address fields for an order and records them in the shared DeliveryInfoState
 * object, giving each required field a valid flag and its value, or null when it is blank. Only
 * blankness is tested, and accepted text is stored untrimmed. Through the view set by subscribe,
 * an error is shown only when showErrors is true and is hidden on any pass. The presenter also
 * saves address fields to SharedPreferences and builds a sorted list of countries the user may
 * pick, based on the current country settings.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import android.content.SharedPreferences
import com.mukesh.countrypicker.Country
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.DeliveryInfoState
import com.zenvatia.printicularandroid.settings.CountrySettings

class DeliveryInfoPresenter : PlaceOrderNewContract.DeliveryInfoPresenter {

    var view: PlaceOrderNewContract.DeliveryInfoView? = null

    override fun subscribe(view: PlaceOrderNewContract.DeliveryInfoView) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }

    override fun validateAddressLineOne(value: String, showErrors: Boolean) {
        // Whitespace-only text such as "  " fails, yet " 1 Main St " is stored with its spaces.
        DeliveryInfoState.validLineOne = value.isNotBlank()
        if (!DeliveryInfoState.validLineOne) {
            if (showErrors) view?.showAddressLineOneError()
            DeliveryInfoState.addressLineOne = null
        } else {
            view?.hideAddressLineOneError()
            DeliveryInfoState.addressLineOne = value
        }
    }

    /**
     * Line two is never flagged; blank input is stored as none.
     */
    override fun validateAddressLineTwo(value: String, showErrors: Boolean) {
        // addressLine2 is optional
        DeliveryInfoState.addressLineTwo = value.ifBlank { null }
    }

    override fun validateZipCode(value: String, showErrors: Boolean) {
        DeliveryInfoState.validZipCode = value.isNotBlank()
        if (!DeliveryInfoState.validZipCode) {
            if (showErrors) view?.showZipCodeError()
            DeliveryInfoState.addressZipCode = null
        } else {
            view?.hideZipCodeError()
            DeliveryInfoState.addressZipCode = value
        }
    }

    override fun validateCity(value: String, showErrors: Boolean) {
        DeliveryInfoState.validCity = value.isNotBlank()
        if (!DeliveryInfoState.validCity) {
            if (showErrors) view?.showCityError()
            DeliveryInfoState.addressCity = null
        } else {
            view?.hideCityError()
            DeliveryInfoState.addressCity = value
        }
    }

    override fun validateState(value: String, showErrors: Boolean) {
        DeliveryInfoState.validState = value.isNotBlank()
        if (!DeliveryInfoState.validState) {
            if (showErrors) view?.showStateError()
            DeliveryInfoState.addressState = null
        } else {
            view?.hideStateError()
            DeliveryInfoState.addressState = value
        }
    }

    override fun validateCountry(value: String, showErrors: Boolean) {
        DeliveryInfoState.validCountry = value.isNotBlank()
        if (!DeliveryInfoState.validCountry) {
            if (showErrors) view?.showCountryError()
            DeliveryInfoState.addressCountry = null
        } else {
            view?.hideCountryError()
            DeliveryInfoState.addressCountry = value
        }
    }

    override fun saveUserDetails(
        preferences: SharedPreferences,
        addressLineOne: String,
        addressLineTwo: String,
        addressZipCode: String,
        addressCity: String,
        addressState: String
    ) {
        // Writes the given strings under fixed keys, the zip code under PostCode; the values come
        // from the caller, not from DeliveryInfoState.
        val editor = preferences.edit()
        editor.putString("AddressLineOne", addressLineOne)
        editor.putString("AddressLineTwo", addressLineTwo)
        editor.putString("PostCode", addressZipCode)
        editor.putString("City", addressCity)
        editor.putString("State", addressState)
        editor.apply()
    }

    override fun getSubCountries(
        countries: List<Country>,
        currentCountry: CountrySettings
    ): List<Country> {
        val subCountries = mutableListOf<Country>()
        val subCountryCodes = currentCountry.countryInfo.subCountryCodes

        // With no sub-country codes configured, every country is offered except AQ, IQ and SX,
        // matched ignoring case; for example [AQ, FR] gives [FR].
        if (subCountryCodes.isNullOrEmpty()) {
            subCountries.addAll(countries)
            // filterNot returns a new list, so subCountries is cleared and refilled with it before
            // sorting.
            val filteredSubCountries = subCountries.filterNot { country ->
                country.code.equals("AQ", true) ||
                country.code.equals("IQ", true) ||
                country.code.equals("SX", true)
            }
            subCountries.clear()
            subCountries.addAll(filteredSubCountries)
        } else {
            // Otherwise only countries whose code is found in subCountryCodes, ignoring case, are
            // kept.
            countries.forEach { country ->
                if (subCountryCodes.contains(country.code, true)) {
                    subCountries.add(country)
                }
            }
        }
        // Both branches end sorted with Country.NameComparator, so the order of the input list
        // does not reach the caller.
        return subCountries.sortedWith(Country.NameComparator())
    }
}

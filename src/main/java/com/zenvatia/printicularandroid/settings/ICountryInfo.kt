/*
 * Declares the values CountryInfo supplies, plus code constants for the region entries.
 */
package com.zenvatia.printicularandroid.settings

import androidx.annotation.StringRes

interface ICountryInfo {
    @get:StringRes
        val countryStringId: Int
    val countryCode: String
    val distanceUnit: CountryInfo.DistanceUnit
    val latitude: Double
    val longitude: Double
    val zoom: Float
    val isIncludeSubCountries: Boolean
    val subCountryCodes: String?

    companion object {
        // Matches the code of CountryInfo.EUR, not its enum name.
        const val EUROPE_CODE: String = "EU"
        // Space-separated two-letter codes that CountryInfo.EUR passes as its sub-country list.
        const val EUROPE_COUNTRIES: String = "AL AD AM AT BY BE BA BG CH CY CZ DE DK EE ES FO FI FR GE GI GR HU HR IE IS IT LT LU LV MC MK MT NO NL PL PT RO RU SI SK SM TR UA VA"

        const val AFRICA_CODE: String = "AFR"
        // Also contains ZA, which CountryInfo has as an entry of its own.
        const val AFRICA_COUNTRIES: String = "DZ AO BW BI CM CV CF TD KM YT CG CD BJ GQ ET ER DJ GA GM GH GN CI KE LS LR LY MG MW ML MR MU MA MZ NA NE NG GW RE RW SH ST SN SC SL SO ZA ZW SS SD EH SZ TG TN UG EG TZ BF ZM"

        // Has no country list to go with it; CountryInfo.ROW leaves subCountryCodes null.
        const val REST_OF_WORLD_CODE: String = "ROW"
    }
}

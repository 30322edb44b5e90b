/*
 * Bundles a country's info, currency and print-service settings together.
 */
package com.zenvatia.printicularandroid.settings

interface ICountrySettings {
    val countryInfo: CountryInfo
    val currencySettings: CurrencySettings
    val printServiceSettings: PrintServiceSettings
}

/*
 * Bundles country, currency and print-service settings for each market; ZA is the only entry and
 * the value defaultCountryEnum returns on every access.
 */
package com.zenvatia.printicularandroid.settings

enum class CountrySettings(override val countryInfo: CountryInfo,
                           override val currencySettings: CurrencySettings,
                           override val printServiceSettings: PrintServiceSettings) : ICountrySettings {
    ZA(CountryInfo.ZA, CurrencySettings.ZA, PrintServiceSettings.ZA),
    ;

    companion object {
        val defaultCountryEnum: CountrySettings
            get() = ZA
    }
}

package com.zenvatia.printicularandroid.settings

/**
 * isTaxInStore false means the shown prices already include the tax named by taxName.
 */
enum class CurrencySettings(val currency: String,
                            val currencySymbol: String,
                            val taxName: String,
                            val isTaxInStore: Boolean) {
    ZA("ZAR", "R", "VAT", false),
}

package com.zenvatia.printicularandroid.settings

/**
 * Checks phone numbers that normalizeNumber has reduced to digits, with a leading "+" kept.
 */
object PhoneNumberValidation {

    fun normalizeNumber(number: String): String {
        val digits = number.filter { it.isDigit() }
        return if (number.trim().startsWith("+")) "+$digits" else digits
    }

    /**
     * South African numbers are 0 and nine digits, or +27 / 27 and nine digits. Other countries
     * take any international length (7 to 15 digits).
     */
    fun validate(printServiceId: Int, countryCode: String, normalizedNumber: String): Boolean {
        val digits = normalizedNumber.removePrefix("+")
        return when (countryCode.uppercase()) {
            "ZA" -> Regex("(0|27)[1-9][0-9]{8}").matches(digits)
            else -> digits.length in 7..15 && digits.all { it.isDigit() }
        }
    }
}

/*
 * Checks the name, email and phone of an order and records each result in the shared
 * BasicInfoState object: a valid flag plus the accepted value, or null on failure. The view
 * attached by subscribe is told to show an error only when showErrors is true, but a passing check
 * always hides it. Phone text can also be formatted for display, and details given by the caller
 * are saved to SharedPreferences.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.presenter

import android.content.SharedPreferences
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.util.Patterns
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.BasicInfoState
import com.zenvatia.printicularandroid.settings.PhoneNumberValidation

class BasicInfoPresenter : PlaceOrderNewContract.BasicInfoPresenter {

    var view: PlaceOrderNewContract.BasicInfoView? = null

    override fun subscribe(view: PlaceOrderNewContract.BasicInfoView) {
        this.view = view
    }

    override fun unsubscribe() {
        this.view = null
    }

    override fun validateUserName(value: String, showErrors: Boolean) {
        // The trimmed name must split on single spaces into at least two parts, so "Ann Lee"
        // passes and "Ann" fails; the untrimmed text is what gets stored.
        BasicInfoState.validName = value.trim().isNotBlank() && value.trim().split(" ").size > 1
        if (!BasicInfoState.validName) {
            if (showErrors) view?.showUserNameError()
            BasicInfoState.name = null
        } else {
            view?.hideUserNameError()
            BasicInfoState.name = value
        }
    }

    override fun validateEmail(value: String, showErrors: Boolean) {
        BasicInfoState.validEmail =
            !value.isBlank() && Patterns.EMAIL_ADDRESS.matcher(value).matches()
        if (!BasicInfoState.validEmail) {
            if (showErrors) view?.showEmailError()
            BasicInfoState.email = null
        } else {
            view?.hideEmailError()
            BasicInfoState.email = value
        }
    }

    override fun validatePhone(value: String, printServiceId: Int, countryCode: String, showErrors: Boolean) {
        val trimmedValue = value.trim()
        // The normalized number is validated against rules for the print service and country, but
        // the trimmed text as typed is what gets stored.
        BasicInfoState.validPhone = trimmedValue.isNotBlank() &&
            PhoneNumberValidation.validate(
                printServiceId,
                countryCode,
                PhoneNumberValidation.normalizeNumber(trimmedValue)
            )
        if (!BasicInfoState.validPhone) {
            if (showErrors) view?.showPhoneError()
            BasicInfoState.phone = null
        } else {
            view?.hidePhoneError()
            BasicInfoState.phone = trimmedValue
        }
    }

    override fun formatPhoneNumber(phoneNumber: String, countryCode: String): String {
        // ROW and EU pass through unchanged. Two-argument formatNumber returns null when it cannot
        // format, and the elvis turns that into an empty string.
        return (if ("ROW".equals(countryCode, true) || "EU".equals(countryCode, true)) {
            phoneNumber
        } else if (phoneNumber.isBlank()) {
            ""
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PhoneNumberUtils.formatNumber(phoneNumber, countryCode)
        } else {
            @Suppress("DEPRECATION")
            PhoneNumberUtils.formatNumber(phoneNumber)
        }) ?: ""
    }

    override fun saveUserDetails(preferences: SharedPreferences, name: String, email: String, phone: String) {
        val editor = preferences.edit()
        editor.putString("UserName", name)
        editor.putString("EmailAddress", email)
        editor.putString("PhoneNumber", phone)
        // apply commits in memory at once and writes to disk in the background.
        editor.apply()
    }
}

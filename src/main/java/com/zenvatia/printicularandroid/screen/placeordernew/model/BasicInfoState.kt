/*
 * Keeps the entered name, email and phone, with a validity flag for each, in a process-wide
 * singleton; resetState returns all six to null and false.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.model

object BasicInfoState {

    var name: String? = null
    var email: String? = null
    var phone: String? = null

    var validName: Boolean = false
    var validEmail: Boolean = false
    var validPhone: Boolean = false

    fun resetState() {
        name = null
        email = null
        phone = null
        validName = false
        validEmail = false
        validPhone = false
    }
}

/*
 * Keeps the six address fields and a matching validity flag for each in a process-wide singleton,
 * so the values outlive any one screen until resetState sets them all back to null and false.
 */
package com.zenvatia.printicularandroid.screen.placeordernew.model

object DeliveryInfoState {

    var addressLineOne: String? = null
    var addressLineTwo: String? = null
    var addressZipCode: String? = null
    var addressCity: String? = null
    var addressState: String? = null
    var addressCountry: String? = null

    /**
     * Each flag starts false, so an untouched field counts as invalid.
     */
    var validLineOne: Boolean = false
    var validLineTwo: Boolean = false
    var validZipCode: Boolean = false
    var validCity: Boolean = false
    var validState: Boolean = false
    var validCountry: Boolean = false

    fun resetState() {
        addressLineOne = null
        addressLineTwo = null
        addressZipCode = null
        addressCity = null
        addressState = null
        addressCountry = null
        validLineOne = false
        validLineTwo = false
        validZipCode = false
        validCity = false
        validState = false
        validCountry = false
    }
}

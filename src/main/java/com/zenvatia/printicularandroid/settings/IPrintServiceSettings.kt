/*
 * Describes what a print service offers: whether pickup and delivery exist, each with an optional
 * service id, plus address, name and tab requirements. The flags default to false and retailerIds
 * to null, so an implementer overrides only what differs.
 */
package com.zenvatia.printicularandroid.settings

/**
 * Only the first five members have no default; PrintServiceSettings also sets the tab flags.
 */
interface IPrintServiceSettings {
    val isSingleRetailer: Boolean
    val isPickupAvailable: Boolean
    val preferredPickupPrintServiceId: Int?
    val isDeliveryAvailable: Boolean
    val deliveryPrintServiceId: Int?
    val isUserAddressRequired: Boolean
        get() = false
    val isUserAddressLineTwoRequired: Boolean
        get() = false
    val isLastNameRequired: Boolean
        get() = false
    val retailerIds: String?
        get() = null
    fun doesAlwaysUsePreferredPrintServiceButton(): Boolean = false
    val isGiftEnabled: Boolean
        get() = false
    val isStickerEnabled: Boolean
        get() = false
    val isVoucherEnabled: Boolean
        get() = false
}

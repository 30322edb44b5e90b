package com.zenvatia.printicularandroid.settings

enum class PrintServiceSettings(override val isSingleRetailer: Boolean,
                                override val isPickupAvailable: Boolean,
                                override val preferredPickupPrintServiceId: Int?,
                                override val isDeliveryAvailable: Boolean,
                                override val deliveryPrintServiceId: Int?) : IPrintServiceSettings {
    /**
     * Pickup uses service 24 and delivery uses service 29. All other members keep the interface
     * defaults.
     */
    ZA(false, true, 24, true, 29),
}

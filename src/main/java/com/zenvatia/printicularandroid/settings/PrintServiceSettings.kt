package com.zenvatia.printicularandroid.settings

enum class PrintServiceSettings(override val isSingleRetailer: Boolean,
                                override val isPickupAvailable: Boolean,
                                override val preferredPickupPrintServiceId: Int?,
                                override val isDeliveryAvailable: Boolean,
                                override val deliveryPrintServiceId: Int?) : IPrintServiceSettings {
    /**
     * Pickup uses service 24 and delivery uses service 29. The sticker, gift and voucher tabs are
     * on; all other members keep the interface defaults.
     */
    ZA(false, true, 24, true, 29) {
        override val isGiftEnabled = true
        override val isStickerEnabled = true
        override val isVoucherEnabled = true
    },
}

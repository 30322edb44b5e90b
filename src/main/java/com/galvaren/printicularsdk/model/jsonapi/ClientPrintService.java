package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfigs;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;
import moe.banana.jsonapi2.ResourceIdentifier;

/**
 * JSON:API resource holding a client's payment configuration for one print service.
 */
@JsonApi(type = "ClientPrintService")
public class ClientPrintService extends Resource {

    @Json(name = "paymentConfig")
    private PaymentConfigs paymentConfig;

    @Json(name = "printService")
    private HasOne<PrintService> printService;

    public ClientPrintService() {
    }

    public PaymentConfigs getPaymentConfig() {
        return paymentConfig;
    }

    /**
     * The linkage of the print service this configuration belongs to, even when that service is
     * not included in the document.
     */
    public ResourceIdentifier getPrintServiceResourceId() {
        if (printService == null) {
            return null;
        }

        return printService.get();
    }
}

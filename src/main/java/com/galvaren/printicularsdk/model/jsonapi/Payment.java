/*
 * Carries an order's payment details as two nested objects, one per payment kind, each mapped to
 * its JSON key by Moshi and read or replaced through a getter and setter pair. Both fields start
 * as null and stay null when their key is absent.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.orderpayment.PayInStorePayment;
import com.galvaren.printicularsdk.model.jsonapi.orderpayment.SimplyBluPayment;
import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded payment attribute of an order.
 */
public class Payment implements Serializable {

    /**
     * Both field types implement Serializable, which Java serialization of a Payment needs; any
     * added field needs the same.
     */
    @Json(name = "simplyBluPayment")
    private SimplyBluPayment simplyBluPayment;

    @Json(name = "payInStorePayment")
    private PayInStorePayment payInStorePayment;

    public Payment() {
    }

    public SimplyBluPayment getSimplyBluPayment() {
        return simplyBluPayment;
    }

    public void setSimplyBluPayment(SimplyBluPayment simplyBluPayment) {
        this.simplyBluPayment = simplyBluPayment;
    }

    public PayInStorePayment getPayInStorePayment() {
        return payInStorePayment;
    }

    public void setPayInStorePayment(PayInStorePayment payInStorePayment) {
        this.payInStorePayment = payInStorePayment;
    }
}

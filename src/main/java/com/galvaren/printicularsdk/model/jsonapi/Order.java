package com.galvaren.printicularsdk.model.jsonapi;

import com.squareup.moshi.Json;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource for an order. Line items, address, print service, store and shipping
 * method are relationships; payment is an embedded attribute.
 */
@JsonApi(type = "Order")
public class Order extends Resource {

    @Json(name = "clientName")
    private String clientName;

    @Json(name = "clientVersion")
    private String clientVersion;

    @Json(name = "currency")
    private String currency;

    @Json(name = "language")
    private String language;

    @Json(name = "enableSms")
    private boolean enableSms;

    @Json(name = "transactionId")
    private String transactionId;

    @Json(name = "kinConfirmJwt")
    private String kinConfirmJwt;

    @Json(name = "payment")
    private Payment payment;

    @Json(name = "stripeToken")
    private String stripeToken;

    @Json(name = "stripeCreateCustomer")
    private Boolean stripeCreateCustomer;

    @Json(name = "stripeCustomerId")
    private String stripeCustomerId;

    @Json(name = "couponCode")
    private String couponCode;

    @Json(name = "total")
    private Double total;

    @Json(name = "subtotal")
    private Double subtotal;

    @Json(name = "discount")
    private Double discount;

    @Json(name = "taxTotal")
    private Double taxTotal;

    @Json(name = "freightTotal")
    private Double freightTotal;

    @Json(name = "lineItems")
    private HasMany<LineItem> lineItems;

    @Json(name = "address")
    private HasOne<Address> address;

    @Json(name = "printService")
    private HasOne<PrintService> printService;

    @Json(name = "store")
    private HasOne<Store> store;

    @Json(name = "shippingMethod")
    private HasOne<PrintServiceShippingMethod> shippingMethod;

    @Json(name = "shippingMethods")
    private HasMany<PrintServiceShippingMethod> shippingMethods;

    public Order() {
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setEnableSms(boolean enableSms) {
        this.enableSms = enableSms;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setKinConfirmJwt(String kinConfirmJwt) {
        this.kinConfirmJwt = kinConfirmJwt;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public Boolean getStripeCreateCustomer() {
        return stripeCreateCustomer;
    }

    public void setStripeCreateCustomer(Boolean stripeCreateCustomer) {
        this.stripeCreateCustomer = stripeCreateCustomer;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public Double getTotal() {
        return total;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTaxTotal() {
        return taxTotal;
    }

    public Double getFreightTotal() {
        return freightTotal;
    }

    public List<LineItem> getLineItems() {
        if (lineItems == null) {
            return null;
        }

        return lineItems.get(getDocument());
    }

    public void setLineItems(HasMany<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setAddress(HasOne<Address> address) {
        this.address = address;
    }

    public void setPrintService(HasOne<PrintService> printService) {
        this.printService = printService;
    }

    public void setStore(HasOne<Store> store) {
        this.store = store;
    }

    public void setShippingMethod(HasOne<PrintServiceShippingMethod> shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public List<PrintServiceShippingMethod> getShippingMethods() {
        if (shippingMethods == null) {
            return null;
        }

        return shippingMethods.get(getDocument());
    }
}

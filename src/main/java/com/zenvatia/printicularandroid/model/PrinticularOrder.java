/*
 * Holds the state of one order while it is being placed: the order items and their line items, the
 * chosen print service, store, address, shipping method, coupon, promo and payment settings, and
 * the user's terms and SMS choices. Screens fill it through setters, and getOrderInstance then
 * turns the line items and selections into an SDK Order. resetAndKeepPhotos clears the selections
 * and the placeordernew state singletons but keeps the photo-based items. Helpers sum quantities,
 * check the print service's quantity limit, and find or remove special-category products.
 */
package com.zenvatia.printicularandroid.model;

import android.content.Context;
import android.net.Uri;

import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.screen.placeordernew.model.BasicInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.DeliveryInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.OrderInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.PaymentInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.ShippingOptionInfoState;
import com.zenvatia.printicularandroid.screen.placeordernew.model.StoreInfoState;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;
import com.zenvatia.printicularandroid.util.ProductUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;

public class PrinticularOrder implements Serializable {

    private Address mAddress;
    private List<OrderItem> mOrderItems;
    private PrintService mPrintService;
    private List<PrintService> mAvailablePrintServices;
    private List<ClientPrintService> availableClientPrintServices;
    private ClientPrintService clientPrintService;
    private Store mStore;
    /**
     * Category ids collected through addAvailableSpecialCategoryId; because this is a HashSet,
     * adding the same id twice keeps one copy.
     */
    private Set<Integer> mAvailableSpecialCategoryIds;
    private boolean mCurrentStoreNearest;
    private boolean acceptTerms;
    private boolean receiveSms;
    private boolean shouldShowPromoDialog;
    private String mRetailerCurrency;
    private String mCouponCode;
    private PaymentConfiguration paymentConfig;
    private String mClickedEventLink;
    private Promo promo;
    private List<ProductTemplate> cardProductTemplates;
    private PrintServiceShippingMethod shippingMethod;
    private List<PrintServiceShippingMethod> availableShippingMethods;

    public PrinticularOrder() {
        mOrderItems = new ArrayList<>();
        // Terms start accepted and SMS starts off; the SMS choice is sent as enableSms in
        // getOrderInstance.
        acceptTerms = true;
        receiveSms = false;
        mAvailableSpecialCategoryIds = new HashSet<>();
        mCurrentStoreNearest = false;
    }

    /**
     * Clears the print service, address, store and coupon and resets each screen state singleton.
     * The client print service, shipping method, payment config, promo and currency stay as they
     * were.
     */
    public void resetAndKeepPhotos() {
        mPrintService = null;
        mAddress = null;
        mStore = null;
        mCurrentStoreNearest = false;
        // Assigns a new empty set instead of clearing the old one, so a set obtained earlier from
        // getAvailableSpecialCategoryIds keeps its old ids.
        mAvailableSpecialCategoryIds = new HashSet<>();
        mCouponCode = null;
        BasicInfoState.INSTANCE.resetState();
        DeliveryInfoState.INSTANCE.resetState();
        OrderInfoState.INSTANCE.resetState();
        PaymentInfoState.INSTANCE.resetState();
        ShippingOptionInfoState.INSTANCE.resetState();
        StoreInfoState.INSTANCE.resetState();
        // Removes sticker, voucher and gift items through the iterator, because removing from the
        // list inside a for-each would throw ConcurrentModificationException. The other items keep
        // their line items but lose their product, so products must be set again before
        // getProductIdArray or getOrderInstance parse their ids.
        List<OrderItem> orderItems = mOrderItems;
        Iterator<OrderItem> it = orderItems.iterator();
        while (it.hasNext()) {
            OrderItem orderItem = it.next();
            if (orderItem.isProductOrderItem()) {
                it.remove();
            } else {
                for (LineItem lineItem : orderItem.getLineItems()) {
                    lineItem.setProduct(null);
                }
            }
        }
    }

    public Set<Integer> getAvailableSpecialCategoryIds() {
        return mAvailableSpecialCategoryIds;
    }

    public void addAvailableSpecialCategoryId(Integer categoryId) {
        mAvailableSpecialCategoryIds.add(categoryId);
    }

    public List<PrintService> getAvailablePrintServices(Context context) {
        return PrintServiceUtils.filterPrintServices(context, mAvailablePrintServices);
    }

    public List<PrintService> getAvailablePickupPrintServices(Context context) {
        return PrintServiceUtils.filterPickupPrintServices(context, mAvailablePrintServices);
    }

    public void setAvailablePrintServices(List<PrintService> availablePrintServices) {
        this.mAvailablePrintServices = availablePrintServices;
    }

    public List<ClientPrintService> getAvailableClientPrintServices() {
        return availableClientPrintServices;
    }

    public void setAvailableClientPrintServices(List<ClientPrintService> availableClientPrintServices) {
        this.availableClientPrintServices = availableClientPrintServices;
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        this.mAddress = address;
    }

    public PrintService getPrintService() {
        return mPrintService;
    }

    /**
     * Also passes this order and the new service, even a null one, to
     * ClientPrintServiceUtils.setClientPrintService on every call.
     */
    public void setPrintService(PrintService printService) {
        this.mPrintService = printService;
        ClientPrintServiceUtils.setClientPrintService(this, printService);
    }

    public Store getStore() {
        return mStore;
    }

    public void setStore(Store store, boolean currentStoreNearest) {
        this.mStore = store;
        this.mCurrentStoreNearest = currentStoreNearest;
    }

    /**
     * Flattens the line items of all order items, in order, into a new list; the list is new but
     * the items are the same objects, so editing one changes the order.
     */
    public List<LineItem> getAllLineItems() {
        List<LineItem> allLineItems = new ArrayList<>();
        for (OrderItem orderItem : mOrderItems) {
            allLineItems.addAll(orderItem.getLineItems());
        }
        return allLineItems;
    }

    public List<OrderItem> getOrderItems() {
        return mOrderItems;
    }

    public boolean isCurrentStoreNearest() {
        return mCurrentStoreNearest;
    }

    public String getRetailerCurrency() {
        return mRetailerCurrency;
    }

    public void setRetailerCurrency(String retailerCurrency) {
        this.mRetailerCurrency = retailerCurrency;
    }

    /**
     * Parses each product id as an integer and keeps the first occurrence of each, so ids 5, 7, 5
     * give [5, 7]. Every line item must have a product with a numeric id, or the parse fails.
     */
    public Integer[] getProductIdArray() {
        List<Integer> ids = new ArrayList<>();

        for (LineItem lineItem : getAllLineItems()) {
            int id = Integer.parseInt(lineItem.getProduct().getId());
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    public String getCouponCode() {
        // A null or empty code is stored back as null, so callers only ever get null or a
        // non-empty code.
        if (mCouponCode == null || mCouponCode.isEmpty()) {
            mCouponCode = null;
        }
        return mCouponCode;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    public boolean hasCoupon() {
        return (mCouponCode != null) && (!mCouponCode.isEmpty());
    }

    /**
     * Every line item must have a product with a numeric id. The image id is sent only when
     * addImage is true and an image is set, while quantity, SVG and the nullable orientation are
     * always copied.
     */
    public Order getOrderInstance(String currency, boolean addImage, boolean addShippingMethod) {
        HasMany<com.galvaren.printicularsdk.model.jsonapi.LineItem> lineItems = new HasMany<>();

        for (LineItem lineItem : getAllLineItems()) {
            com.galvaren.printicularsdk.model.jsonapi.LineItem printLineItem = new com.galvaren.printicularsdk.model.jsonapi.LineItem();
            printLineItem.setProductId(Integer.parseInt(lineItem.getProduct().getId()));

            if (addImage && lineItem.getImage() != null) {
                printLineItem.setImageId(Integer.parseInt(lineItem.getImage().getId()));
            }

            printLineItem.setQuantity(lineItem.getQuantity());
            printLineItem.setSvg(lineItem.getSvg());
            printLineItem.setVertical(lineItem.isVertical());
            lineItems.add(printLineItem);
        }

        Order order = new Order();
        order.setClientName(GeneralUtils.getPrinticularClientName());
        order.setClientVersion("1.4.0");
        order.setCurrency(currency);
        order.setLanguage(Locale.getDefault().getLanguage());
        // The print service is wrapped even when null. The checks below call mPrintService, so a
        // print service must be set whenever a store is set, or whenever a shipping method is both
        // set and requested.
        order.setPrintService(new HasOne<>(mPrintService));

        // A store is attached only for a pickup service, so a store left from an earlier pickup
        // choice is not sent with a delivery order.
        if (mStore != null && mPrintService.isPickup()) {
            order.setStore(new HasOne<>(mStore));
        }

        // The shipping method goes in only when it is requested, a method is chosen, and the
        // service delivers.
        if (addShippingMethod && shippingMethod != null && mPrintService.isDelivery()) {
            order.setShippingMethod(new HasOne<>(shippingMethod));
        }

        order.setLineItems(lineItems);
        order.setAddress(new HasOne<>(mAddress));
        order.setEnableSms(receiveSms);

        return order;
    }

    /**
     * This and doesIncludeStandardProducts can both be true for a mixed order. Each stops at the
     * first matching line item and returns false when there are no line items.
     */
    public boolean doesIncludeSpecialProducts() {
        for (OrderItem orderItem : mOrderItems) {
            for (LineItem lineItem : orderItem.getLineItems()) {
                if (ProductUtils.INSTANCE.isSpecialCategoryProduct(lineItem.getProduct())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean doesIncludeStandardProducts() {
        for (OrderItem orderItem : mOrderItems) {
            for (LineItem lineItem : orderItem.getLineItems()) {
                if (!ProductUtils.INSTANCE.isSpecialCategoryProduct(lineItem.getProduct())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes special-category line items through each item's own iterator; an order item can be
     * left with no line items and still stays in the order.
     */
    public void removeSpecialProducts() {
        for (OrderItem orderItem : mOrderItems) {
            Iterator<LineItem> lineItemIterator = orderItem.getLineItems().iterator();
            while (lineItemIterator.hasNext()) {
                if (ProductUtils.INSTANCE.isSpecialCategoryProduct(lineItemIterator.next().getProduct())) {
                    lineItemIterator.remove();
                }
            }
        }
    }

    public String getCurrentPrintServiceIdOrEmpty() {
        if (mPrintService == null) {
            return "";
        } else {
            return mPrintService.getId();
        }
    }

    public Uri getClickedEventLink() {
        // The link is kept in string form and parsed again on each call; the method returns
        // Uri.EMPTY when no link was set.
        if (mClickedEventLink == null) {
            return Uri.EMPTY;
        }
        return Uri.parse(mClickedEventLink);
    }

    public void setClickedEventLink(Uri clickedEventLink) {
        this.mClickedEventLink = clickedEventLink.toString();
    }

    public boolean hasDeliveryOnlyProduct() {
        if (mOrderItems != null) {
            for (OrderItem orderItem : mOrderItems) {
                if (orderItem.isDeliveryOnly()) {
                    return true;
                }
            }
        }
        return false;
    }

    public ClientPrintService getClientPrintService() {
        return clientPrintService;
    }

    public void setClientPrintService(ClientPrintService clientPrintService) {
        this.clientPrintService = clientPrintService;
    }

    public boolean isCorrectPrintService(PrintService printService) {
        // Services match by id only, and the result is false when either side is null.
        if (mPrintService == null || printService == null) {
            return false;
        }
        return mPrintService.getId().equals(printService.getId());
    }

    public PaymentConfiguration getPaymentConfig() {
        return paymentConfig;
    }

    public void setPaymentConfig(PaymentConfiguration paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    public Promo getPromo() {
        return promo;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    public List<ProductTemplate> getCardProductTemplates() {
        return cardProductTemplates;
    }

    public void setCardProductTemplates(List<ProductTemplate> cardProductTemplates) {
        this.cardProductTemplates = cardProductTemplates;
    }

    public boolean shouldShowPromoDialog() {
        return shouldShowPromoDialog;
    }

    public void setShouldShowPromoDialog(boolean shouldShowPromoDialog) {
        this.shouldShowPromoDialog = shouldShowPromoDialog;
    }

    /**
     * Sums the quantity over all line items, so items of 3, 3 and 2 give 8; order items without
     * line items add nothing.
     */
    public int getTotalQuantity() {
        int total = 0;
        if (!mOrderItems.isEmpty()) {
            for (OrderItem orderItem : mOrderItems) {
                List<LineItem> lineItems = orderItem.getLineItems();
                if (lineItems != null && !lineItems.isEmpty()) {
                    for (LineItem lineItem : lineItems) {
                        total += lineItem.getQuantity();
                    }
                }
            }
        }
        return total;
    }

    public int getExcessOfTotalQuantity() {
        // Only a positive limit caps the total. For a limit of 50, a total of 60 gives 10 and a
        // total of 40 gives -10, so only a positive result means the order is over the limit. With
        // no service, or a limit of zero or less, the method returns 0.
        if (mPrintService != null) {
            int printQuantityLimit = mPrintService.getPrintQuantityLimit();
            if (printQuantityLimit > 0) {
                return (getTotalQuantity() - printQuantityLimit);
            }
        }
        return 0;
    }

    public PrintServiceShippingMethod getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(PrintServiceShippingMethod shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public List<PrintServiceShippingMethod> getAvailableShippingMethods() {
        return availableShippingMethods;
    }

    public void setAvailableShippingMethods(List<PrintServiceShippingMethod> availableShippingMethods) {
        this.availableShippingMethods = availableShippingMethods;
    }

    public boolean doesAcceptTerms() {
        return acceptTerms;
    }

    public void setAcceptTerms(boolean acceptTerms) {
        this.acceptTerms = acceptTerms;
    }

    public boolean doesReceiveSms() {
        return receiveSms;
    }

    public void setReceiveSms(boolean receiveSms) {
        this.receiveSms = receiveSms;
    }
}

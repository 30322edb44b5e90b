/*
 * Answers questions about which payment methods an order's client print service allows, and picks
 * that service from a list. Every check walks the same chain from the order's client print service
 * to its payment configuration to one provider's configuration, returning false or null as soon as
 * a link is missing. setAvailableClientPrintServices stores the candidate services on an order,
 * and setClientPrintService later picks one of them by print service id. The payment checks, key
 * getters and getPaymentConfigs all read whatever service was picked, so their answers change
 * after each call to setClientPrintService.
 */
package com.zenvatia.printicularandroid.util;

import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.paymentconfigs.PaymentConfiguration;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import moe.banana.jsonapi2.Resource;

public class ClientPrintServiceUtils {

    /**
     * True only when every link of the chain is present and the Stripe configuration reports
     * itself enabled; a missing service, payment config or Stripe config gives false rather than
     * an exception.
     */
    public static boolean isStripeEnabled(PrinticularOrder printicularOrder) {
        return printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getStripeConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getStripeConfig().isEnabled();
    }

    /**
     * Same null-guarded chain as isStripeEnabled, ending at the SimplyBlu configuration's enabled
     * flag.
     */
    public static boolean isSimplyBluEnabled(PrinticularOrder printicularOrder) {
        return printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getSimplyBluConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getSimplyBluConfig().isEnabled();
    }

    /**
     * Same null-guarded chain, ending at the pay-in-store configuration's enabled flag.
     */
    public static boolean isPayInStoreEnabled(PrinticularOrder printicularOrder) {
        return printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getPayInStoreConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getPayInStoreConfig().isEnabled();
    }

    /**
     * Same null-guarded chain, ending at the no-payment configuration's enabled flag.
     */
    public static boolean isNoPaymentEnabled(PrinticularOrder printicularOrder) {
        return printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getNoPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getNoPaymentConfig().isEnabled();
    }

    /**
     * Same null-guarded chain, ending at the PayTm configuration's enabled flag.
     */
    public static boolean isPayTmEnabled(PrinticularOrder printicularOrder) {
        return printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getPayTmConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getPayTmConfig().isEnabled();
    }

    /**
     * Repeats the isSimplyBluEnabled check before reading the public key, so a disabled or missing
     * SimplyBlu configuration yields null even if a key is stored.
     */
    public static String getSimplyBluKey(PrinticularOrder printicularOrder) {
        String simplyBluKey = null;
        if (printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getSimplyBluConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getSimplyBluConfig().isEnabled())
            simplyBluKey = printicularOrder.getClientPrintService().getPaymentConfig().getSimplyBluConfig().getPublicKey();
        return simplyBluKey;
    }

    /**
     * Yields the publishable key only while Stripe is present and enabled; otherwise null, which
     * callers can take as "no Stripe".
     */
    public static String getStripeKey(PrinticularOrder printicularOrder) {
        String stripeKey = null;
        if (printicularOrder.getClientPrintService() != null
                && printicularOrder.getClientPrintService().getPaymentConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getStripeConfig() != null
                && printicularOrder.getClientPrintService().getPaymentConfig().getStripeConfig().isEnabled())
            stripeKey = printicularOrder.getClientPrintService().getPaymentConfig().getStripeConfig().getPublishableKey();
        return stripeKey;
    }

    /**
     * Keeps only the ClientPrintService resources, in input order, and stores that list on the
     * given order. The global order is read once before the loop, so its chosen print service is
     * fixed for the whole pass.
     */
    public static void setAvailableClientPrintServices(Collection<Resource> clientProvidedPrintServices, PrinticularOrder printicularOrder) {
        List<Resource> resourceList = new ArrayList<>(clientProvidedPrintServices);
        List<ClientPrintService> availableClientPrintServices = new ArrayList<>();
        // The application-wide order takes the entry of the print service it has chosen.
        PrintService chosen = PrinticularApplication.getPrinticularOrder().getPrintService();
        for (Resource resource : resourceList) {
            if (resource instanceof ClientPrintService) {
                availableClientPrintServices.add((ClientPrintService) resource);
                // An entry is matched by the id its print service resource points to. When several
                // entries match, each match overwrites the last, so the final one in the input
                // wins.
                if (chosen != null && chosen.getId().equals(((ClientPrintService) resource).getPrintServiceResourceId().getId()))
                    PrinticularApplication.getPrinticularOrder().setClientPrintService((ClientPrintService) resource);
            }
        }

        printicularOrder.setAvailableClientPrintServices(availableClientPrintServices);
    }

    public static void setClientPrintService(PrinticularOrder printicularOrder, PrintService printService) {
        // Must start as if no payment options were selected/available.
        // Nulling the client print service will ensure that isStripeEnabled, isPayInStoreEnabled,
        //  And getStripeKey functions will return what is expected
        printicularOrder.setClientPrintService(null);

        // Search for and set the chosen client print service
        if (printicularOrder.getAvailableClientPrintServices() != null && printService != null) {
            // Linear search in list order; the break makes the first entry whose print service id
            // matches the winner. If nothing matches, the service stays null and every payment
            // check above returns false.
            for (ClientPrintService clientPrintService : printicularOrder.getAvailableClientPrintServices()) {
                String lookingFor = printService.getId();
                String current = clientPrintService.getPrintServiceResourceId().getId();
                // Entries without a usable print service id are skipped rather than compared.
                if (current != null && !current.isEmpty()) {
                    if (current.equals(lookingFor)) {
                        printicularOrder.setClientPrintService(clientPrintService);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds the list in a fixed order: SimplyBlu, then Stripe, then pay in store, adding each
     * only when its check passes. With no client print service picked, the result is an empty
     * list, not null.
     */
    public static List<PaymentConfiguration> getPaymentConfigs(PrinticularOrder printicularOrder) {
        List<PaymentConfiguration> paymentConfigs = new ArrayList<>();

        if (ClientPrintServiceUtils.isSimplyBluEnabled(printicularOrder))
            paymentConfigs.add(printicularOrder.getClientPrintService().getPaymentConfig().getSimplyBluConfig());
        if (ClientPrintServiceUtils.isStripeEnabled(printicularOrder))
            paymentConfigs.add(printicularOrder.getClientPrintService().getPaymentConfig().getStripeConfig());
        if (ClientPrintServiceUtils.isPayInStoreEnabled(printicularOrder))
            paymentConfigs.add(printicularOrder.getClientPrintService().getPaymentConfig().getPayInStoreConfig());
        ClientPrintServiceUtils.isPayTmEnabled(printicularOrder);
        ClientPrintServiceUtils.isNoPaymentEnabled(printicularOrder);
        return paymentConfigs;
    }
}

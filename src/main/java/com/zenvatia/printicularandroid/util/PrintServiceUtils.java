/*
 * Works out which print services, products, prices and currencies an order may use, reading the
 * current country through GeneralUtils. Pricing takes one of two paths. Services that show
 * retailer pricing use the price tied to the selected store's retailer, and all others use the
 * price in the country's currency. getProducts picks the candidate list from the order's store or
 * print service, drops products with a missing or zero size, disabled availability or no price,
 * then sorts the rest. Several rules depend on specific print service ids, compared either after
 * integer parsing or as strings.
 */
package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvaren.printicularsdk.model.jsonapi.Price;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PrintServiceUtils {

    public static void setTargetPrintService(@NonNull PrinticularOrder order, List<PrintService> printServices, int printServiceId, Context context) {
        PrintService printService = getPrintServiceById(printServices, printServiceId);
        // The order's print service becomes null when no id matches.
        order.setPrintService(printService);
    }

    @Nullable
    public static PrintService getPrintServiceById(@NonNull List<PrintService> printServices, int printServiceId) {

        PrintService printService = null;
        for (PrintService ps : printServices) {
            // Each id is parsed as an integer, so a non-numeric id reached before a match throws
            // NumberFormatException; the first match wins.
            if (Integer.parseInt(ps.getId()) == printServiceId) {
                printService = ps;
                break;
            }
        }

        return printService;
    }

    @Nullable
    public static Double getPrintServicePrice(@NonNull Context context, @NonNull Product product) {
        CountrySettings country = GeneralUtils.getCurrentCountry(context);
        String targetCurrency = country.getCurrencySettings().getCurrency();

        Double price = null;
        // The first price whose currency equals the country's currency, ignoring case, wins, e.g.
        // a "gbp" price matches a "GBP" country; with no match the result is null.
        for (Price p : product.getPrices()) {
            if (GeneralUtils.isTheSameCurrency(targetCurrency, p.getCurrency())) {
                price = p.getTotal();
                break;
            }
        }

        return price;
    }

    public static Double getPrice(@NonNull Context context,
                                  @NonNull PrintService printService,
                                  @NonNull Product selectedProduct,
                                  @Nullable Store selectedStore) {

        return getPrice(GeneralUtils.getCurrentCountry(context), printService, selectedProduct, selectedStore);
    }

    public static Double getPrice(@NonNull CountrySettings countrySettings,
                                  @NonNull PrintService printService,
                                  @NonNull Product selectedProduct,
                                  @Nullable Store selectedStore) {

        // E.g. a service with id 13 in a country that is not single-retailer uses retailer
        // pricing; any other id, or a single-retailer country, uses the price in the country's
        // currency.
        return isDisplayRetailerPricing(printService, countrySettings)
                ? getRetailerPricing(printService, selectedProduct, selectedStore)
                : getDefaultPricing(countrySettings, printService, selectedProduct);
    }

    private static Double getDefaultPricing(@NonNull CountrySettings countrySettings,
                                            @NonNull PrintService printService,
                                            @NonNull Product selectedProduct) {

        // Prices are read from the print service's copy of the product, found by id, not from the
        // selected product itself.
        List<Product> printServiceProducts = printService.getProducts();
        String targetCurrency = countrySettings.getCurrencySettings().getCurrency();

        for(Product product : printServiceProducts) {
            if(product.getId().equals(selectedProduct.getId())) {
                if (product != null && product.getPrices() != null) {
                    for (Price p : product.getPrices()) {
                        if (GeneralUtils.isTheSameCurrency(targetCurrency, p.getCurrency())) {
                            return p.getTotal();
                        }
                    }
                }
            }
        }

        return null;
    }

    private static Double getRetailerPricing(@NonNull PrintService printService,
                                             @NonNull Product selectedProduct,
                                             @NonNull Store selectedStore) {
        for (Product product : printService.getProducts()) {
            if (product.getId().equals(selectedProduct.getId())) {
                for (Price p : product.getPrices()) {
                    // Prices without a retailer id are skipped, and retailer ids are compared
                    // ignoring case.
                    if (p.getRetailerId() != null && p.getRetailerId().equalsIgnoreCase(selectedStore.getRetailerId())) {
                        return p.getTotal();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Walks the store's products in order, finds each in the print service by id, and stores the
     * currency of the first price tied to the store's retailer. If none matches, the order's
     * retailer currency stays as it was.
     */
    public static void setRetailerCurrency(@NonNull PrinticularOrder order) {
        PrintService selectedPrintService = order.getPrintService();
        Store selectedStore = order.getStore();

        if (selectedPrintService == null || selectedStore == null || selectedStore.getProducts() == null || selectedStore.getProducts().size() == 0) {
            return;
        }

        for (Product product : selectedStore.getProducts()) {
            for(Product p : selectedPrintService.getProducts()) {
                if(p.getId().equals(product.getId())) {
                    for (Price price : p.getPrices()) {
                        if (price.getRetailerId() != null && price.getRetailerId().equalsIgnoreCase(selectedStore.getRetailerId())) {
                            order.setRetailerCurrency(price.getCurrency());
                            return;
                        }
                    }
                }
            }
        }
    }

    public static String getCurrentCurrency(@NonNull Context context, @NonNull PrinticularOrder order) {
        CountrySettings countrySettings = GeneralUtils.getCurrentCountry(context);
        String currency = countrySettings.getCurrencySettings().getCurrency();
        // The retailer currency stored by setRetailerCurrency is used when the country has no
        // currency or when retailer pricing applies; otherwise the country currency is used.
        return (TextUtils.isEmpty(currency) || isDisplayRetailerPricing(context, order.getPrintService()) )
                ? order.getRetailerCurrency()
                : currency;
    }

    @NonNull
    public static List<Product> getProducts(@NonNull Context context, @NonNull PrinticularOrder order) {

        List<Product> products;
        Store selectedStore = order.getStore();
        PrintService selectedPrinService = order.getPrintService();

        // Store products take precedence whenever the store has any; an order with neither store
        // nor service products gets an empty list.
        if (selectedStore != null && selectedStore.getProducts() != null && !selectedStore.getProducts().isEmpty()) {
            // Filter out unavailable products by store
            products = getAvailableStoreProducts(order.getPrintService(), selectedStore);
        } else if (selectedPrinService != null && selectedPrinService.getProducts() != null && !selectedPrinService.getProducts().isEmpty()) {
            products = selectedPrinService.getProducts();
        } else {
            products = new ArrayList<>();
        }

        // The chosen list is filtered and then sorted in place, so prices are checked before
        // ordering.
        removeInvalidProduct(context, order, products);
        Collections.sort(products, sProductComparator);

        return products;
    }

    /**
     * The result holds the print service's Product objects in the store's order, so later price
     * lookups read the service's prices. Store products missing from the service are dropped, e.g.
     * store [A, C] with service [A, B, C] gives [A, C].
     */
    private static List<Product> getAvailableStoreProducts(PrintService printService, Store store) {

        List<Product> printServiceProducts = printService.getProducts();
        List<Product> storeProducts = store.getProducts();
        List<Product> availableStoreProducts = new ArrayList<>();

        if (printServiceProducts != null && storeProducts != null) {
            for (Product storeProduct : storeProducts) {
                for (Product psProduct : printServiceProducts) {
                    if (storeProduct.getId().equals(psProduct.getId())) {
                        availableStoreProducts.add(psProduct);
                        break;
                    }
                }
            }
        }

        return availableStoreProducts;
    }

    private static void removeInvalidProduct(@NonNull Context context, @NonNull PrinticularOrder order, List<Product> products) {
        if (products == null || products.isEmpty()) {
            return;
        }

        // Removal goes through the iterator, so the list can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<Product> iterator = products.iterator();
        while (iterator.hasNext()) {
            Product product = iterator.next();
            if (shouldRemoveProduct(context, product, order)) {
                iterator.remove();

            } else {
                // remove if no product price is found
                Double price = getPrice(context, order.getPrintService(), product, order.getStore());
                if (price == null) {
                    iterator.remove();
                }
            }
        }
    }

    private static boolean shouldRemoveProduct(@NonNull Context context, @NonNull Product product, @NonNull PrinticularOrder order) {
        // Requiring a non-null, non-zero width and height also keeps the comparator's area
        // multiplication from unboxing null; availability comes from FirebaseSettings.
        return (product == null ||
                product.getWidth() == null ||
                product.getHeight() == null ||
                product.getWidth() == 0 ||
                product.getHeight() == 0 ||
                !FirebaseSettings.isProductAvailable(context, product) ||
                !isNormalOrValidSpecialProduct(context, product, order));
    }

    private static boolean isNormalOrValidSpecialProduct(@NonNull Context context, @NonNull Product product, @NonNull PrinticularOrder order) {
        // True when special-product store search is off, when the product is not in a special
        // category, or when the order lists its category id as available.
        return !FirebaseSettings.isSpecialProductStoreSearchEnabled(context)
                || !ProductUtils.INSTANCE.isSpecialCategoryProduct(product)
                || order.getAvailableSpecialCategoryIds().contains(product.getCategoryId());
    }

    /**
     * Sort products by position (descending) when both have one, otherwise by category id,
     * then by area (width * height) in ascending order
     */
    private static Comparator<Product> sProductComparator = (product1, product2) -> {
        int result;

        // compare position
        if (product1.getPosition() == null || product2.getPosition() == null) {
            // compare by category id
            result = product1.getCategoryId().compareTo(product2.getCategoryId());
            if (result != 0) {
                return result;
            }
        } else {
            // The arguments are swapped so that positions sort from high to low, e.g. positions 5
            // and 2 put the 5 first.
            result = product2.getPosition().compareTo(product1.getPosition());
            if (result != 0) {
                return result;
            }

        }

        // compare by width and height
        double product1Area = product1.getHeight()*product1.getWidth();
        double product2Area = product2.getHeight()*product2.getWidth();

        if (product1Area < product2Area) {
            return -1;
        } else if (product1Area == product2Area) {
            return 0;
        } else {
            return 1;
        }
    };

    @Nullable
    public static List<PrintService> filterPrintServices(@NonNull Context context, @Nullable List<PrintService> printServices) {

        // Null input gives null; otherwise a new list is built, so the caller's list is not
        // changed.
        if (printServices == null) {
            return null;
        }

        PrintServiceSettings printServiceSettings = GeneralUtils.getPrintServiceSettings(context);
        List<PrintService> filteredPrintServices = new ArrayList<>();

        if (GeneralUtils.isSingleRetailer(context)) {

            for (PrintService printService : printServices) {
                // In a single-retailer country, the preferred pickup service (matched by its id as
                // a string, ignoring case) and every delivery service are kept; other countries
                // keep all services.
                if (printService.getId().equalsIgnoreCase(String.valueOf(printServiceSettings.getPreferredPickupPrintServiceId()))) {
                    filteredPrintServices.add(printService);
                } else if (printService.isDelivery()) {
                    filteredPrintServices.add(printService);
                }
            }

        } else {
            filteredPrintServices.addAll(printServices);
        }

        return filteredPrintServices;
    }

    @Nullable
    public static List<PrintService> filterPickupPrintServices(@NonNull Context context, @Nullable List<PrintService> printServices) {

        if (printServices == null) {
            return null;
        }

        // Country filtering runs first, then only services flagged for pickup are kept.
        List<PrintService> filteredByCountryPrintServices = filterPrintServices(context, printServices);
        List<PrintService> filteredPickupPrintServices = new ArrayList<>();
        for (PrintService printService : filteredByCountryPrintServices) {
            if (printService.isPickup()) {
                filteredPickupPrintServices.add(printService);
            }
        }

        return filteredPickupPrintServices;
    }

    public static boolean isShowingOrderNumber(PrintService printService) {
        return printService != null && isShowingOrderNumber(printService.getId());
    }

    private static boolean isShowingOrderNumber(String id) {
        try {
            int printServiceId = Integer.parseInt(id);
            // Ids 7, 34, 17 and 18 hide the order number and any other numeric id shows it; a
            // non-numeric id also hides it.
            return !((printServiceId == 7) ||
                     (printServiceId == 34) ||
                     (printServiceId == 17) ||
                     (printServiceId == 18));

        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static boolean isDisplayRetailerPricing(Context context, PrintService printService) {
        return isDisplayRetailerPricing(printService, GeneralUtils.getPrintServiceSettings(context));
    }

    private static boolean isDisplayRetailerPricing(PrintService printService, CountrySettings countrySettings) {
        return isDisplayRetailerPricing(printService, countrySettings.getPrintServiceSettings());
    }

    /**
     * The two overloads above only resolve the settings. Here a null service, a single-retailer
     * country or a non-numeric id gives false, and only id 13 gives true.
     */
    private static boolean isDisplayRetailerPricing(PrintService printService, PrintServiceSettings printServiceSettings) {
        if (printService == null || printServiceSettings.isSingleRetailer()) {
            return false;
        }

        int printServiceId;
        try {
            printServiceId = Integer.parseInt(printService.getId());
        } catch (NumberFormatException ex) {
            return false;
        }

        return printServiceId == 13;
    }

    public static boolean isShippingOptionEnabled(@Nullable Context context,
                                                  @Nullable PrinticularOrder order,
                                                  @Nullable List<PrintServiceShippingMethod> shippingMethods) {

        // Every condition must hold: a context, the shipping-options flag on, an order whose print
        // service id is the string "21", items from at most one category, and either no method
        // list or a list whose size is not one. E.g. two methods keep the option enabled, while
        // exactly one disables it.
        return (context != null &&
            FirebaseSettings.isShippingOptionsEnable(context) &&
            order != null &&
            order.getPrintService() != null &&
            String.valueOf(21).equals(order.getPrintService().getId()) &&
            !doesExceedShippingOptionCategoryLimit(order) &&
            (shippingMethods == null || shippingMethods.size() != 1));
    }

    private static boolean doesExceedShippingOptionCategoryLimit(@NonNull PrinticularOrder order) {
        // Collects the distinct category names across every line item of every order item, e.g.
        // items in categories A, A and B give two names, so the limit counts as exceeded.
        ArrayList<String> categories = new ArrayList<>();
        for (OrderItem orderItem : order.getOrderItems()) {
            for (LineItem lineItem : orderItem.getLineItems()) {
                if (!categories.contains(lineItem.getProduct().getCategoryName())) {
                    categories.add(lineItem.getProduct().getCategoryName());
                }
            }
        }

        return categories.size() > 1;
    }
}

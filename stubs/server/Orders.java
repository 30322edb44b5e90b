// Stand-in of the print API and S3 (not the real service): orders. A posted order is priced from its
// line items and the catalogue (prices in the order's currency, coupon, freight, tax); a dry run is
// answered without being kept, a real order gets an id and is kept for its device.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static server.JsonApi.ApiError;
import static server.JsonApi.attr;
import static server.JsonApi.linkage;
import static server.JsonApi.meta;
import static server.JsonApi.ref;
import static server.JsonApi.relate;
import static server.JsonApi.text;
import static server.PrintApiServer.Request;
import static server.PrintApiServer.Response;
import static server.PrintApiServer.amount;
import static server.PrintApiServer.number;

/**
 * Requests reach post, list, get and confirm from the server's router, which runs them under the
 * server's lock. The price method checks and totals an order into a scratch store layered on the
 * server's records, and post merges that store into the records only for a real order. The
 * deviceOf map ties each kept order id to the device token that posted it, so get, list and
 * confirm see only that device's orders.
 */
final class Orders {

    private final PrintApiServer server;
    private final Map<String, String> deviceOf = new HashMap<>();

    Orders(PrintApiServer server) {
        this.server = server;
    }

    /** POST 1.0/users/0/orders: document meta {dryRun, couponCode, autoConfirm}. */
    @SuppressWarnings("unchecked")
    Response post(Request req) {
        String device = req.deviceToken();
        Map<String, Object> doc = req.document();
        Map<String, Object> data = orderData(doc);
        JsonApi posted = new JsonApi(null);
        if (doc.get("included") instanceof List) {
            for (Object r : (List<Object>) doc.get("included")) {
                posted.put((Map<String, Object>) r);
            }
        }
        Map<String, Object> docMeta = doc.get("meta") instanceof Map ? (Map<String, Object>) doc.get("meta") : new HashMap<String, Object>();
        boolean dryRun = Boolean.TRUE.equals(docMeta.get("dryRun"));
        String coupon = docMeta.get("couponCode") == null ? null : String.valueOf(docMeta.get("couponCode")).trim();
        JsonApi scratch = new JsonApi(server.records);
        Map<String, Object> order = price(data, posted, scratch, device,
                coupon == null || coupon.isEmpty() ? null : coupon, !dryRun);
        if (dryRun) {
            return Response.json(200, scratch.document(order, includes(req)));
        }
        order.put("id", server.nextId("Order"));
        JsonApi.section(order, "attributes").put("status",
                Boolean.TRUE.equals(docMeta.get("autoConfirm")) ? "confirmed" : "pending");
        server.records.putAll(scratch);
        server.records.put(order);
        deviceOf.put((String) order.get("id"), device);
        return Response.json(201, server.records.document(order, includes(req)));
    }

    private static List<String> includes(Request req) {
        return req.includes("products.productTags", "products.productImages");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> orderData(Map<String, Object> doc) {
        Object data = doc.get("data");
        if (!(data instanceof Map) || !"Order".equals(((Map<?, ?>) data).get("type"))) {
            throw invalid("data must be an Order");
        }
        return (Map<String, Object>) data;
    }

    Response get(Request req, String id) {
        return Response.json(200, server.records.document(owned(id, req.deviceToken()), includes(req)));
    }

    Response list(Request req) {
        String device = req.deviceToken();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : server.records.all("Order")) {
            if (device.equals(deviceOf.get(order.get("id")))) {
                list.add(order);
            }
        }
        return Response.json(200, server.records.document(list, includes(req)));
    }

    /** PATCH .../orders/{id}/confirm with the Order {id, transactionId, kinConfirmJwt}. */
    Response confirm(Request req, String id) {
        Map<String, Object> order = owned(id, req.deviceToken());
        Map<String, Object> data = orderData(req.document());
        Object bodyId = data.get("id");
        if (bodyId != null && !id.equals(String.valueOf(bodyId))) {
            throw new ApiError(409, "Conflict", "The body's order id " + bodyId + " is not " + id);
        }
        Map<String, Object> attributes = JsonApi.section(order, "attributes");
        attributes.put("status", "confirmed");
        Object transactionId = attr(data, "transactionId");
        if (transactionId != null) {
            attributes.put("transactionId", transactionId);
        }
        return Response.json(200, server.records.document(order, includes(req)));
    }

    private Map<String, Object> owned(String id, String device) {
        Map<String, Object> order = server.records.find("Order", id);
        if (order == null || !device.equals(deviceOf.get(id))) {
            throw new ApiError(404, "Not found", "No order " + id + " for this device");
        }
        return order;
    }

    /**
     * Prices the posted order into a new Order resource; its line items, address and (dry run)
     * shipping methods go to the scratch store. A real order must be complete: contact details,
     * a delivery address for delivery, and an uploaded image for each line item that needs one.
     */
    private Map<String, Object> price(Map<String, Object> data, JsonApi posted, JsonApi scratch,
                                      String device, String coupon, boolean real) {
        JsonApi catalogue = server.catalogue;
        Map<String, Object> ps = catalogue.find(linkage(data, "printService"));
        if (ps == null || !"PrintService".equals(ps.get("type"))) {
            throw invalid("The order needs a known printService");
        }
        String psName = text(ps, "displayName");
        boolean delivery = Boolean.TRUE.equals(attr(ps, "delivery"));
        Map<String, Object> store = null;
        if (Boolean.TRUE.equals(attr(ps, "pickup")) && !delivery) {
            store = catalogue.find(linkage(data, "store"));
            if (store == null || !"Store".equals(store.get("type"))) {
                throw invalid("A pickup order for " + psName + " needs a known store");
            }
            Object services = meta(store, "printServiceIds");
            if (!(services instanceof List) || !((List<?>) services).contains(Long.valueOf((String) ps.get("id")))) {
                throw invalid(text(store, "name") + " does not take orders for " + psName);
            }
            if (!Boolean.TRUE.equals(attr(store, "active"))) {
                throw invalid(text(store, "name") + " is not taking orders");
            }
        }

        Map<String, Object> address = posted.find(linkage(data, "address"));
        Object territoryId = address == null || attr(address, "territoryId") == null
                ? meta(ps, "territoryId") : attr(address, "territoryId");
        Map<String, Object> territory = catalogue.find("Territory", territoryId);
        if (territory == null) {
            throw invalid("Unknown territory " + territoryId);
        }
        String currency = text(data, "currency") == null ? text(territory, "currency") : text(data, "currency");
        if (real) {
            requireContact(address, delivery);
        }

        Object items = linkage(data, "lineItems");
        if (!(items instanceof List) || ((List<?>) items).isEmpty()) {
            throw invalid("An order needs line items");
        }
        List<String> serviceProducts = PrintApiServer.idsOf(catalogue.targets(ps, "products"));
        List<String> storeProducts = store == null ? null : PrintApiServer.idsOf(catalogue.targets(store, "products"));
        long perItemLimit = number(attr(ps, "printQuantityLimitPerLineItem"));
        long quantityLimit = number(attr(ps, "printQuantityLimit"));
        List<Object> itemRefs = new ArrayList<>();
        List<Object> productRefs = new ArrayList<>();
        long quantities = 0;
        double subtotal = 0;
        for (Object linkageOfItem : (List<?>) items) {
            Map<String, Object> item = posted.find(linkageOfItem);
            if (item == null) {
                throw invalid("Line item " + linkageOfItem + " is not in the document's included resources");
            }
            Object productId = attr(item, "productId");
            if (productId == null && linkage(item, "product") instanceof Map) {
                productId = ((Map<?, ?>) linkage(item, "product")).get("id");
            }
            Map<String, Object> product = catalogue.find("Product", productId);
            if (product == null || !serviceProducts.contains(product.get("id"))) {
                throw invalid("Product " + productId + " is not offered by " + psName);
            }
            String productName = text(product, "shortDescription");
            if (storeProducts != null && !storeProducts.contains(product.get("id"))) {
                throw invalid(text(store, "name") + " does not offer " + productName);
            }
            long quantity = number(attr(item, "quantity"));
            if (quantity < 1 || (perItemLimit > 0 && quantity > perItemLimit)) {
                throw invalid("Quantity " + quantity + " of " + productName + " is outside 1-"
                        + (perItemLimit > 0 ? perItemLimit : "any"));
            }
            quantities += quantity;
            Object imageId = attr(item, "imageId");
            if (real && imageId == null && number(attr(product, "minImages")) > 0) {
                throw invalid("A line item of " + productName + " needs an image");
            }
            if (real && imageId != null) {
                server.uploads.requireUploaded(String.valueOf(imageId), device);
            }
            double unit = unitPrice(product, currency, store);
            subtotal += unit * quantity;

            Map<String, Object> line = JsonApi.resource("LineItem", server.nextId("LineItem"));
            Map<String, Object> attributes = JsonApi.section(line, "attributes");
            attributes.put("productId", Long.valueOf((String) product.get("id")));
            attributes.put("imageId", imageId);
            attributes.put("quantity", quantity);
            attributes.put("svg", attr(item, "svg"));
            attributes.put("vertical", attr(item, "vertical"));
            attributes.put("unitPrice", String.format(Locale.US, "%.2f", unit));
            relate(line, "product", ref(product));
            scratch.put(line);
            itemRefs.add(ref(line));
            if (!productRefs.contains(ref(product))) {
                productRefs.add(ref(product));
            }
        }
        if (quantityLimit > 0 && quantities > quantityLimit) {
            throw invalid("An order from " + psName + " takes at most " + quantityLimit + " items");
        }
        subtotal = round(subtotal);

        Map<String, Object> promo = coupon == null ? null : promo(coupon, ps);
        double discount = 0;
        if (promo != null) {
            discount = meta(promo, "discountPercent") != null
                    ? round(subtotal * amount(meta(promo, "discountPercent")) / 100)
                    : Math.min(subtotal, amount(meta(promo, "discountAmount")));
        }

        double rate = 0;
        for (Map<String, Object> tax : catalogue.all("Tax")) {
            if (territory.get("id").equals(text(tax, "territoryId"))) {
                rate += amount(attr(tax, "rate"));
            }
        }

        Map<String, Object> order = JsonApi.resource("Order", null);
        List<Map<String, Object>> methods = delivery ? catalogue.targets(ps, "shippingMethods") : new ArrayList<Map<String, Object>>();
        Object chosen = linkage(data, "shippingMethod");
        Map<String, Object> method = chosen == null ? null : catalogue.find(chosen);
        if (chosen != null && (method == null || !methods.contains(method))) {
            throw invalid("Shipping method " + ((Map<?, ?>) chosen).get("id") + " is not offered by " + psName);
        }
        for (Map<String, Object> m : methods) {
            if (chosen == null && (method == null || number(attr(m, "sortOrder")) > number(attr(method, "sortOrder")))) {
                method = m;
            }
        }
        if (!real) {
            List<Object> offered = new ArrayList<>();
            for (Map<String, Object> m : methods) {
                Map<String, Object> option = JsonApi.resource("PrintServiceShippingMethod", (String) m.get("id"));
                Map<String, Object> attributes = JsonApi.section(option, "attributes");
                attributes.putAll(JsonApi.attributes(m));
                double freight = amount(attr(m, "freightTotal"));
                attributes.put("totalDiscount", discount);
                attributes.put("total", round(subtotal - discount + freight + round((subtotal - discount + freight) * rate)));
                scratch.put(option);
                offered.add(ref(option));
            }
            relate(order, "shippingMethods", offered);
        }
        double freight = method == null ? 0.0 : amount(attr(method, "freightTotal"));
        double taxTotal = round((subtotal - discount + freight) * rate);

        Map<String, Object> attributes = JsonApi.section(order, "attributes");
        for (String name : new String[] {"clientName", "clientVersion", "language", "enableSms", "stripeCustomerId"}) {
            if (attr(data, name) != null) {
                attributes.put(name, attr(data, name));
            }
        }
        attributes.put("currency", currency);
        attributes.put("couponCode", promo == null ? null : text(promo, "couponCode"));
        attributes.put("subtotal", subtotal);
        attributes.put("discount", discount);
        attributes.put("freightTotal", freight);
        attributes.put("taxTotal", taxTotal);
        attributes.put("total", round(subtotal - discount + freight + taxTotal));
        if (real) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            attributes.put("createdAt", iso.format(new Date()));
        }
        relate(order, "printService", ref(ps));
        if (store != null) {
            relate(order, "store", ref(store));
        }
        if (method != null) {
            relate(order, "shippingMethod", ref(method));
        }
        relate(order, "lineItems", itemRefs);
        relate(order, "products", productRefs);
        if (address != null) {
            Map<String, Object> kept = JsonApi.resource("Address", server.nextId("Address"));
            JsonApi.section(kept, "attributes").putAll(JsonApi.attributes(address));
            scratch.put(kept);
            relate(order, "address", ref(kept));
        }
        return order;
    }

    /**
     * The price of the product in the currency: the store's retailer price when there is one,
     * else the price without a retailer.
     */
    private double unitPrice(Map<String, Object> product, String currency, Map<String, Object> store) {
        Double general = null;
        for (Map<String, Object> price : server.catalogue.targets(product, "prices")) {
            if (currency != null && currency.equalsIgnoreCase(text(price, "currency"))) {
                String retailer = text(price, "retailerId");
                if (retailer == null) {
                    general = amount(attr(price, "total"));
                } else if (store != null && retailer.equalsIgnoreCase(text(store, "retailerId"))) {
                    return amount(attr(price, "total"));
                }
            }
        }
        if (general == null) {
            throw invalid(text(product, "shortDescription") + " has no " + currency + " price"
                    + (store == null ? "" : " at " + text(store, "name")));
        }
        return general;
    }

    /** The active promo with the coupon code, valid for the print service; else a 422. */
    private Map<String, Object> promo(String coupon, Map<String, Object> ps) {
        for (Map<String, Object> promo : server.catalogue.all("Promo")) {
            if (coupon.equalsIgnoreCase(text(promo, "couponCode"))) {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                Date now = new Date();
                try {
                    if (!"active".equals(text(promo, "status")) || now.before(iso.parse(text(promo, "startDate")))
                            || now.after(iso.parse(text(promo, "endDate")))) {
                        throw invalid("The coupon " + coupon + " has expired");
                    }
                } catch (ParseException e) {
                    throw new IllegalStateException("Bad promo dates in the catalogue", e);
                }
                Object services = attr(promo, "printServiceIds");
                if (services instanceof List && !((List<?>) services).contains(Long.valueOf((String) ps.get("id")))) {
                    throw invalid("The coupon " + coupon + " is not valid for " + text(ps, "displayName"));
                }
                return promo;
            }
        }
        throw invalid("The coupon " + coupon + " is not valid");
    }

    private static void requireContact(Map<String, Object> address, boolean delivery) {
        String[] needed = delivery ? new String[] {"name", "email", "line1", "city", "postcode"} : new String[] {"name", "email"};
        for (String field : needed) {
            String value = address == null ? null : text(address, field);
            if (value == null || value.trim().isEmpty()) {
                throw invalid("The order's address needs " + field);
            }
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static ApiError invalid(String detail) {
        return new ApiError(422, "Unprocessable entity", detail);
    }
}

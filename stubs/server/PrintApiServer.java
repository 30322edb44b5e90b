// Stand-in of the print API and S3 (not the real service): an in-process HTTP server on a loopback port
// that serves the SDK's endpoints from its catalogue (catalogue.json) and keeps orders, images,
// uploads and push registrations in memory. The pictures the catalogue names are its own placeholders
// (images/, one plain colour each), served from its base URL.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.JsonApi.ApiError;
import static server.JsonApi.attr;
import static server.JsonApi.meta;
import static server.JsonApi.text;

/** Start with {@link #start()}, point the SDK at {@link #baseUrl()}, end with {@link #stop()}. */
public final class PrintApiServer {

    /**
     * The constructor loads the catalogue and settings from the class path, and start binds a
     * loopback port. Each exchange is parsed into a Request and routed under the server's lock to
     * a catalogue endpoint, to Orders or to Uploads. The resulting Response is written back, and
     * in JSON:API bodies the catalogue's picture URLs are rewritten to this server's images/ path.
     * An ApiError becomes an error document with its own status, and any other runtime failure
     * becomes a 500. Ids come from per-type counters, and orders start at the catalogue's
     * firstOrderId.
     */
    static final String JSON_API = "application/vnd.api+json";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Where the catalogue names its pictures; answers name them at this server's images/ instead. */
    private static final String PICTURES = "https://static.photo-service.example/";

    final JsonApi catalogue = new JsonApi(null);
    /** Orders, line items, addresses, images and push registrations made at run time. */
    final JsonApi records = new JsonApi(catalogue);
    final Map<String, Object> settings;
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Map<String, Map<String, Object>> pushByDevice = new HashMap<>();
    private final Orders orders = new Orders(this);
    final Uploads uploads = new Uploads(this);

    /** One line per request under /api/: method, path, User-Agent and X-Client-Key, as an access log keeps. */
    private final List<String> accessLog = new ArrayList<>();

    private HttpServer http;
    private ExecutorService pool;

    @SuppressWarnings("unchecked")
    public PrintApiServer() {
        Map<String, Object> file;
        try (InputStream in = PrintApiServer.class.getResourceAsStream("/server/catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("/server/catalogue.json is not on the class path");
            }
            file = (Map<String, Object>) JsonApi.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        settings = (Map<String, Object>) file.get("settings");
        for (Object r : (List<Object>) file.get("resources")) {
            catalogue.put((Map<String, Object>) r);
        }
        sequences.put("Order", number(settings.get("firstOrderId")).intValue() - 1);
    }

    public synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange(exchange);
            }
        });
        http.start();
    }

    /** The API root, for example http://127.0.0.1:41234/api/ */
    public synchronized String baseUrl() {
        if (http == null) {
            throw new IllegalStateException("The server is not started");
        }
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                response = route(request);
            }
        } catch (ApiError e) {
            response = Response.json(e.status, JsonApi.errors(e.status, e.title, e.getMessage()));
        } catch (RuntimeException e) {
            response = Response.json(500, JsonApi.errors(500, "Server error", String.valueOf(e)));
        }
        Headers headers = exchange.getResponseHeaders();
        headers.putAll(response.headers);
        if (response.contentType != null) {
            headers.set("Content-Type", response.contentType);
        }
        byte[] body = JSON_API.equals(response.contentType) ? new String(response.body, StandardCharsets.UTF_8)
                .replace(PICTURES, baseUrl() + "images/").getBytes(StandardCharsets.UTF_8) : response.body;
        boolean empty = body == null || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Response route(Request req) {
        if (!req.rawPath.startsWith("/api/")) {
            throw new ApiError(404, "Not found", "No route for " + req.method + " " + req.rawPath);
        }
        String p = req.path;
        if (p.startsWith("s3/")) {
            return uploads.s3(req);
        }
        if (p.startsWith("images/")) {
            return picture(p);
        }
        String clientKey = req.headers.getFirst("X-Client-Key");
        accessLog.add(req.method + " " + req.rawPath + " " + req.headers.getFirst("User-Agent") + " " + clientKey);
        if (clientKey == null || clientKey.trim().isEmpty()) {
            throw new ApiError(401, "Unauthorized", "The X-Client-Key header is missing");
        }
        String[] g;
        if (req.is("GET", "1\\.0/clients/this/printServices") != null) {
            return printServices(req, tagged(req.param("filter[tags]")), null);
        }
        if ((g = req.is("GET", "1\\.0/printServices(?:/(pickup|delivery))?")) != null) {
            return printServices(req, null, g[0]);
        }
        if (req.is("GET", "1\\.0/territories") != null) {
            return Response.json(200, catalogue.document(catalogue.all("Territory"), req.includes()));
        }
        if ((g = req.is("GET", "1\\.0/territories/([^/]+)/printServices")) != null) {
            return printServicesOf(req, g[0]);
        }
        if ((g = req.is("GET", "1\\.0/printServices/([^/]+)/products")) != null) {
            List<Map<String, Object>> products = catalogue.targets(printService(g[0]), "products");
            return Response.json(200, catalogue.document(products, req.includes("productTags", "productImages")));
        }
        if ((g = req.is("GET", "1\\.0/printServices/([^/]+)/stores")) != null) {
            return stores(req, printService(g[0]));
        }
        if ((g = req.is("GET", "1\\.0/printServices/([^/]+)/taxes")) != null) {
            return taxes(req, printService(g[0]));
        }
        if (req.is("POST", "1\\.0/users/0/orders") != null) {
            return orders.post(req);
        }
        if (req.is("GET", "1\\.0/users/0/orders") != null) {
            return orders.list(req);
        }
        if ((g = req.is("GET", "1\\.0/users/0/orders/([^/]+)")) != null) {
            return orders.get(req, g[0]);
        }
        if ((g = req.is("PATCH", "1\\.0/users/0/orders/([^/]+)/confirm")) != null) {
            return orders.confirm(req, g[0]);
        }
        if (req.is("POST", "1\\.0/users/0/images") != null) {
            return uploads.registerImages(req);
        }
        if (req.is("GET", "1\\.0/users/0/s3credentials") != null) {
            return uploads.credentials(req);
        }
        if (req.is("POST", "v2/client/push-notification-token") != null) {
            return registerPush(req);
        }
        if (req.is("GET", "v2/client/product-templates") != null) {
            return templates(req);
        }
        if ((g = req.is("GET", "v2/client/promos/([^/]+)")) != null) {
            Map<String, Object> promo = catalogue.find("Promo", g[0]);
            if (promo == null) {
                throw new ApiError(404, "Not found", "No promo " + g[0]);
            }
            return Response.json(200, catalogue.document(promo, req.includes("promoTerritories", "promoTerritories.territory")));
        }
        if (req.is("GET", "1\\.0/version") != null) {
            return Response.json(200, catalogue.document(catalogue.all("Version").get(0), req.includes()));
        }
        throw new ApiError(404, "Not found", "No route for " + req.method + " /api/" + p);
    }

    // ---- catalogue endpoints ----

    /** A picture the catalogue names: its placeholder file, shipped beside the catalogue. */
    private static Response picture(String path) {
        try (InputStream in = PrintApiServer.class.getResourceAsStream("/server/" + path)) {
            if (in == null) {
                throw new ApiError(404, "Not found", "No picture " + path);
            }
            return new Response(200, "image/png", readAll(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "null", empty or absent means no tag filter. */
    private static String tagged(String tags) {
        return tags == null || tags.trim().isEmpty() || "null".equals(tags.trim()) ? null : tags;
    }

    /** Print services with any of the comma-separated tags (null: all), of the kind when given. */
    private Response printServices(Request req, String tags, String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ps : catalogue.all("PrintService")) {
            boolean keep = tags == null;
            for (String tag : tags == null ? new String[0] : tags.split(",")) {
                keep |= hasTag(ps, tag.trim());
            }
            if (keep && (kind == null || Boolean.TRUE.equals(attr(ps, kind)))) {
                list.add(ps);
            }
        }
        return Response.json(200, catalogue.document(list,
                req.includes("products.productTags", "products.productImages")));
    }

    private static boolean hasTag(Map<String, Object> ps, String tag) {
        Object tags = meta(ps, "tags");
        if (tags instanceof List) {
            for (Object t : (List<?>) tags) {
                if (String.valueOf(t).equalsIgnoreCase(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Response printServicesOf(Request req, String countryCode) {
        Map<String, Object> territory = null;
        for (Map<String, Object> t : catalogue.all("Territory")) {
            if (countryCode.equalsIgnoreCase(text(t, "countryCode"))) {
                territory = t;
            }
        }
        if (territory == null) {
            throw new ApiError(404, "Not found", "No territory with country code " + countryCode);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ps : catalogue.all("PrintService")) {
            if (territory.get("id").equals(String.valueOf(meta(ps, "territoryId")))) {
                list.add(ps);
            }
        }
        return Response.json(200, catalogue.document(list, req.includes()));
    }

    Map<String, Object> printService(String id) {
        Map<String, Object> ps = catalogue.find("PrintService", id);
        if (ps == null) {
            throw new ApiError(404, "Not found", "No print service " + id);
        }
        return ps;
    }

    /**
     * The print service's stores: those carrying every product of filter[products] ("[3,17,42]"),
     * of the retailers in filter[retailerIds] ("1,2"), nearest first to sort[latitude] and
     * sort[longitude], each with meta {distance (miles), pickupTime}.
     */
    private Response stores(Request req, Map<String, Object> ps) {
        List<String> productIds = ids(req.param("filter[products]"));
        List<String> retailers = ids(req.param("filter[retailerIds]"));
        Double lat = decimal(req.param("sort[latitude]"));
        Double lon = decimal(req.param("sort[longitude]"));
        final Map<Map<String, Object>, Double> distance = new IdentityHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> store : catalogue.all("Store")) {
            Object services = meta(store, "printServiceIds");
            if (!(services instanceof List) || !((List<?>) services).contains(Long.valueOf((String) ps.get("id")))
                    || !idsOf(catalogue.targets(store, "products")).containsAll(productIds)
                    || (!retailers.isEmpty() && !retailers.contains(text(store, "retailerId")))) {
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>(store);
            Map<String, Object> storeMeta = new LinkedHashMap<>();
            if (lat != null && lon != null) {
                double miles = miles(lat, lon, Double.parseDouble(text(store, "latitude")),
                        Double.parseDouble(text(store, "longitude")));
                storeMeta.put("distance", Math.round(miles * 100) / 100.0);
                distance.put(copy, miles);
            }
            long hours = number(meta(store, "pickupLeadHours")).longValue();
            storeMeta.put("pickupTime", new SimpleDateFormat(DATE_TIME, Locale.US)
                    .format(new Date(System.currentTimeMillis() + hours * 3600000L)));
            copy.put("meta", storeMeta);
            list.add(copy);
        }
        if (lat != null && lon != null) {
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Double.compare(distance.get(a), distance.get(b));
                }
            });
        }
        return Response.json(200, catalogue.document(list,
                req.includes("products.productTags", "products.productImages")));
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Taxes of filter[territory_id], or of the print service's own territory. */
    private Response taxes(Request req, Map<String, Object> ps) {
        String territory = req.param("filter[territory_id]");
        if (territory == null || territory.isEmpty() || "null".equals(territory)) {
            territory = String.valueOf(meta(ps, "territoryId"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> tax : catalogue.all("Tax")) {
            if (territory.equals(text(tax, "territoryId"))) {
                list.add(tax);
            }
        }
        return Response.json(200, catalogue.document(list, req.includes()));
    }

    /**
     * Product templates (sort=-sortOrder: highest sortOrder first), in pages with links.next;
     * with filter[variant], filter[tags] or filter[ratio] the first match alone.
     */
    private Response templates(Request req) {
        List<String> includes = req.includes("productTemplateTags", "productTemplateCategories", "productTemplateCategories.category");
        final String sort = req.param("sort");
        List<Map<String, Object>> list = new ArrayList<>(catalogue.all("ProductTemplate"));
        if ("sortOrder".equals(sort) || "-sortOrder".equals(sort)) {
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    int c = Long.compare(number(meta(a, "sortOrder")), number(meta(b, "sortOrder")));
                    return sort.startsWith("-") ? -c : c;
                }
            });
        }
        String[] single = {"filter[variant]", "filter[tags]", "filter[ratio]"};
        for (String filter : single) {
            String wanted = req.param(filter);
            if (wanted != null) {
                for (Map<String, Object> t : list) {
                    if (templateMatches(t, filter, wanted)) {
                        return Response.json(200, catalogue.document(t, includes));
                    }
                }
                throw new ApiError(404, "Not found", "No product template with " + filter + "=" + wanted);
            }
        }
        String designer = req.param("filter[designerPrint]");
        if (designer != null && !designer.isEmpty() && !"null".equals(designer)) {
            List<Map<String, Object>> kept = new ArrayList<>();
            for (Map<String, Object> t : list) {
                if (Boolean.valueOf(designer).equals(meta(t, "designerPrint"))) {
                    kept.add(t);
                }
            }
            list = kept;
        }
        int size = number(settings.get("templatesPerPage")).intValue();
        String pageParam = req.param("page[number]");
        int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
        int from = Math.min((page - 1) * size, list.size());
        int to = Math.min(from + size, list.size());
        Map<String, Object> doc = catalogue.document(list.subList(from, to), includes);
        Map<String, Object> links = new LinkedHashMap<>();
        String self = baseUrl() + "v2/client/product-templates?"
                + (req.param("sort") == null ? "" : "sort=" + req.param("sort") + "&")
                + (designer == null ? "" : "filter%5BdesignerPrint%5D=" + designer + "&") + "page%5Bnumber%5D=";
        links.put("self", self + page);
        if (to < list.size()) {
            links.put("next", self + (page + 1));
        }
        doc.put("links", links);
        return Response.json(200, doc);
    }

    private boolean templateMatches(Map<String, Object> template, String filter, String wanted) {
        if (filter.equals("filter[tags]")) {
            for (Map<String, Object> tag : catalogue.targets(template, "productTemplateTags")) {
                if (wanted.equalsIgnoreCase(text(tag, "name"))) {
                    return true;
                }
            }
            return false;
        }
        Object variants = attr(template, "variants");
        String field = filter.equals("filter[variant]") ? "name" : "ratio";
        if (variants instanceof List) {
            for (Object v : (List<?>) variants) {
                if (v instanceof Map && wanted.equalsIgnoreCase(String.valueOf(((Map<?, ?>) v).get(field)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores the device's FCM token (one registration per device) and echoes it with its id. */
    @SuppressWarnings("unchecked")
    private Response registerPush(Request req) {
        Object data = req.document().get("data");
        if (!(data instanceof Map) || !"PushNotificationTokenRegister".equals(((Map<?, ?>) data).get("type"))) {
            throw new ApiError(422, "Unprocessable entity", "data must be a PushNotificationTokenRegister");
        }
        Map<String, Object> posted = (Map<String, Object>) data;
        String token = text(posted, "fcmToken");
        String device = text(posted, "deviceId");
        if (token == null || token.isEmpty() || device == null || device.isEmpty()) {
            throw new ApiError(422, "Unprocessable entity", "fcmToken and deviceId are required");
        }
        Map<String, Object> registration = pushByDevice.get(device);
        if (registration == null) {
            registration = JsonApi.resource("PushNotificationTokenRegister", nextId("PushNotificationTokenRegister"));
            pushByDevice.put(device, registration);
            records.put(registration);
        }
        JsonApi.section(registration, "attributes").put("fcmToken", token);
        JsonApi.section(registration, "attributes").put("deviceId", device);
        return Response.json(201, records.document(registration, req.includes()));
    }

    // ---- small helpers ----

    synchronized String nextId(String type) {
        Integer last = sequences.get(type);
        int next = last == null ? 1 : last + 1;
        sequences.put(type, next);
        return String.valueOf(next);
    }

    /** A JSON number (or numeric string) as Long, or 0 when absent. */
    static Long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Unprocessable entity", "Not a whole number: " + value);
        }
    }

    static double amount(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    private static Double decimal(String value) {
        try {
            return value == null || value.isEmpty() || "null".equals(value) ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad request", "Not a number: " + value);
        }
    }

    /** "[3,17,42]" or "1,2" as a list of ids; "null", "[]" and absent give none. */
    private static List<String> ids(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            for (String id : value.replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!id.isEmpty() && !"null".equals(id)) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    static List<String> idsOf(List<Map<String, Object>> resources) {
        List<String> list = new ArrayList<>();
        for (Map<String, Object> r : resources) {
            list.add((String) r.get("id"));
        }
        return list;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new ApiError(400, "Bad request", "Bad percent-encoding: " + value);
        }
    }

    /** One request: method, path below /api/ (decoded), query parameters, headers and body. */
    static final class Request {
        final String method;
        final String rawPath;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            rawPath = exchange.getRequestURI().getRawPath();
            path = rawPath.startsWith("/api/") ? decode(rawPath.substring(5)) : rawPath;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        String param(String name) {
            return query.get(name);
        }

        /** The groups of the path pattern when method and path match, else null. */
        String[] is(String wantedMethod, String pattern) {
            Matcher m = Pattern.compile(pattern).matcher(path);
            if (!wantedMethod.equals(method) || !m.matches()) {
                return null;
            }
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = m.group(i + 1);
            }
            return groups;
        }

        /**
         * The include paths asked for, plus the endpoint's companions: a companion ("products.productTags")
         * is added when its parent path ("products") is asked for or is itself added; a top-level one always.
         */
        List<String> includes(String... companions) {
            String include = param("include");
            List<String> list = new ArrayList<>(include == null ? new ArrayList<String>() : Arrays.asList(include.split(",")));
            List<String> reached = new ArrayList<>();
            for (String path : list) {
                for (int dot = path.indexOf('.'); dot > 0; dot = path.indexOf('.', dot + 1)) {
                    reached.add(path.substring(0, dot));
                }
                reached.add(path);
            }
            for (String companion : companions) {
                int dot = companion.lastIndexOf('.');
                if (dot < 0 || reached.contains(companion.substring(0, dot))) {
                    list.add(companion);
                    reached.add(companion);
                }
            }
            return list;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> document() {
            Object doc = JsonApi.parse(new String(body, StandardCharsets.UTF_8));
            if (!(doc instanceof Map)) {
                throw new ApiError(400, "Bad request", "The body is not a JSON:API document");
            }
            return (Map<String, Object>) doc;
        }

        String deviceToken() {
            String token = param("deviceToken");
            if (token == null || token.isEmpty()) {
                throw new ApiError(400, "Bad request", "deviceToken is required");
            }
            return token;
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, List<String>> headers = new HashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, Object document) {
            return new Response(status, JSON_API, JsonApi.toJson(document).getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, Collections.singletonList(value));
            return this;
        }
    }
}

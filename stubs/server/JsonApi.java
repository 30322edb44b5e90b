// Stand-in of the print API and S3 (not the real service): JSON:API resources kept as plain JSON maps,
// looked up by type and id (or local id), and assembled into compound documents (data + included).
package server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class JsonApi {

    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    private final JsonApi parent;
    private final Map<String, Map<String, Object>> index = new LinkedHashMap<>();

    /** A store of resources; lookups fall back to the parent store when given. */
    JsonApi(JsonApi parent) {
        this.parent = parent;
    }

    /** Parses JSON into maps, lists, strings, booleans and numbers (whole numbers as Long). */
    static Object parse(String json) {
        try {
            return whole(JSON.fromJson(json));
        } catch (IOException | RuntimeException e) {
            throw new ApiError(400, "Bad request", "The body is not valid JSON: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static Object whole(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
            return ((Double) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), whole(e.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<Object>) value) {
                copy.add(whole(o));
            }
            return copy;
        }
        return value;
    }

    static String toJson(Object value) {
        return JSON.toJson(value);
    }

    // ---- the store ----

    private static String key(Object type, Object id, Object lid) {
        return id != null ? type + ":" + id : type + "#" + lid;
    }

    void put(Map<String, Object> resource) {
        index.put(key(resource.get("type"), resource.get("id"), resource.get("lid")), resource);
    }

    void putAll(JsonApi other) {
        index.putAll(other.index);
    }

    /** The resource a linkage {type, id} or {type, lid} points at, or null. */
    Map<String, Object> find(Object linkage) {
        if (!(linkage instanceof Map)) {
            return null;
        }
        Map<?, ?> l = (Map<?, ?>) linkage;
        Map<String, Object> found = index.get(key(l.get("type"), l.get("id"), l.get("lid")));
        return found != null || parent == null ? found : parent.find(linkage);
    }

    Map<String, Object> find(String type, Object id) {
        return id == null ? null : find(ref(type, String.valueOf(id)));
    }

    /** Every resource of the type, in catalogue order. */
    List<Map<String, Object>> all(String type) {
        List<Map<String, Object>> list = parent == null ? new ArrayList<Map<String, Object>>() : parent.all(type);
        for (Map<String, Object> r : index.values()) {
            if (type.equals(r.get("type"))) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- reading and writing resources ----

    static Map<String, Object> resource(String type, String id) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("type", type);
        if (id != null) {
            r.put("id", id);
        }
        r.put("attributes", new LinkedHashMap<String, Object>());
        r.put("relationships", new LinkedHashMap<String, Object>());
        return r;
    }

    static Map<String, Object> ref(String type, String id) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("type", type);
        r.put("id", id);
        return r;
    }

    static Map<String, Object> ref(Map<String, Object> resource) {
        return ref((String) resource.get("type"), (String) resource.get("id"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> section(Map<String, Object> resource, String name) {
        Object s = resource.get(name);
        if (!(s instanceof Map)) {
            s = new LinkedHashMap<String, Object>();
            resource.put(name, s);
        }
        return (Map<String, Object>) s;
    }

    /** A copy of the resource's attributes (empty when it has none). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> attributes(Map<String, Object> resource) {
        Object a = resource.get("attributes");
        return a instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) a) : new LinkedHashMap<String, Object>();
    }

    static Object attr(Map<String, Object> resource, String name) {
        Object a = resource.get("attributes");
        return a instanceof Map ? ((Map<?, ?>) a).get(name) : null;
    }

    static String text(Map<String, Object> resource, String name) {
        Object v = attr(resource, name);
        return v == null ? null : String.valueOf(v);
    }

    static Object meta(Map<String, Object> resource, String name) {
        Object m = resource.get("meta");
        return m instanceof Map ? ((Map<?, ?>) m).get(name) : null;
    }

    /** The linkage of a relationship: a map (to-one), a list (to-many) or null. */
    static Object linkage(Map<String, Object> resource, String name) {
        Object rels = resource.get("relationships");
        Object rel = rels instanceof Map ? ((Map<?, ?>) rels).get(name) : null;
        return rel instanceof Map ? ((Map<?, ?>) rel).get("data") : null;
    }

    static void relate(Map<String, Object> resource, String name, Object data) {
        Map<String, Object> rel = new LinkedHashMap<>();
        rel.put("data", data);
        section(resource, "relationships").put(name, rel);
    }

    /** The resources a relationship points at (to-one or to-many); missing targets are left out. */
    List<Map<String, Object>> targets(Map<String, Object> resource, String name) {
        Object data = linkage(resource, name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object l : data instanceof List ? (List<?>) data : Collections.singletonList(data)) {
            Map<String, Object> target = find(l);
            if (target != null) {
                list.add(target);
            }
        }
        return list;
    }

    // ---- documents ----

    /**
     * A document with the primary data (a resource or a list of them) and, in "included", the
     * resources reached along the include paths ("products.prices"). To-many relationships that
     * no include path follows are left out, so a reader never meets a linkage it cannot resolve.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> document(Object data, Collection<String> includePaths) {
        List<Map<String, Object>> primary = data instanceof List
                ? (List<Map<String, Object>>) data : Collections.singletonList((Map<String, Object>) data);
        Set<Map<String, Object>> primarySet = Collections.newSetFromMap(new IdentityHashMap<Map<String, Object>, Boolean>());
        primarySet.addAll(primary);
        Map<Map<String, Object>, Boolean> included = new IdentityHashMap<>();
        List<Map<String, Object>> includedOrder = new ArrayList<>();
        Map<Map<String, Object>, Set<String>> followed = new IdentityHashMap<>();
        for (String path : includePaths) {
            if (path.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> level = primary;
            for (String name : path.split("\\.")) {
                List<Map<String, Object>> next = new ArrayList<>();
                for (Map<String, Object> r : level) {
                    Set<String> names = followed.get(r);
                    if (names == null) {
                        names = new HashSet<>();
                        followed.put(r, names);
                    }
                    names.add(name);
                    for (Map<String, Object> t : targets(r, name)) {
                        if (!primarySet.contains(t) && included.put(t, Boolean.TRUE) == null) {
                            includedOrder.add(t);
                        }
                        next.add(t);
                    }
                }
                level = next;
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : primary) {
            out.add(render(r, followed.get(r)));
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("data", data instanceof List ? out : out.get(0));
        if (!includedOrder.isEmpty()) {
            List<Object> inc = new ArrayList<>();
            for (Map<String, Object> r : includedOrder) {
                inc.add(render(r, followed.get(r)));
            }
            doc.put("included", inc);
        }
        return doc;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> render(Map<String, Object> resource, Set<String> followed) {
        Map<String, Object> copy = new LinkedHashMap<>(resource);
        Object rels = resource.get("relationships");
        if (rels instanceof Map) {
            Map<String, Object> kept = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) rels).entrySet()) {
                Object data = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("data") : null;
                if (!(data instanceof List) || (followed != null && followed.contains(e.getKey()))) {
                    kept.put(e.getKey(), e.getValue());
                }
            }
            if (kept.isEmpty()) {
                copy.remove("relationships");
            } else {
                copy.put("relationships", kept);
            }
        }
        return copy;
    }

    /** An error document, as the SDK's error reader expects it. */
    static Map<String, Object> errors(int status, String title, String detail) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("status", String.valueOf(status));
        error.put("code", String.valueOf(status));
        error.put("title", title);
        error.put("detail", detail);
        Map<String, Object> doc = new HashMap<>();
        doc.put("errors", Collections.singletonList(error));
        return doc;
    }

    /** A request the server refuses, answered with an error document. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String title;

        ApiError(int status, String title, String detail) {
            super(detail);
            this.status = status;
            this.title = title;
        }
    }
}

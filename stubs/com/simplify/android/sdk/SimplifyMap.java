// Stand-in for the Simplify Commerce Android SDK's SimplifyMap (com.simplify.android.sdk), written from the callers
// in this project.
package com.simplify.android.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of nested maps whose get and containsKey also take dotted paths such as
 * "card.secure3DData.isEnrolled".
 */
public class SimplifyMap extends HashMap<String, Object> {

    @Override
    public Object get(Object key) {
        return find(String.valueOf(key), false);
    }

    @Override
    public boolean containsKey(Object key) {
        return find(String.valueOf(key), true) != null;
    }

    /**
     * With forContains, a present key whose value is null yields a non-null marker.
     */
    private Object find(String path, boolean forContains) {
        Map<?, ?> map = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = (map == this) ? super.get(parts[i]) : map.get(parts[i]);
            if (!(next instanceof Map)) {
                return null;
            }
            map = (Map<?, ?>) next;
        }
        String last = parts[parts.length - 1];
        boolean present = (map == this) ? super.containsKey(last) : map.containsKey(last);
        if (!present) {
            return null;
        }
        Object value = (map == this) ? super.get(last) : map.get(last);
        return (forContains && value == null) ? Boolean.TRUE : value;
    }
}

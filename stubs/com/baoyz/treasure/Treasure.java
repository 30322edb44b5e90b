// Stand-in for the Treasure library (com.baoyz.treasure), written from the callers in this project.
package com.baoyz.treasure;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

/**
 * Implements a preferences interface over the SharedPreferences file named after it: getX()/isX()
 * read and setX(value) writes the key "x". String, boolean, int, long and float are stored as such
 * (an absent primitive reads as its zero value, an absent object as null); other types are stored
 * as strings through the converter factory.
 */
public final class Treasure {

    private static Converter.Factory sConverterFactory;

    private Treasure() {
    }

    public static void setConverterFactory(Converter.Factory factory) {
        sConverterFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, final Class<T> preferencesClass) {
        final SharedPreferences preferences =
                context.getSharedPreferences(preferencesClass.getSimpleName(), Context.MODE_PRIVATE);
        return (T) Proxy.newProxyInstance(preferencesClass.getClassLoader(), new Class<?>[]{preferencesClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : preferencesClass.getName() + " preferences";
                    }
                    String name = method.getName();
                    int prefix = name.startsWith("is") ? 2 : 3;
                    String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                    if (name.startsWith("set") && args != null && args.length == 1) {
                        write(preferences.edit(), key, method.getGenericParameterTypes()[0], args[0]).apply();
                        return null;
                    }
                    return read(preferences, key, method);
                });
    }

    private static Object read(SharedPreferences preferences, String key, Method method) {
        Class<?> type = method.getReturnType();
        Object value = null;
        if (preferences.contains(key)) {
            if (type == String.class) value = preferences.getString(key, null);
            else if (type == boolean.class || type == Boolean.class) value = preferences.getBoolean(key, false);
            else if (type == int.class || type == Integer.class) value = preferences.getInt(key, 0);
            else if (type == long.class || type == Long.class) value = preferences.getLong(key, 0L);
            else if (type == float.class || type == Float.class) value = preferences.getFloat(key, 0f);
            else value = converters().toType(method.getGenericReturnType()).convert(preferences.getString(key, null));
        }
        return value == null && type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : value;
    }

    private static SharedPreferences.Editor write(SharedPreferences.Editor editor, String key, Type type, Object value) {
        if (value == null) return editor.remove(key);
        if (type == String.class) return editor.putString(key, (String) value);
        if (type == boolean.class || type == Boolean.class) return editor.putBoolean(key, (Boolean) value);
        if (type == int.class || type == Integer.class) return editor.putInt(key, (Integer) value);
        if (type == long.class || type == Long.class) return editor.putLong(key, (Long) value);
        if (type == float.class || type == Float.class) return editor.putFloat(key, (Float) value);
        return editor.putString(key, converters().fromType(type).convert(value));
    }

    private static Converter.Factory converters() {
        if (sConverterFactory == null) {
            throw new IllegalStateException("Treasure.setConverterFactory was not called");
        }
        return sConverterFactory;
    }
}

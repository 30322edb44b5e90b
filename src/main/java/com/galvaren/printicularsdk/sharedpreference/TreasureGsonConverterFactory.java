/*
 * Adapts Gson to Treasure's Converter.Factory, so preference values of any type round-trip through
 * JSON strings.
 */
package com.galvaren.printicularsdk.sharedpreference;

import com.baoyz.treasure.Converter;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Lets Treasure store values as Gson JSON strings.
 */
public class TreasureGsonConverterFactory implements Converter.Factory {

    private final Gson gson = new Gson();

    @Override
    public <F> Converter<F, String> fromType(final Type type) {
        // The captured Type is handed to Gson in both directions, so generic types keep their
        // parameters when written and read back.
        return value -> gson.toJson(value, type);
    }

    @Override
    public <T> Converter<String, T> toType(final Type type) {
        return value -> gson.fromJson(value, type);
    }
}

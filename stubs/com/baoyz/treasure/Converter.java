// Stand-in for the Treasure library (com.baoyz.treasure), written from the callers in this project.
package com.baoyz.treasure;

import java.lang.reflect.Type;

/** Turns a value of one type into another; Treasure stores non-primitive values as converted strings. */
public interface Converter<F, T> {

    T convert(F value);

    interface Factory {
        <F> Converter<F, String> fromType(Type type);

        <T> Converter<String, T> toType(Type type);
    }
}

// Stand-in for the Treasure library (com.baoyz.treasure), written from the callers in this project.
package com.baoyz.treasure;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an interface whose getX/isX/setX methods Treasure.get backs with SharedPreferences. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Preferences {
}

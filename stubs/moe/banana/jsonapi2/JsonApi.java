// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON:API type string of a Resource class. The type "default" marks the class that receives
 * every type no other registered class declares.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonApi {
    String type();
}

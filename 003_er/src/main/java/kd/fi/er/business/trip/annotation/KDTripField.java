/*
 * Declares a runtime-retained marker for fields and methods that carries a name, an alias and
 * three flags: ignore, mustInput and orderUpdateCol. Every element has a default, so the marker
 * can be written with no arguments.
 */
package kd.fi.er.business.trip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})

public @interface KDTripField {
    String name() default "";
    boolean ignore() default false;
    boolean mustInput() default false;
    String alias() default "";
    boolean orderUpdateCol() default false;
}

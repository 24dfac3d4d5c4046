/*
 * Declares a runtime-retained marker for types that carries one required name, so it can be read
 * by reflection while the program runs.
 */
package kd.fi.er.business.trip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)

public @interface KDTripEntity {
    String name();
}

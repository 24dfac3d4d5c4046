// Stand-in for the platform's KSMethod: marks a method as open to the platform's scripts.
package kd.bos.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KSMethod {
}

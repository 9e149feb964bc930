package co.selrania.android.navigation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a destination registered at the {@link Navigator} as the endpoint for the
 * given URL patterns ("{name}" placeholders, an optional trailing "*" for prefix matching).
 * The method must return a primitive boolean: true when it handled the call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Route {
    /**
     * URL patterns this method answers.
     */
    String[] url();

    /**
     * Readable name of the endpoint, listed by {@link Navigator#listEndpoints()}.
     */
    String name() default "";
}

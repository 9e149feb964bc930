/*
 * Bundles a matched request, the destination object and the reflected route method. A subclass's
 * call invokes that method on the destination and reports whether it handled the navigation. All
 * three parts are fixed in the constructor and readable by subclasses.
 */
package co.selrania.android.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * One route method of a destination that matched a URI, ready to be called by the {@link Navigator}.
 */
public abstract class NavigationOption {
    @NonNull
    protected final Request request;
    @NonNull
    protected final Object destination;
    /**
     * Per Route, the method returns a primitive boolean, which is what call reports.
     */
    @NonNull
    protected final Method method;

    public NavigationOption(@NonNull Request request, @NonNull Object destination, @NonNull Method method) {
        this.request = request;
        this.destination = destination;
        this.method = method;
    }

    /**
     * Invokes the route method.
     *
     * @param source  context the navigation starts from
     * @param options options passed to {@link Navigator#open(Context, Map, android.net.Uri)}
     * @return whether the route method handled the call
     */
    public abstract boolean call(Context source, Map<String, Object> options);
}

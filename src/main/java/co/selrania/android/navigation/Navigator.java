/*
 * Routes URI strings to boolean methods carrying a Route annotation on registered destination
 * objects, calling them through reflection. findMethodForUri scans each destination's declared
 * methods, asks RouteMatcher whether any of each method's URL patterns fits the URI, and wraps
 * each match in a NavigationOption whose call builds an argument list to suit the method's
 * signature. open tries those options in order of fewest URL placeholders, passes each through the
 * registered interceptors, and stops at the first call that returns true. The destination list is
 * kept by reference, so registering and unregistering change the caller's list.
 */
package co.selrania.android.navigation;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Navigator {
    /**
     * Scanned again by reflection on every lookup and listing; this is the list object handed in,
     * so outside changes to it are seen here.
     */
    @NonNull
    private List<Object> mDestinations;
    @NonNull
    private List<CallInterceptor> mCallInterceptors;
    /**
     * One matcher serves all lookups; it keeps no per-call state beyond its static patterns.
     */
    private RouteMatcher mRouteMatcher = new RouteMatcher();

    //region State

    public Navigator(@NonNull List<Object> destinations) {
        // No copy is made, so later registerDestination calls add to the caller's own list.
        mDestinations = destinations;
        mCallInterceptors = new Vector<>();
    }

    public Navigator() {
        this(new Vector<Object>());
    }

    /**
     * Null is ignored, but duplicates are not, so an interceptor added twice runs twice on each
     * option.
     */
    public void addCallInterceptor(@Nullable CallInterceptor interceptor) {
        if (interceptor != null)
            mCallInterceptors.add(interceptor);
    }

    /**
     * List.remove(Object) drops only the first equal entry, so a twice-added interceptor needs two
     * removals.
     */
    public void removeCallInterceptor(@Nullable CallInterceptor interceptor) {
        if (interceptor != null)
            mCallInterceptors.remove(interceptor);
    }

    public void setDestinations(@NonNull List<Object> destinations) {
        mDestinations = destinations;
    }

    public void registerDestination(@Nullable Object object) {
        if (object != null)
            mDestinations.add(object);
    }

    public void unregisterDestination(@Nullable Object object) {
        if (object != null)
            mDestinations.remove(object);
    }

    //endregion

    //region Calling

    /**
     * Matches a given {@link Uri} to all endpoints that are known to the navigator.
     * @param uri {@link Uri} to match
     * @return List of potential navigation options
     */
    @NonNull
    public List<NavigationOption> findMethodForUri(@NonNull final Uri uri) {
        final List<NavigationOption> validMethods = new Vector<>();

        for (final Object destination : mDestinations) {
            Map<Method, Route> routeMethods = getRouteMethodsForDestination(destination);

            for (Map.Entry<Method, Route> methodRouteEntry : routeMethods.entrySet()) {
                // A route with no URLs can never match and is skipped.
                String[] urls = methodRouteEntry.getValue().url();

                if (urls == null || urls.length == 0)
                    continue;

                for (String url : urls) {
                    // A non-null result means a match; its keys list the placeholder names in the
                    // order they appear in the pattern.
                    final RouteMatchResult matchResult = mRouteMatcher.matches(uri.toString(), url);
                    if (matchResult != null) {
                        final Class[] parameterTypes = methodRouteEntry.getKey().getParameterTypes();
                        // Source and options start as null and are filled in only when the option
                        // is called, so the same Request carries the values of the latest call.
                        final Request request = new Request(null, null, uri, matchResult, this);
                        NavigationOption routeOption = null;

                        // Four signatures are accepted: no parameters, a single Request, one
                        // String per placeholder, or a Request followed by one String per
                        // placeholder. Any other signature yields no option, so the method is
                        // silently left out. Example: pattern "/user/{id}" with method (Request,
                        // String) has one key and two parameters, so the fourth branch is taken.
                        if (parameterTypes.length == 0) {
                            // No parameters expected
                            routeOption = new NavigationOption(request, destination, methodRouteEntry.getKey()) {
                                @Override
                                public boolean call(Context source, Map<String, Object> options) {
                                    request.requestSource = source;
                                    request.requestOptions = options;

                                    try {
                                        // setAccessible allows private route methods to be
                                        // invoked; any reflective failure, including an exception
                                        // thrown by the method, is reported as false so open moves
                                        // on to the next option.
                                        method.setAccessible(true);
                                        return (boolean)method.invoke(destination);
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                            };
                        } else if (parameterTypes.length == 1 && parameterTypes[0] == Request.class) {
                            // Only the request object is expected as a parameter
                            routeOption = new NavigationOption(request, destination, methodRouteEntry.getKey()) {
                                @Override
                                public boolean call(Context source, Map<String, Object> options) {
                                    request.requestSource = source;
                                    request.requestOptions = options;

                                    try {
                                        method.setAccessible(true);
                                        return (boolean) method.invoke(destination, request);
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                            };
                        } else if (parameterTypes.length == matchResult.keys.size() && matchesParamsOnlyDescription(parameterTypes)) {
                            // All parameters are Strings matching the count of expected parameters and there is no request object
                            routeOption = new NavigationOption(request, destination, methodRouteEntry.getKey()) {
                                @Override
                                public boolean call(Context source, Map<String, Object> options) {
                                    request.requestSource = source;
                                    request.requestOptions = options;

                                    // Values bind by position, not by name: pattern "/a/{x}/{y}"
                                    // against "/a/1/2" calls the method with ("1", "2") whatever
                                    // the parameters are called.
                                    Object params[] = new Object[request.matchResult.keys.size()];
                                    int i = 0;
                                    for (String key : request.matchResult.keys)
                                        params[i++] = request.matchResult.values.getString(key);

                                    try {
                                        method.setAccessible(true);
                                        return (boolean)method.invoke(destination, params);
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                            };
                        } else if (parameterTypes.length == matchResult.keys.size() + 1 && matchesRequestAndParamsDescription(parameterTypes)) {
                            // The request object is first and all other parameters match the expected count and are Strings
                            routeOption = new NavigationOption(request, destination, methodRouteEntry.getKey()) {
                                @Override
                                public boolean call(Context source, Map<String, Object> options) {
                                    request.requestSource = source;
                                    request.requestOptions = options;

                                    Object params[] = new Object[request.matchResult.keys.size() + 1];
                                    params[0] = request;
                                    // The pre-increment fills indices 1 to n, leaving index 0 for
                                    // the Request.
                                    int i = 0;
                                    for(String key : request.matchResult.keys)
                                        params[++i] = request.matchResult.values.getString(key);

                                    try {
                                        method.setAccessible(true);
                                        return (boolean)method.invoke(destination, params);
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                            };
                        }

                        if (routeOption != null) {
                            validMethods.add(routeOption);
                        }
                    }
                }
            }
        }

        // Sort call options by number of url replacements, fewest first
        Collections.sort(validMethods, new Comparator<NavigationOption>() {
            @Override
            public int compare(NavigationOption navigationOption0, NavigationOption navigationOption1) {
                // Collections.sort is stable, so options with equal counts keep their discovery
                // order, which follows HashMap iteration and is unspecified. Example: "/user/me"
                // (0 keys) is tried before "/user/{id}" (1 key) for the URI "/user/me".
                int amountOfReplacements0 = navigationOption0.request.matchResult.keys.size(), amountOfReplacements1 = navigationOption1.request.matchResult.keys.size();

                return (amountOfReplacements0 < amountOfReplacements1) ? -1 : (amountOfReplacements0 == amountOfReplacements1) ? 0 : 1;
            }
        });

        return validMethods;
    }

    /**
     * Call a method registered at the {@link Navigator}.
     * @param context Context that should be supplied for the call
     * @param uri {@link Uri} to match for a call
     * @return boolean value whether a method could be called
     */
    public boolean open(@NonNull Context context, @NonNull Uri uri) {
        // Delegates with no options map, so route methods see null from getRequestOptions.
        return open(context, null, uri);
    }

    /**
     * Call a method registered at the {@link Navigator}.
     * @param context Context that should be supplied for the call
     * @param uri {@link Uri} to match for a call
     * @return boolean value whether a method could be called
     */
    public boolean open(@NonNull Context context, @Nullable Map<String, Object> options, @NonNull Uri uri) {
        // Checked at runtime despite the annotation, so a null context fails fast before any
        // lookup.
        if (context == null)
            throw new UnsupportedOperationException("Tried to open " + uri.toString() + " without providing a caller");

        List<NavigationOption> matchingOptions = findMethodForUri(uri);

        for (final NavigationOption navigationOption : matchingOptions) {
            // Interceptors run in registration order, each receiving the previous one's result;
            // once one returns null, the rest are skipped and so is this option.
            NavigationOption finalNavigationOption = navigationOption;
            for (final CallInterceptor ci : mCallInterceptors) {
                if (finalNavigationOption != null)
                    finalNavigationOption = ci.intercept(finalNavigationOption);
            }

            // A false return, including one caused by an exception during invoke, falls through to
            // the next option in sorted order.
            if (finalNavigationOption != null && finalNavigationOption.call(context, options)) {
                return true;
            }
        }

        // Reached when nothing matched, every option was intercepted away, or every call returned
        // false.
        return false;
    }

    //endregion

    //region Discovery

    /**
     * Compiles a list of all endpoints.
     * @return Links to all known endpoints
     */
    public @NonNull List<Pair<String, String>> listEndpoints() {
        final List<Pair<String, String>> endpoints = new Vector<>();

        for (final Object destination : mDestinations) {
            Map<Method, Route> routeMethods = getRouteMethodsForDestination(destination);

            for (Map.Entry<Method, Route> methodRouteEntry : routeMethods.entrySet()) {
                // Produces one (url, name) pair for each URL of each route, so a method with three
                // URLs appears three times.
                for (final String url : methodRouteEntry.getValue().url())
                    endpoints.add(new Pair<>(url, methodRouteEntry.getValue().name()));
            }
        }

        return endpoints;
    }

    //endregion

    //region Helpers

    private boolean matchesParamsOnlyDescription(Class[] parameterTypes) {
        // An empty array passes this check, but zero-parameter methods are already handled by the
        // first branch in findMethodForUri.
        for (final Class<?> rc : parameterTypes) {
            if (rc != String.class)
                return false;
        }

        return true;
    }

    private boolean matchesRequestAndParamsDescription(Class[] parameterTypes) {
        // The caller has already checked that the length is the key count plus one, so only the
        // types are checked here.
        for (int i=0; i<parameterTypes.length; i++) {
            if (i == 0) {
                if (parameterTypes[i] != Request.class)
                    return false;
            } else {
                if (parameterTypes[i] != String.class)
                    return false;
            }
        }

        return true;
    }

    @NonNull
    private Map<Method, Route> getRouteMethodsForDestination(@NonNull Object destination) {
        Map<Method, Route> resultingMethodMap = new HashMap<>(2);

        // getDeclaredMethods returns only methods declared on the concrete class itself, so routes
        // inherited from a superclass are not found.
        for (final Method destinationMethod : destination.getClass().getDeclaredMethods()) {
            // Only the primitive boolean return type qualifies; a method returning Boolean is
            // ignored even if annotated.
            if (destinationMethod.getReturnType() != boolean.class)
                continue;

            Annotation[] annotations = destinationMethod.getAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof Route) {
                    // Method is annotated with a route
                    resultingMethodMap.put(destinationMethod, (Route) annotation);
                    // Only the first Route annotation on a method is used.
                    break;
                }
            }
        }

        return resultingMethodMap;
    }

    //endregion
}

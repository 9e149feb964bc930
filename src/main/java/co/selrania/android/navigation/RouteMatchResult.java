/*
 * Package-private holder with no logic; both fields stay null until assigned.
 */
package co.selrania.android.navigation;

import android.os.Bundle;

import java.util.List;

/**
 * Outcome of a successful {@link RouteMatcher} match: the placeholder names in pattern order and
 * their values from the URI.
 */
class RouteMatchResult {
    List<String> keys;
    Bundle values;
}

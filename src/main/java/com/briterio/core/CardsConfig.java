/*
 * Holds a mutable name-to-flag map that build configurations fill to turn card types on or off.
 */
package com.briterio.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Card types a build switches on or off, by feature name ("cards_<type>"); a type not listed is
 * enabled.
 */
public abstract class CardsConfig {

    public final Map<String, Boolean> features = new HashMap<>();
}

/*
 * A single favorites entry, naming one performance by its id.
 */
package com.briterio.syncfavorites.api

data class PerformanceIdRef(val performance: Int)

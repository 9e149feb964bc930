/*
 * Lineup item heights in dp: two fixed presets or any custom value.
 */
package com.briterio.base

sealed class LineupItemHeight(open val heightDp: Int) {

    object Small: LineupItemHeight(136)

    object Default: LineupItemHeight(216)

    data class Custom(override val heightDp: Int): LineupItemHeight(heightDp)
}

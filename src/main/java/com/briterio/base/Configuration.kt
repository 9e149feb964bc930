package com.briterio.base

/**
 * This class contains global configuration of the app's lineup components
 */
data class Configuration(
        val lineupItemHeight: LineupItemHeight = LineupItemHeight.Default,
        val exploreLineupItemHeight: LineupItemHeight = LineupItemHeight.Default,
        val lineupStyle: LineupItemStyle = LineupItemStyle.GridWithHeader(2),
        val exploreLineupStyle: LineupItemStyle = LineupItemStyle.Grid(2)
)

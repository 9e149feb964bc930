/*
 * Column spans for a lineup layout: total columns, header width and item width.
 */
package com.briterio.base

sealed class LineupItemStyle(
        val totalSpan: Int,
        val headerSpan: Int,
        val itemSpan: Int)
{

    object List: LineupItemStyle(
            totalSpan = 1,
            headerSpan = 1,
            itemSpan = 1
    )

    data class GridWithHeader(val columns: Int): LineupItemStyle(
            totalSpan = columns,
            headerSpan = columns,
            itemSpan = 1
    )

    /**
     * Headers take one column here, unlike GridWithHeader, where they span the full row.
     */
    data class Grid(val columns: Int): LineupItemStyle(
            totalSpan = columns,
            headerSpan = 1,
            itemSpan = 1
    )


}

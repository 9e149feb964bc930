/*
 * Wraps one performance as the performance variant of ArtistViewData.
 */
package com.briterio.performers.view

import com.briterio.performers.model.database.entity.Performance

data class ArtistViewPerformanceData(
        val performance: Performance
) : ArtistViewData()

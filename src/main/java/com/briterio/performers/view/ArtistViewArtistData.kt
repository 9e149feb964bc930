/*
 * Wraps one artist as the artist variant of ArtistViewData.
 */
package com.briterio.performers.view

import com.briterio.performers.model.database.entity.Artist

data class ArtistViewArtistData(
        val artist: Artist
) : ArtistViewData()

package com.briterio.performers.view

/**
 * Base of the row models an [ArtistView] binds: an artist or one of its performances.
 */
abstract class ArtistViewData

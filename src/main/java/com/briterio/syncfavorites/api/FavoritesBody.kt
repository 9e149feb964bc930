/*
 * Request body that carries the performance ids sent by the favorites POST.
 */
package com.briterio.syncfavorites.api

data class FavoritesBody(val performances: List<Int>)

package com.briterio.base.util

/**
 * All elements of the inner lists, in order, as one list.
 */
fun <T> List<List<T>>.flattenList(): List<T> = flatten()

/*
 * Collection extension helpers: summing floats through a selector, appending an iterable after an
 * optional separator, and placing a separator between list elements.
 */
package co.selrania.android.collections.utils

inline fun <T> Iterable<T>.sumByFloat(selector: (T) -> Float): Float {
    var sum = 0F
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

inline fun <T> MutableList<T>.join(iterableToJoin: Iterable<T>, separator: T?) {
    // An empty iterable leaves the list unchanged, without even the separator.
    if (iterableToJoin.count() == 0) return
    separator?.let {
        add(it)
    }
    addAll(iterableToJoin)
}

fun <T> List<T>.join(separator: T): List<T> {
    if (this.size == 0) return this
    // Capacity is 2n-1, so three items plus two separators fill five slots.
    val newList = ArrayList<T>(this.size + this.size - 1)
    this.forEachIndexed { index, item ->
        newList.add(item)
        if (index < this.size - 1) {
            newList.add(separator)
        }
    }
    return newList
}

/*
 * Property delegate that keeps its value only through a weak reference, so reads return null once
 * the object has been collected.
 */
package co.selrania.android.utils.kotlin

import java.lang.ref.WeakReference

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that only keeps a weak reference to its value.
 */
class WeakRef<T>(): ReadWriteProperty<Any, T?> {

    private var value: WeakReference<T>? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
        return value?.get()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        // Null clears the wrapper, and any other value replaces the old reference.
        if (value != null) {
            this.value = WeakReference(value)
        } else {
            this.value = null
        }
    }
}

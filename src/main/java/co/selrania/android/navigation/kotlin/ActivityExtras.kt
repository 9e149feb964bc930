/*
 * Backs an Activity property with an intent extra whose key is the property name. Reads return the
 * stored extra as U. Writes pick the putExtra overload for the value's runtime type and reject
 * unsupported types with IllegalArgumentException.
 */
package co.selrania.android.navigation.kotlin

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Activity intent extras delegate
 */
class ActivityExtras<T : Activity, U> : ReadWriteProperty<T, U?> {
    /**
     * A missing intent or key yields null. Because U is erased, the cast does not check the type,
     * so a mismatched extra fails only where the caller uses it as U.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): U? {
        @Suppress("UNCHECKED_CAST")
        return thisRef.intent?.extras?.get(property.name) as? U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U?) {
        // With no intent the write is skipped silently, and so is the throw for an unsupported
        // value.
        thisRef.intent?.run {
            // This is the same key getValue reads, so a property's reads and writes share one
            // extra.
            val name = property.name
            // Branch order picks the overload: String and Bundle match before the Parcelable and
            // Serializable catch-alls. An object implementing both Parcelable and Serializable is
            // stored as Parcelable, and a null value matches no branch and throws.
            when (value) {
                is String         -> this.putExtra(name, value)
                is Int            -> this.putExtra(name, value)
                is Float          -> this.putExtra(name, value)
                is Byte           -> this.putExtra(name, value)
                is Char           -> this.putExtra(name, value)
                is Long           -> this.putExtra(name, value)
                is Short          -> this.putExtra(name, value)
                is Double         -> this.putExtra(name, value)
                is Boolean        -> this.putExtra(name, value)
                is BooleanArray   -> this.putExtra(name, value)
                is Bundle         -> this.putExtra(name, value)
                is IntArray       -> this.putExtra(name, value)
                is FloatArray     -> this.putExtra(name, value)
                is ByteArray      -> this.putExtra(name, value)
                is CharArray      -> this.putExtra(name, value)
                is LongArray      -> this.putExtra(name, value)
                is ShortArray     -> this.putExtra(name, value)
                is Parcelable     -> this.putExtra(name, value)
                is Serializable   -> this.putExtra(name, value)
                is ArrayList<*>   -> when (value.getOrNull(0)) {
                    is String              -> this.putStringArrayListExtra(name, value as ArrayList<String>)
                    is CharSequence        -> this.putCharSequenceArrayListExtra(name, value as ArrayList<CharSequence>)
                    is Parcelable          -> this.putParcelableArrayListExtra(name, value as ArrayList<Parcelable>)
                    is Int                 -> this.putIntegerArrayListExtra(name, value as ArrayList<Int>)
                    else -> throw IllegalArgumentException("$name is an invalid parameter type, was: $value")
                }
                else -> throw IllegalArgumentException("$name is an invalid parameter type, was: $value")
            }
        }
    }
}

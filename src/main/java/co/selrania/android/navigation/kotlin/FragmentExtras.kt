package co.selrania.android.navigation.kotlin

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Fragment arguments bundles delegate
 *
 * Smart cast bundle types: primitives, Bundle and ArrayList<E> where:
 *  E is String
 *  E is CharSequence
 *  E is Parcelable
 *  E is Int
 *
 * Note: for non primitive argument types that use <> brackets, the element
 *       at index 0 of the ArrayList is inspected for the type of the argument.
 *       The value is checked and smart cast to the type specified.
 */
class FragmentExtras<T : Fragment, U> : ReadWriteProperty<T, U?> {
    /**
     * Returns null when there are no arguments or the key is missing. Because U is erased, the
     * cast is unchecked, so a stored value of another type is not turned into null here and fails
     * where it is used.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): U? {
        @Suppress("UNCHECKED_CAST")
        return thisRef.arguments?.get(property.name) as? U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U?) {
        // Creates the arguments Bundle on first write, so the value is kept even if the fragment
        // was built without arguments.
        if (thisRef.arguments == null) thisRef.arguments = Bundle()
        thisRef.arguments?.run {
            // The property name is the bundle key, so renaming the property loses values stored
            // under the old name.
            val name = property.name
            // A null value matches no branch and throws IllegalArgumentException, so it cannot be
            // used to remove an argument. Primitives are matched as their boxed types, and each
            // branch picks the typed put method for that type.
            when (value) {
                is String                -> this.putString(name, value)
                is Int                   -> this.putInt(name, value)
                is Float                 -> this.putFloat(name, value)
                is Byte                  -> this.putByte(name, value)
                is Char                  -> this.putChar(name, value)
                is Long                  -> this.putLong(name, value)
                is Short                 -> this.putShort(name, value)
                is Double                -> this.putDouble(name, value)
                is Boolean               -> this.putBoolean(name, value)
                is BooleanArray          -> this.putBooleanArray(name, value)
                is Bundle                -> this.putBundle(name, value)
                is IntArray              -> this.putIntArray(name, value)
                is FloatArray            -> this.putFloatArray(name, value)
                is ByteArray             -> this.putByteArray(name, value)
                is CharArray             -> this.putCharArray(name, value)
                is LongArray             -> this.putLongArray(name, value)
                is ShortArray            -> this.putShortArray(name, value)
                is Parcelable            -> this.putParcelable(name, value)
                is Serializable          -> this.putSerializable(name, value)
                is ArrayList<*>          -> when (value.getOrNull(0)) {
                    is String              -> this.putStringArrayList(name, value as ArrayList<String>)
                    is CharSequence        -> this.putCharSequenceArrayList(name, value as ArrayList<CharSequence>)
                    is Parcelable          -> this.putParcelableArrayList(name, value as ArrayList<Parcelable>)
                    is Int                 -> this.putIntegerArrayList(name, value as ArrayList<Int>)
                    else -> throw IllegalArgumentException("$name is an invalid parameter type, was: $value")
                }
                else -> throw IllegalArgumentException("$name is an invalid parameter type, was: $value")
            }
        }
    }
}

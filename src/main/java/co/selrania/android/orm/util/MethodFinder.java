package co.selrania.android.orm.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The MethodFinder finds the appropriate method for a getter or setter for a specific Property.
 *
 * Using the findGetter and findSetter method you can be sure if the existence of any method for
 * a specific property. Note that when searching for a getter or setter the names have to match
 * the method name-format, that is: camelCase.
 */
public class MethodFinder
{

    /**
     * Fetches a getter-method for a specific property name and return-type
     * <code>
     *     // Will search for getPropertyName(), isPropertyName()
     *     public int getPropertyName() { }
     *     public boolean isPropertyName() { }
     *     
     *     // Will search for isPropertyName() but NOT getPropertyName()
     *     public boolean isPropertyName() { }
     * </code>
     *
     * @param clazz The <tt>Class</tt> it should search in.
     * @param returnType The return type that the found method should return. This can be null (for safety reasons)
     * @param property The name of the property that the method finds
     * @return The found <tt>Method</tt> or null if no method was found.
     */
    @Nullable
    public static Method findGetter(@NonNull final Class<?> clazz,
                                    @NonNull final Class<?> returnType,
                                    @NonNull final String property)
    {
        // Tried in order get, then is, then the property name itself when it already starts with
        // "is", so "isActive" also finds isActive().
        Method method = findMethod(clazz, returnType, getMethodName("get", property));

        if (null != method) return method;

        method = findMethod(clazz, returnType, getMethodName("is", property));

        if (null != method) return method;

        if (property.startsWith("is"))
        {
            method = findMethod(clazz, returnType, getMethodName(property));
            if (null != method) return method;
        }

        return null;
    }

    /**
     * Fetches a setter-method for a specific property name and value type
     *
     * @param clazz The <tt>Class</tt> it should search in.
     * @param valueType The value type of the parameter that the found method should have. This can be null (for safety reasons)
     * @param property The name of the property that the method finds
     * @return The found <tt>Method</tt> or null if no method was found.
     */
    @Nullable
    public static Method findSetter(@NonNull final Class<?> clazz,
                                    @NonNull final Class<?> valueType,
                                    @NonNull final String property)
    {
        // Setters are matched on name and parameter type only; the return type is not checked.
        final Method method = findMethod(clazz, null, getMethodName("set", property), valueType);
        if (null != method) return method;

        return null;
    }

    /**
     * Finds a method matching to the given parameters. Parameters are all pretty obvious, except
     * <tt>returnType</tt>. If the returnType is specified the return type of the found method will
     * also be checked.
     *
     * @param clazz The <tt>Class</tt> it should search in.
     * @param returnType The return type that the found method should return. This can be null (for safety reasons)
     * @param methodName The name of the method
     * @param args The array of arguments of the method.
     * @return The found <tt>Method</tt> or null if no method was found.
     */
    @Nullable
    public static Method findMethod(@NonNull final Class<?> clazz,
                                    @Nullable final Class<?> returnType,
                                    @NonNull final String methodName,
                                    @Nullable final Class<?>... args)
    {
        try
        {
            // getMethod sees only public methods, including inherited ones; the return type must
            // match exactly, and subtypes are rejected.
            final Method method = clazz.getMethod(methodName, args);
            if (null != returnType && !returnType.equals(method.getReturnType())) return null;
            method.setAccessible(true);
            return method;
        }
        catch (NoSuchMethodException e)
        {
            // Method doesn't exist
        }

        return null;
    }

    /**
     * Creates a camelCase name of the property with the prefix.
     * EXAMPLE: prefix: "get",
     *          property: "account_id" (or: accountId)
     *          RESULT: "getAccountId"

     * @param prefix Sometimes a property needs a method with a specific prefix. For example
     *               getters, setters and is-getters
     * @param property Name of the property
     * @return Formatted name.
     */
    private static String getMethodName(String prefix, String property)
    {
        // The prefix is joined with an underscore so that toCamelCase capitalises the property:
        // "set" and "name" give "setName".
        return toCamelCase(prefix + "_" + property, Locale.ENGLISH);
    }

    private static String getMethodName(String property)
    {
        return toCamelCase(property, Locale.ENGLISH);
    }

    /**
     * Generates a camelCased variant of the input value so it's easy to build the correct
     * getter or setter variant without having to worry about the input. Example:
     * "my_string" becomes: "myString", or
     * "_my_wrong___string" becomes: "myWrongString", and the leading underscore is just gone!
     *
     * @param input The value to convert to a camel case string.
     * @param locale The locale that will be used to perform the conversion. Set this to Locale.ROOT
     *               if you want the conversion to be locale-independent. Use a locale like Locale.ENGLISH
     *               to convert a string based on a specific language.
     * @return The converted string in camelCase.
     */
    private static String toCamelCase(final String input, final Locale locale)
    {
        String out = input;

        // Replace all following underscores with a single underscore
        while(out.contains("__")) out = out.replace("__", "_");

        final String[] split = out.split("_");

        final StringBuilder builder = new StringBuilder();
        for(String s : split)
        {
            // The first non-empty part is kept as it is, and each later part gets an upper-case
            // first letter.
            if (builder.length() == 0) builder.append(s);
            else builder.append(toProperCase(s, locale));
        }

        return builder.toString();
    }

    /**
     * Upper-cases the first character of a string
     */
    private static String toProperCase(final String input, final Locale locale)
    {
        // Needs at least one character; an empty string would throw here.
        return input.substring(0, 1).toUpperCase(locale) + input.substring(1);
    }

}

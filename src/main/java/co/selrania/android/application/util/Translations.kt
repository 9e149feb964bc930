package co.selrania.android.application.util

/**
 * Global pairs are applied after the per-call pairs, so a per-call value takes precedence for a
 * shared name.
 */
object Translations {
    @JvmStatic
    @get:JvmName("globals")
    val globals: MutableMap<String, String> = mutableMapOf(
    )

    /**
     * Translates the [input].
     *
     * Looks for the placeholder with the same name as the field inside the [input] and replaces it with the value of the matching pair.
     */
    @JvmStatic
    fun translate(input: String, vararg pairs: Pair<String, String>): String {
        // Matches one or two braces with optional spaces, for example "{ name }" or "{{name}}";
        // the field name is used as regex, not literally.
        var text = input
        pairs
                .filter { text.contains(it.first) }
                // If it has placeholders replace them
                .forEach { (fieldName, placeholderValue) ->
                    text = text.replace("(\\{){1,2}( )*$fieldName( )*(\\}){1,2}".toRegex(), Regex.escapeReplacement(placeholderValue))
                }

        // The filter tests the original input, so a placeholder that appears only inside a
        // substituted value is not replaced by a global.
        globals
                .filter { input.contains(it.key) }
                .forEach { (fieldName, placeholderValue) ->
                    text = text.replace("(\\{){1,2}( )*$fieldName( )*(\\}){1,2}".toRegex(), Regex.escapeReplacement(placeholderValue))
                }

        return text
    }
}

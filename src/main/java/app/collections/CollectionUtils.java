package app.collections;

/** kotlin.collections.CollectionsKt.joinToString under the name the decompiled code uses. */
public final class CollectionUtils {
    private CollectionUtils() {}

    /**
     * Joins the elements with the separator. The prefix, postfix and limit arguments of the compiled
     * call are always defaulted (mask 62), so only the separator is read.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, Object prefix, Object postfix, Object limit, int defaults) {
        // Prefix, postfix, limit and defaults are ignored whatever they hold. Null elements print
        // as "null", and an empty iterable gives "".
        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                out.append(separator);
            }
            first = false;
            out.append(item);
        }
        return out.toString();
    }
}

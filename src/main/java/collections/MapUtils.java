package collections;

import java.util.Map;

import kotlin.Pair;

/** Kotlin's MapsKt members under the name the decompiled code uses; only the members it calls. */
public final class MapUtils {
    private MapUtils() {}

    /** mapOf(vararg pairs) */
    public static Map toMap(Pair[] pairs) {
        return kotlin.collections.MapsKt.mapOf(pairs);
    }

    /** Map.getValue(key): the value, or NoSuchElementException when the key is missing. */
    public static Object getValue(Object key, Map map) {
        return kotlin.collections.MapsKt.getValue(map, key);
    }
}

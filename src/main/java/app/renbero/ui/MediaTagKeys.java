/*
 * Maps media tag names to integer keys; because entries go into a LinkedHashMap, iteration follows
 * the order listed, starting with location.
 */
package app.renbero.ui;

import java.util.LinkedHashMap;

public abstract class MediaTagKeys {
    public static final LinkedHashMap TAG_KEYS;

    static {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("location", 23);
        linkedHashMap.put("title", 7);
        linkedHashMap.put("artist", 2);
        linkedHashMap.put("album", 1);
        linkedHashMap.put("author", 3);
        linkedHashMap.put("writer", 11);
        linkedHashMap.put("genre", 6);
        TAG_KEYS = linkedHashMap;
    }
}

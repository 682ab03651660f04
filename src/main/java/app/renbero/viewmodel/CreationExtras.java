/*
 * Keeps an insertion-ordered map of extras as its only state. Equality, hashing and the printed
 * form all come from that map, and because these methods are final, subclasses such as
 * MutableCreationExtras cannot change them.
 */
package app.renbero.viewmodel;

import java.util.LinkedHashMap;

public abstract class CreationExtras {

    public final LinkedHashMap<Object, Object> extras = new LinkedHashMap<>();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CreationExtras)) return false;
        CreationExtras that = (CreationExtras) obj;
        // Map equality ignores insertion order, so two extras holding the same pairs added in a
        // different order are equal.
        return extras.equals(that.extras);
    }

    @Override
    public final int hashCode() {
        return extras.hashCode();
    }

    @Override
    public final String toString() {
        return "CreationExtras(extras=" + extras + ")";
    }

}

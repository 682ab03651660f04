/*
 * Holds one set that keeps insertion order, created empty at construction.
 */
package app.transport.session;

import java.util.LinkedHashSet;

public final class OrderedKeySet {
    public final LinkedHashSet keys;

    /**
     * Both branches create an empty LinkedHashSet, so the argument does not change the result.
     */
    public OrderedKeySet(int i) {
        switch (i) {
            case 1:
                this.keys = new LinkedHashSet();
                return;
            default:
                this.keys = new LinkedHashSet();
                return;
        }
    }
}

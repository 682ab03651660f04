/*
 * Holds an object weakly, so this reference alone does not stop it being garbage-collected.
 */
package app.layout2;

import java.lang.ref.WeakReference;

public final class WeakNodeRef extends WeakReference {
    public WeakNodeRef(Object obj) {
        super(obj);
    }
}

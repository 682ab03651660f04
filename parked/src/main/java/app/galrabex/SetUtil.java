/*
 * Collection helpers. removeAll deletes from self each element contained in another collection,
 * and hashCodeSum adds up element hash codes.
 */
package app.galrabex;

import app.renbero.internal.CollectionViewBase;
import app.renbero.internal.LazyCollectionView;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class SetUtil {

    public static boolean removeAll(CollectionViewBase self, Collection other) {
        Collection c = other instanceof LazyCollectionView ? ((LazyCollectionView) other).distinctElements() : other;
        boolean changed = false;
        // When c is a Set larger than self, the code walks self and uses c's fast contains.
        // Otherwise it removes each element of c from self. Removing a 1000-element set from a
        // 10-element view therefore checks only 10 items.
        if (!(c instanceof Set) || c.size() <= self.size()) {
            for (Object obj : c) {
                changed |= self.remove(obj);
            }
        } else {
            Iterator it = self.iterator();
            changed = false;
            Collection col = c;
            while (it.hasNext()) {
                if (col.contains(it.next())) {
                    it.remove();
                    changed = true;
                }
            }
        }
        return changed;
    }

    public static int hashCodeSum(Set set) {
        int sum = 0;
        for (Object o : set) {
            // Null elements add 0. An int overflow wraps, so iteration order does not change the
            // sum.
            sum += (o != null) ? o.hashCode() : 0;
        }
        return sum;
    }
}

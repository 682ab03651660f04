/*
 * Performs a compare-and-set on a FutureState field through the given updater. It retries while a
 * re-read still shows the expected reference by identity, and returns false once the field shows
 * another.
 */
package app.galrabex;

import app.renbero.internal.FutureState;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class AtomicFieldCas {
    public static final boolean casField(AtomicReferenceFieldUpdater atomicUpdater, FutureState owner, Object expected, Object update) {
        while (!atomicUpdater.compareAndSet(owner, expected, update)) {
            if (atomicUpdater.get(owner) == expected) {
                continue;
            }
            if (atomicUpdater.get(owner) != expected) {
                return false;
            }
        }

        return true;
    }
}

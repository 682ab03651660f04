/*
 * Declares, as abstract methods for a subclass to supply, compare-and-set operations on a
 * FutureState's waiters, value and tail. It also declares writes to a WaiterNode's next link and
 * thread, and reads of a future's waiters and tail.
 */
package app.galrabex;

import app.renbero.internal.FutureState;
import app.renbero.internal.WaiterNode;
import app.renbero.internal.WaiterStack;

public abstract class FutureAtomicHelper {

    public abstract boolean casWaiters(FutureState future, WaiterStack expect, WaiterStack update);

    public abstract boolean casValue(FutureState future, Object expect, Object update);

    public abstract boolean casTail(FutureState future, WaiterNode expect, WaiterNode update);

    public abstract void lazySetNext(WaiterNode node, WaiterNode next);

    public abstract void setThread(WaiterNode node, Thread thread);

    public abstract WaiterStack getWaiters(FutureState future);

    public abstract WaiterNode getTail(FutureState future);
}

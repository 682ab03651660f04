/*
 * Declares the low-level operations a MessageRelayService relies on for its listener list, value
 * and waiter list: a compare-and-set on each of the three, taking the listener or waiter list, and
 * writing a WaiterNode's link and thread.
 */
package app.renbero.internal;

import app.renbero.relay.ListenerNode;
import app.renbero.relay.MessageRelayService;
import app.renbero.relay.WaiterNode;

public abstract class FutureSlotAccessor {
    public abstract boolean compareAndSetListeners(MessageRelayService messageRelayService, ListenerNode expected, ListenerNode update);

    public abstract boolean compareAndSetValue(MessageRelayService messageRelayService, Object expected, Object update);

    public abstract boolean compareAndSetWaiters(MessageRelayService messageRelayService, WaiterNode expected, WaiterNode update);

    public abstract ListenerNode takeListeners(MessageRelayService messageRelayService);

    public abstract WaiterNode takeWaiters(MessageRelayService messageRelayService);

    /**
     * These two act on a WaiterNode alone and take no service.
     */
    public abstract void setNext(WaiterNode waiterNode, WaiterNode next);

    public abstract void setThread(WaiterNode waiterNode, Thread thread);
}

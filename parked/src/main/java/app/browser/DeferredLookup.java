/*
 * Wraps one of two deferred actions behind Function0, chosen by which constructor ran. Mode 0
 * reads a TrustStore snapshot and builds a list from the receipts held under one key; mode 1 hands
 * a ChatMessage to a callback.
 */
package app.browser;

import java.util.List;

import app.chat.ChatMessage;
import app.renbero.trust.TrustStore;
import app.collections.CollectionUtils;
import app.collections.EmptyList;
import app.core.Unit;
import app.function.Function0;
import app.function.Function1;
import app.sequence.SequenceOps;
import app.sorting.ChainedComparator;
import app.support.SequenceWrapper;

// Mode 0 lists the staged or outgoing receipts stored for a key; mode 1 passes a message to a callback unless suppressed.
public final class DeferredLookup implements Function0 {
    public final int mode;
    /**
     * In mode 0 this picks the staged map over the outgoing one; in mode 1 a true value suppresses
     * the callback.
     */
    public final boolean staged;
    public final Object state;
    public final Object target;

    public DeferredLookup(boolean staged, Function1 callback, ChatMessage chatMessage) {
        this.mode = 1;
        this.staged = staged;
        this.state = callback;
        this.target = chatMessage;
    }

    public DeferredLookup(byte[] key, TrustStore trustStore, boolean staged) {
        this.mode = 0;
        this.state = key;
        this.target = trustStore;
        this.staged = staged;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                byte[] key = (byte[]) this.state;
                TrustStore trustStore = (TrustStore) this.target;
                trustStore.getClass();
                String keyString = TrustStore.toKeyString(key);
                List list = EmptyList.INSTANCE;
                // A rejected key and a missing snapshot both return the same empty list rather
                // than failing.
                if (keyString == null) {
                    return list;
                }
                DeliveryState2 snapshot = trustStore.parseSnapshot();
                // Keeps the receipts whose key string equals keyString (RemoteDescriptionAction
                // kind 0), passes them through SequenceWrapper with the nested ChainedComparator,
                // maps each one through LambdaDispatcher bound to the store, and collects the
                // result into a list.
                return snapshot == null ? list : SequenceOps.toList(SequenceOps.map(new SequenceWrapper(2, SequenceOps.filter(CollectionUtils.asSequence((Iterable) (this.staged ? snapshot.staged : snapshot.outgoing).values()), new RemoteDescriptionAction(keyString, 0)), new ChainedComparator(new ChainedComparator(new NativeBridge(3), 6), 7)), new LambdaDispatcher(trustStore, 0)));
            default:
                if (!this.staged) {
                    ((Function1) this.state).invoke((ChatMessage) this.target);
                }
                return Unit.INSTANCE;
        }
    }
}

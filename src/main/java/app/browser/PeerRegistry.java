/*
 * Keeps one ReconnectSlot per peer, keyed by the peer's identity in hex, and runs a
 * CacheRefreshLoop on its own coroutine scope. pruneStale drops and cancels slots whose peer the
 * verifier no longer accepts, or whose registry record is no longer trusted at the slot's version,
 * then posts to the channel. refresh and getResetRequests hand that sweep and that channel to the
 * link manager. activeSessions lists the link managers of live connected slots, and close tears
 * everything down once.
 */
package app.browser;

import app.rendezvous.RendezvousConnector;
import app.renbero.internal.ResultUtils;
import app.signaling.BrowserLinkManager;
import app.signaling.PeerCheckFunction;
import app.galrabex.ChannelFactory;
import kotlin.text.CharsKt;

import java.io.Closeable;
import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PeerRegistry
implements Closeable {
    public final BrowserReconnectRegistry registry;
    public final PeerCheckFunction verifier;
    public final AtomicBoolean closed;
    public final RendezvousConnector store;
    public final CompletableJob dispatcher;
    public final CoroutineScope scope;
    public final RateLimiter guard;
    public final V6.e_2 channel;
    public final ConcurrentHashMap<String, ReconnectSlot> slots;
    @Override
    public final String toString() {
        return "BrowserReconnectAppOwner(<redacted>)";
    }

    public final void pruneStale() {
        for (Map.Entry<String, ReconnectSlot> entry : this.slots.entrySet()) {
            // Slot keys are hex-encoded peer identities.
            String key = entry.getKey();
            ReconnectSlot reconnectSlot = entry.getValue();
            // Each pair of hex characters becomes one byte, so a 64-character key gives 32 bytes
            // and "ff" gives -1 after the cast. A pair that is not hex makes parseInt throw out of
            // the sweep.
            int length = key.length() / 2;
            byte[] identity = new byte[length];
            boolean valid = false;
            int index = 0;
            while (index < length) {
                int offset = index * 2;
                String hexPair = key.substring(offset, offset + 2);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hexPair, "substring(...)");
                CharsKt.checkRadix(16);
                identity[index] = (byte)Integer.parseInt(hexPair, 16);
                ++index;
            }
            // A slot survives only when the verifier accepts the peer and the registry record is
            // trusted with a timestamp equal to the version the slot was created for.
            if (this.accepts(identity)) {
                BrowserReconnectPeer browserReconnectState = this.registry.findPeer(identity);
                if (browserReconnectState != null && browserReconnectState.trusted && browserReconnectState.timestamp == reconnectSlot.version) {
                    valid = true;
                }
            }
            t6.l_2.o(identity);
            // remove(key, value) succeeds only if the key still maps to this slot, so a slot put
            // in its place during the sweep is neither removed nor cancelled.
            if (valid || !this.slots.remove(key, reconnectSlot)) continue;
            reconnectSlot.cancel();
        }
        // The channel is posted to after every sweep, even when no slot was removed.
        this.channel.k(kotlin.Unit.INSTANCE);
    }

    public PeerRegistry(CoroutineScope scope, BrowserReconnectRegistry registry, PeerCheckFunction verifier, RendezvousConnector store) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scope, "scope");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(registry, "registry");
        this.registry = registry;
        this.verifier = verifier;
        this.store = store;
        this.closed = new AtomicBoolean(false);
        this.guard = new RateLimiter();
        // A SupervisorJob that is a child of the caller's job. Cancelling the parent stops this
        // registry, while close cancels only this registry's coroutines, which run on the IO
        // dispatcher.
        this.dispatcher = SupervisorKt.SupervisorJob((Job) scope.getCoroutineContext().get(Job.Key));
        CoroutineContext context = scope.getCoroutineContext().plus(this.dispatcher);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        this.scope = CoroutineScopeKt.CoroutineScope(context.plus(Dispatchers.getIO()));
        this.slots = new ConcurrentHashMap();
        this.channel = ChannelFactory.create(-1, 6, null);
        // The worker is started last, after every field it may read through this has been set.
        T6.A_2.t(this.scope, null, (workerScope, continuation) -> new CacheRefreshLoop(this).run((CoroutineScope) workerScope, (kotlin.coroutines.Continuation) continuation), 3);
    }

    public final boolean accepts(byte[] identity) {
        // Once closed, every peer is refused without calling the verifier.
        if (!this.closed.get()) {
            Object outcome;
            try {
                outcome = (Boolean) this.verifier.c(identity);
            } catch (Throwable throwable) {
                // A throwing verifier is caught and wrapped, and an outcome of type s6.j_2 is
                // replaced by false, so an error refuses the peer.
                outcome = ResultUtils.createFailure(throwable);
            }
            Boolean fallback = Boolean.FALSE;
            if ((Boolean) (outcome instanceof s6.j_2 ? fallback : outcome)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only slots whose active flag is still set and whose connection and executor are
     * non-null. connection is read once per slot because other threads may replace it.
     */
    public final ArrayList activeSessions() {
        Collection collection = this.slots.values();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        Iterable iterable = (Iterable)collection;
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            boolean bl = ((ReconnectSlot)obj).active.get();
            if (!bl) continue;
            arrayList.add(obj);
        }
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            BrowserLinkManager browserLinkManager = null;
            ExecutorCloser inner = ((ReconnectSlot)obj).connection;
            if (inner != null) {
                browserLinkManager = inner.executor;
            }
            if (browserLinkManager == null) continue;
            arrayList2.add(browserLinkManager);
        }
        return arrayList2;
    }

    /** What the link manager calls after its known browsers changed: drops stale slots and wakes the worker. */
    public final void refresh() {
        pruneStale();
    }

    /** The link managers of browsers reconnected through this registry, as the owning manager looks them up. */
    public final List<BrowserLinkManager> managers() {
        return activeSessions();
    }

    /** The worker's wake channel, which the link manager pokes after it reset its own session. */
    public final V6.e_2 getResetRequests() {
        return this.channel;
    }

    @Override
    public final void close() {
        // compareAndSet makes teardown run once, even if close is called from several threads.
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        // Every slot is cancelled before the map is cleared, and then the supervisor job is
        // cancelled and the channel's f is called.
        Collection collection = this.slots.values();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            ((ReconnectSlot)iterator.next()).cancel();
        }
        this.slots.clear();
        this.dispatcher.cancel(null);
        this.channel.f(null);
    }
}

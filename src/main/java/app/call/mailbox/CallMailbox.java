/*
 * Keeps one encrypted mailbox exchange per authorized (peer, binding) pair and, on each refresh,
 * drains one of them. Peer bindings come from the supplied source, and each list is re-sorted on
 * every call. Whenever availability is false or the mailbox has failed or closed, the bindings
 * come back empty. refresh first closes exchanges whose binding has been withdrawn, then picks one
 * (peer, binding) pair, alternating turns that favor the local id with a plain round robin. For
 * that pair it registers, reads, decrypts and delivers messages, then acknowledges them in one
 * request. close and pruneBefore set the closed and failed flags that every entry point checks
 * first.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallMailboxHttpAction;

import app.browser.BrowserNativeReadTokenRequest;
import app.renbero.internal.ByteToStringMapper;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;
import app.call.NamedThreadFactory;

import java.io.Closeable;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallMailbox implements Closeable {

    /**
     * Highest time accepted by pruneBefore. Later calls may run up to 5000 ms behind it.
     */
    public long lastTimestamp;
    /**
     * Round-robin cursor over all (peer, binding) pairs. It advances only on turns that do not
     * favor the local id.
     */
    public int rotation;
    /**
     * Flipped on each refresh that finds at least one pair, so turns that favor the local peer
     * alternate with full rotation turns.
     */
    public boolean preferLocal;
    public final Function0 bindingsSource;
    public final Function0 availability;
    public final Function0 localIdProvider;
    public final ElapsedClock budget;
    public final Function5 sessionFactory;
    public final Function0 clock;
    public final Function0 fallbackDefaults;
    /**
     * Set once by close; acquire, submit and bindings all check it first.
     */
    public final AtomicBoolean closed;
    public final CountDownLatch ready;
    /**
     * Sticky: pruneBefore sets it on a bad clock value, and nothing here clears it. After that,
     * bindings always returns an empty map.
     */
    public final AtomicBoolean failed;

    /**
     * Open exchanges keyed by sessionKey. acquire caps it at 256.
     */
    public final ConcurrentHashMap entries;
    public final Object lock;
    public final LinkedHashMap pendingTimestamps;

    /**
     * One worker with a bounded queue of 128 and AbortPolicy. Once the queue is full, execute
     * throws and submit reports false.
     */
    public final ThreadPoolExecutor executor;

    public final ScheduledExecutorService scheduler;
    public final AtomicBoolean started;


    public CallMailbox(Function0 bindingsSource, Function0 availability, Function0 localIdProvider, ElapsedClock budget, Function5 sessionFactory, Function0 clock) {
        // The fallback clock is fixed here and does not depend on any constructor argument.
        CurrentTimeMillisRef fallbackDefaults = CurrentTimeMillisRef.instance;
        Intrinsics.checkNotNullParameter(budget, "budget");
        this.bindingsSource = bindingsSource;
        this.availability = availability;
        this.localIdProvider = localIdProvider;
        this.budget = budget;
        this.sessionFactory = sessionFactory;
        this.clock = clock;
        this.fallbackDefaults = fallbackDefaults;
        this.closed = new AtomicBoolean(false);
        this.ready = new CountDownLatch(1);
        this.failed = new AtomicBoolean(false);
        this.entries = new ConcurrentHashMap();
        this.lock = new Object();
        this.pendingTimestamps = new LinkedHashMap();
        this.executor = new ThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(128),
                new NamedThreadFactory(4),
                new ThreadPoolExecutor.AbortPolicy());
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(5));
        this.started = new AtomicBoolean(false);
        // The first run starts immediately, then runs again 1100 ms after each run ends. close
        // cancels it with shutdownNow.
        scheduler.scheduleWithFixedDelay(new ShutdownTask(this, 1), 0L, 1100L, TimeUnit.MILLISECONDS);
    }

    /**
     * The peer is lower-cased with Locale.ROOT before lookup, so the binding map is expected to
     * use lower-case keys. A missing peer counts as having no bindings.
     */
    public final boolean hasBindings(String peer) {
        Intrinsics.checkNotNullParameter(peer, "peer");
        Map map = bindings();
        String lowerPeer = peer.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerPeer, "toLowerCase(...)");
        Collection collection = (List) map.get(lowerPeer);
        return !(collection == null ? EmptyList.INSTANCE : collection).isEmpty();
    }

    /**
     * Failures give an empty map rather than an exception. A throwing availability check counts as
     * unavailable, and a throwing bindings source also gives an empty map.
     */
    public final Map bindings() {
        Object wrapFailure;
        if (closed.get() || failed.get()) {
            return MapsKt.emptyMap();
        }
        Object available;
        try {
            available = availability.invoke();
        } catch (Throwable th) {
            available = ResultKt.createFailure(th);
        }
        if (!((Boolean) (available instanceof Result.Failure ? Boolean.FALSE : available)).booleanValue()) {
            return MapsKt.emptyMap();
        }

        try {
            Map source = (Map) bindingsSource.invoke();
            LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(source.size()));
            for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
                Object key = entry.getKey();
                List<InboundMessage> list = (List) entry.getValue();
                Intrinsics.checkNotNullParameter(list, "bindings");
                EntryComparator contextStorage = new EntryComparator(2);
                // Each peer's list is rebuilt, newest grant first. Any throw while building the
                // map drops the whole map, not just one peer.
                linkedHashMap.put(key, CollectionsKt.sortedWith(list, contextStorage));
            }
            wrapFailure = linkedHashMap;
        } catch (Throwable th) {
            wrapFailure = ResultKt.createFailure(th);
        }
        if (wrapFailure instanceof Result.Failure) {
            wrapFailure = MapsKt.emptyMap();
        }
        return (Map) wrapFailure;
    }

    /**
     * Looks up the peer exactly as given, with no lower-casing. The result is true only if one of
     * the peer's current bindings matches the given one.
     */
    public final boolean allows(String peer, InboundMessage binding) {
        List list = (List) bindings().get(peer);
        if (list == null) {
            list = EmptyList.INSTANCE;
        }
        if (list.isEmpty()) {
            return false;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((InboundMessage) it.next()).matches(binding)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a reusable exchange for the pair, or null. bypassAuthorization skips both the closed
     * check and the binding check. A stored exchange is reused only while its binding still
     * matches. Otherwise that exchange is removed and closed before a new one is built.
     */
    public final PeerEntry acquire(String peer, InboundMessage binding, boolean bypassAuthorization) {
        if (closed.get() && !bypassAuthorization) {
            return null;
        }
        if (!bypassAuthorization && !allows(peer, binding)) {
            return null;
        }
        String key = sessionKey(peer, binding);
        PeerEntry existing = (PeerEntry) entries.get(key);
        if (existing != null) {
            if (existing.binding.matches(binding)) {
                return existing;
            }
            // The two-argument remove only removes the key while it still maps to this same entry,
            // so a replacement put by another thread survives.
            entries.remove(key, existing);
            ((CallMailboxExchange) existing.connection).close();
        }
        // Hard cap on open exchanges. The stale entry removed above has already freed its slot, so
        // a rebind at the cap can still succeed.
        if (entries.size() >= 256) {
            return null;
        }
        Object wrapFailure;

        try {
            // The exchange may only work while this mailbox still holds its binding. Its inbox
            // takes what it delivers: the later version's delivery step (SessionEventCallback)
            // exists nowhere.
            Function1 authorized = other -> allows(peer, (InboundMessage) other);
            TurnResource turnResource = (TurnResource) sessionFactory.invoke(peer, binding, budget, authorized, null);
            PeerEntry peerEntry = new PeerEntry(peer, binding, turnResource);
            // close may have run while the factory was building the exchange. The new exchange is
            // closed here instead of stored, so nothing outlives close.
            if (closed.get() && !bypassAuthorization) {
                ((CallMailboxExchange) turnResource).close();
                wrapFailure = null;
            } else {
                entries.put(key, peerEntry);
                wrapFailure = peerEntry;
            }
        } catch (Throwable th) {
            wrapFailure = ResultKt.createFailure(th);
        }
        // A throwing factory or cast is reported as null, like a refusal.
        if (wrapFailure instanceof Result.Failure) {
            wrapFailure = null;
        }
        return (PeerEntry) wrapFailure;
    }

    /**
     * Does one maintenance pass and at most one mailbox read per call. A return at any point
     * leaves the remaining steps for the next call.
     */
    public final void refresh() throws IOException, NoSuchAlgorithmException {
        Map groupBy = bindings();
        Collection collection = entries.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        // Walks a list built from the current values, so removing entries inside the loop does not
        // disturb the iteration.
        for (PeerEntry peerEntry : (List<PeerEntry>) t6.m_2.Z((Iterable) collection)) {
            List list = (List) groupBy.get(peerEntry.peer);
            if (list == null) {
                list = EmptyList.INSTANCE;
            }
            boolean retain = false;
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (((InboundMessage) it.next()).matches(peerEntry.binding)) {
                        retain = true;
                        break;
                    }
                }
            }

            if (!retain) {
                entries.remove(sessionKey(peerEntry.peer, peerEntry.binding), peerEntry);
                ((CallMailboxExchange) peerEntry.connection).close();
            }
        }
        // Sorting by peer key gives the pairs a stable order between calls, so rotation visits
        // them in the same sequence.
        SortedMap sortedMap = MapsKt.toSortedMap(groupBy);
        ArrayList arrayList = new ArrayList();
        Iterator entryIterator = sortedMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            String peerKey = (String) entry.getKey();
            Iterable<InboundMessage> peerBindings = (List<InboundMessage>) entry.getValue();
            Intrinsics.checkNotNull(peerBindings);
            ArrayList pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(peerBindings, 10));
            for (InboundMessage peerBinding : peerBindings) {
                pairs.add(new Pair(peerKey, peerBinding));
            }
            arrayList.addAll(pairs);
        }

        if (!arrayList.isEmpty()) {
            // Compared after lower-casing. A null local id matches no pair, so that turn falls
            // back to rotation.
            String localId = (String) localIdProvider.invoke();
            String localPeer;
            if (localId != null) {
                localPeer = localId.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(localPeer, "toLowerCase(...)");
            } else {
                localPeer = null;
            }
            List ordered;
            if (preferLocal) {
                ArrayList matching = new ArrayList();
                for (Object item : arrayList) {
                    if (Intrinsics.areEqual(((Pair) item).getFirst(), localPeer)) {
                        matching.add(item);
                    }
                }
                ordered = matching;
            } else {
                ordered = EmptyList.INSTANCE;
            }
            preferLocal = !preferLocal;

            // On a favored turn with matches, rotation picks among the local pairs without
            // advancing. Otherwise it picks from all pairs and advances. For example, with 3 pairs
            // and rotation 4, floorMod gives index 1 and rotation becomes 5. floorMod keeps the
            // index non-negative even after the counter wraps negative.
            Pair candidate = !ordered.isEmpty() ? (Pair) ordered.get(Math.floorMod(this.rotation, ordered.size())) : (Pair) arrayList.get(Math.floorMod(this.rotation++, arrayList.size()));
            Object candidatePeer = candidate.getFirst();
            Intrinsics.checkNotNullExpressionValue(candidatePeer, "<get-first>(...)");

            // Goes through normal authorization, so a pair whose binding was just withdrawn, or a
            // mailbox that is closed, yields nothing.
            PeerEntry candidateEntry = acquire((String) candidatePeer, (InboundMessage) candidate.getSecond(), false);
            if (candidateEntry != null) {
                CallMailboxExchange connection = (CallMailboxExchange) candidateEntry.connection;
                if (connection != null) {
                    // Locking on the exchange together with the exchanging flag means only one
                    // read pass runs per exchange. Any overlapping refresh returns at once. The
                    // finally block clears the flag on every exit, including exceptions.
                    synchronized (connection) {
                        if (connection.closing.get() || connection.exchanging) {
                            return;
                        }

                        connection.exchanging = true;
                        try {
                            Function0 always = () -> Boolean.TRUE;
                            // Any non-null result from register ends the pass.
                            if (!connection.isAvailable() || connection.register(connection.registeredSession, true, always) != null) {
                                return;
                            }
                            byte[] mailboxId = connection.registeredSession.deriveMailboxId();
                            byte[] secret = connection.registeredSession.getSecret();
                            Pair readResult = connection.send(CallGate.buildRequest(CallMailboxHttpAction.READ, mailboxId, null, new BrowserNativeReadTokenRequest(secret, 4)), always);
                            MailboxResponse resp = (MailboxResponse) readResult.getFirst();
                            CallMailboxExchangeResult success = (CallMailboxExchangeResult) readResult.getSecond();
                            if (success != null) {
                                Integer num = success.httpStatus;
                                // Only a 404 from the read resets nextRegisterAtWithRetry to 0.
                                // Every other error status ends the pass with no change.
                                if (num == null || num.intValue() != 404) {
                                    return;
                                }
                                connection.nextRegisterAtWithRetry = 0L;
                                return;
                            }
                            ArrayList list = new ArrayList();
                            if (resp == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            Iterable<MailboxMessage> messages = resp.messages;
                            ArrayList list2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(messages, 10));
                            Iterator messageIterator = messages.iterator();
                            while (messageIterator.hasNext()) {
                                MailboxMessage msg = (MailboxMessage) messageIterator.next();
                                CallMailboxMessage decrypted = connection.registeredSession.openMessage(((Number) connection.clock.invoke()).longValue(), Arrays.copyOf(msg.sealed, msg.sealed.length));
                                list2.add(new Pair(msg, decrypted));
                            }
                            // Each message is paired with its decrypted form, or null when
                            // openMessage gives null. The pairs are then handled in the order set
                            // by EntryComparator(1).
                            for (Pair source : (List<Pair>) CollectionsKt.sortedWith(list2, new EntryComparator(1))) {
                                CallMailboxMessage message = (CallMailboxMessage) source.getSecond();
                                // If the exchange becomes unavailable mid-batch, the pass stops
                                // before the acknowledgement, so every message from this read
                                // stays in the mailbox.
                                if (!connection.isAvailable()) {
                                    return;
                                }
                                // Messages that do not decrypt or do not match their envelope are
                                // still acknowledged, which removes them without delivery.
                                if (message == null || !((MailboxMessage) source.getFirst()).matches(message)) {
                                    list.add(Arrays.copyOf(((MailboxMessage) source.getFirst()).id, ((MailboxMessage) source.getFirst()).id.length));
                                } else {
                                    int ordinal = connection.storage.store.admit(message, ((Number) connection.clock.invoke()).longValue(), connection::isAvailable).ordinal();

                                    // The admit result decides what happens. Ordinal 0 is a
                                    // candidate for delivery, ordinals 1 to 3 are acknowledged
                                    // without delivery, and anything else aborts the pass with
                                    // nothing acknowledged.
                                    switch (ordinal) {
                                        case 0:
                                            if (!connection.isAvailable()) {
                                                return;
                                            }

                                            long now = ((Number) connection.clock.invoke()).longValue();
                                            // Delivery happens only when receivedAt is later than
                                            // now and sentAt is at most 5000 ms past now.
                                            // Otherwise the message is acknowledged without being
                                            // handed on.
                                            if (message.receivedAt > now && message.sentAt <= now + 5000) {
                                                try {
                                                    Function1 function1 = connection.authorizedRetry;
                                                    if (function1 != null) {
                                                        ((Boolean) function1.invoke(message)).booleanValue();
                                                    } else {
                                                        // With no authorizedRetry callback, the body goes to
                                                        // the mapper instead.
                                                        connection.mapper.invoke(message.getBody());
                                                    }
                                                } catch (Exception e) {
                                                    // A throwing handler stops the pass with nothing
                                                    // acknowledged, so the whole batch can be read again
                                                    // on a later refresh.
                                                    return;
                                                }
                                            }
                                            list.add(Arrays.copyOf(((MailboxMessage) source.getFirst()).id, ((MailboxMessage) source.getFirst()).id.length));
                                            continue;
                                        case 1:
                                        case 2:
                                        case 3:
                                            list.add(Arrays.copyOf(((MailboxMessage) source.getFirst()).id, ((MailboxMessage) source.getFirst()).id.length));
                                            continue;
                                        default:
                                            return;
                                    }
                                }
                            }

                            // Skips the network call when no message ids were collected.
                            if (list.isEmpty()) {
                                return;
                            }
                            // One request acknowledges every collected id. An error result only
                            // ends the pass.
                            CallMailboxExchangeResult ackStatus = (CallMailboxExchangeResult) connection.send(CallGate.ack(connection.registeredSession.deriveMailboxId(), connection.registeredSession.getSecret(), list), always).getSecond();
                            if (ackStatus != null) {
                                Intrinsics.checkNotNullParameter(ackStatus.status, "status");
                                return;
                            }
                            list.size();
                        } finally {
                            connection.exchanging = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void close() {
        // compareAndSet makes close idempotent: only the first caller runs the teardown.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        scheduler.shutdownNow();
        Collection collection = entries.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
        for (PeerEntry peerEntry : (Collection<PeerEntry>) collection) {
            CallMailboxExchange connection = (CallMailboxExchange) peerEntry.connection;
            // The closing flag is set before the transport closes. A refresh that later takes this
            // exchange's lock sees the flag and returns.
            connection.closing.set(true);
            connection.transport.close();
        }
        // shutdown, not shutdownNow: queued tasks still run, but new ones are rejected.
        executor.shutdown();
        Thread thread = new Thread(new ShutdownTask(this, 0), "renbero-call-mailbox-dispose");
        // A daemon thread, so the remaining disposal never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns false, never throws, when the mailbox is closed, the executor has shut down, or all
     * 128 queue slots are taken.
     */
    public final boolean submit(Runnable task) {
        if (closed.get()) {
            return false;
        }
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }


    /**
     * Three pieces of the binding's local context form the key. The second and third pieces are
     * placed in string order, so swapping them gives the same key.
     */
    public static String sessionKey(String peer, InboundMessage binding) {
        byte[] material = binding.local.getContext();
        String first = t6.l_2.x(t6.l_2.l(16, 80, material), new ByteToStringMapper(14));
        String second = t6.l_2.x(t6.l_2.l(80, 144, material), new ByteToStringMapper(14));
        String pair = t6.l_2.x(t6.l_2.l(0, 16, material), new ByteToStringMapper(14)) + kotlin.comparisons.ComparisonsKt.minOf(first, second) + kotlin.comparisons.ComparisonsKt.maxOf(first, second);
        return peer + ":" + pair;
    }

    /**
     * Rejects a time more than 5000 ms behind the highest one seen, a negative time, or one at or
     * above 9007199254640992. Any rejection sets failed for good. For example, with lastTimestamp
     * 10000, now 4000 is below 5000, so the mailbox fails.
     */
    public final boolean pruneBefore(long now) {
        if (now < lastTimestamp - 5000 || now < 0 || now >= 9007199254640992L) {
            failed.set(true);
            return false;
        }
        // Never moves backward, so a slightly late call within the 5000 ms slack leaves the high
        // mark in place.
        lastTimestamp = Math.max(lastTimestamp, now);
        Iterable pending = (Iterable) pendingTimestamps.entrySet();
        // Entries whose value is at or below now are dropped, so an entry is removed once its time
        // has arrived.
        Function1 filter = entry -> ((Number) ((Map.Entry) entry).getValue()).longValue() <= now;
        Intrinsics.checkNotNullParameter(pending, "<this>");
        CollectionsKt.removeAll(pending, filter);

        return true;
    }

}

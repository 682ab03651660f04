/*
 * Drives one browser's reconnect channel through a rendezvous HTTP relay. At construction it
 * checks the signing seed and the registry's two grants and opens a crypto channel from each; each
 * exchange() call then picks one action (REGISTER, SEND, READ or ACK), sends it, and updates
 * backoff and state from the result. queueSignal seals an outgoing signal on the secondary channel
 * into the single pending envelope that a later SEND uploads, while READ unseals inbox messages on
 * the primary channel, hands new ones to the registry and the dispatch callback, and gathers ack
 * tokens for the next ACK. The busy flag lets only one of exchange and queueSignal run at a time,
 * and lock guards the pending envelope, which cancelIfCurrent may clear from any thread. Once
 * close() sets closed, key material is wiped once, by whichever of close and the finishing
 * operation holds busy; each step rechecks isCurrent and stops with CLOSED or DENIED when
 * authorization or the registry entry no longer holds.
 */
package app.browser;

import app.renbero.shared.online.BrowserRendezvousExchangeStatus;
import app.renbero.shared.online.BrowserRendezvousHttpAction;
import app.renbero.shared.online.BrowserRendezvousHttpFailure;
import app.renbero.shared.online.BrowserReconnectResult;

import collections.ByteArrays;
import response.ResponseBody;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;

import java.io.Closeable;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RendezvousExchange implements Closeable, AutoCloseable {
    public final BrowserReconnectRegistry registry;
    public final long ownerEpoch;
    public final RateLimiter budget;
    public final Function0 authorized;
    public final Function2 dispatch;
    public final Function2 executor;
    public final Function0 closer;
    public final Function0 clock;
    public final byte[] ownerKey;
    public final byte[] signingSeed;
    public final AtomicBoolean closed;
    public final AtomicBoolean busy;
    public final AtomicBoolean shuttingDown;
    public final Object lock;
    /**
     * Per action, the budget time before which that action may not run again; Long.MIN_VALUE means
     * no wait.
     */
    public final LinkedHashMap nextAllowed;
    /**
     * Per action, the count of consecutive failures, capped at 6 by recordFailure and reset to 0
     * on success.
     */
    public final LinkedHashMap failures;
    public final BrowserReconnectCrypto primaryChannel;
    public final BrowserReconnectCrypto secondaryChannel;
    /**
     * The one signal waiting to be sent, or null; it is read and replaced only under lock.
     */
    public Envelope pending;
    /**
     * Registration expiry on the clock's scale. It starts at 0, so for any non-negative clock
     * reading the first exchange chooses REGISTER.
     */
    public long registeredUntil;
    /**
     * Ack tokens of inbox messages already handled, sent with the next ACK; it is touched only
     * while busy is held.
     */
    public final ArrayList pendingAcks;
    /**
     * Alternation flag. While true, a pending SEND goes ahead of READ; a SEND sets it false so the
     * next turn reads, and a READ or a new queueSignal sets it true again.
     */
    public boolean readNext;

    /**
     * owner must be the Ed25519 public key of signingSeed, and browserKey is copied into ownerKey
     * and used for every registry lookup. On any failure during validation, the seed copy is
     * wiped, the HTTP client is closed and the exception is rethrown.
     */
    public RendezvousExchange(BrowserReconnectRegistry registry, byte[] owner, byte[] browserKey, long epoch, byte[] signingSeed, BrowserRendezvousHttpClient httpClient, RateLimiter budget, Function0 authorized, Function2 dispatch) {
        Function0 wallClock = CurrentTimeMillis.INSTANCE;
        // Every request goes through httpClient.execute together with a guard; exchange builds a
        // fresh guard for each request.
        Function2 operationDispatcher = (request, guard) -> httpClient.execute((PreparedRequest) request, (Function0) guard);
        Function0 closer = () -> {
            httpClient.close();
            return Unit.INSTANCE;
        };
        this.registry = registry;
        this.ownerEpoch = epoch;
        this.budget = budget;
        this.authorized = authorized;
        this.dispatch = dispatch;
        this.executor = operationDispatcher;
        this.closer = closer;
        this.clock = wallClock;
        // Private copies. signingSeed is later wiped in place, which leaves the caller's arrays
        // untouched.
        byte[] copyOf = Arrays.copyOf(browserKey, browserKey.length);
        this.ownerKey = copyOf;
        byte[] copyOf2 = Arrays.copyOf(signingSeed, signingSeed.length);
        this.signingSeed = copyOf2;
        this.closed = new AtomicBoolean(false);
        this.busy = new AtomicBoolean(false);
        this.shuttingDown = new AtomicBoolean(false);
        this.lock = new Object();
        this.pendingAcks = new ArrayList();
        this.readNext = true;
        // Every action starts with no backoff, since Long.MIN_VALUE lies below any time, and with
        // zero failures.
        Iterable iterable = BrowserRendezvousHttpAction.getEntries();
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            linkedHashMap.put((BrowserRendezvousHttpAction) next, Long.MIN_VALUE);
        }
        this.nextAllowed = linkedHashMap;
        Iterable iterable2 = BrowserRendezvousHttpAction.getEntries();
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        Iterator it2 = iterable2.iterator();
        while (it2.hasNext()) {
            Object next2 = it2.next();
            linkedHashMap2.put((BrowserRendezvousHttpAction) next2, 0);
        }
        this.failures = linkedHashMap2;
        try {
            byte[] seed = this.signingSeed;
            // An Ed25519 private key seed is 32 bytes; any other length is rejected before the key
            // is derived.
            if (seed.length != 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] seedCopy = new byte[32];
            System.arraycopy(seed, 0, seedCopy, 0, 32);
            byte[] derivedKey = new Ed25519PrivateKeyParameters(seedCopy, 0).generatePublicKey().getEncoded();
            // The owner key must equal the public key of the signing seed, which binds the seed
            // to the claimed owner.
            if (!Arrays.equals(derivedKey, owner)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // The registry entry for this browser must exist, carry both grants, be trusted and
            // have timestamp ownerEpoch. The primary grant must match (owner, ownerKey) and the
            // secondary grant the reverse order.
            BrowserReconnectPeer peer = this.registry.findPeer(this.ownerKey);
            if (peer == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            BrowserReconnectGrant primaryPayload = peer.parsePrimaryPayload();
            if (primaryPayload == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            BrowserReconnectGrant secondaryPayload = peer.parseSecondaryPayload();
            if (secondaryPayload == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            if (!peer.trusted || peer.timestamp != this.ownerEpoch || !primaryPayload.matches(owner, this.ownerKey) || !secondaryPayload.matches(this.ownerKey, owner)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            SecureRandom secureRandom = BrowserReconnectCrypto.random;
            this.primaryChannel = BrowserNativeSignals.openCrypto(primaryPayload);
            // If the secondary channel fails to open, the primary one is closed first, so no
            // channel stays open when the constructor throws.
            try {
                this.secondaryChannel = BrowserNativeSignals.openCrypto(secondaryPayload);
            } catch (Exception e) {
                this.primaryChannel.close();
                throw e;
            }
        } catch (Exception e2) {
            ByteArrays.wipe(this.signingSeed);
            this.closer.invoke();
            throw e2;
        }
        // This final isCurrent check also consults the authorized callback, which the checks above
        // do not; close() then releases the channels and the seed that were opened.
        if (!isCurrent()) {
            close();
            throw new IllegalStateException("Reconnect authority changed");
        }
    }

    /**
     * Runs its body at most once, guarded by shuttingDown. Every caller holds busy, so no exchange
     * or queueSignal is using the channels, the seed or the acks while they are closed and wiped.
     */
    public final void releaseResources() {
        if (this.shuttingDown.compareAndSet(false, true)) {
            synchronized (this.lock) {
                clearPending();
            }
            this.primaryChannel.close();
            this.secondaryChannel.close();
            ByteArrays.wipe(this.signingSeed);
            Iterator it = this.pendingAcks.iterator();
            while (it.hasNext()) {
                ByteArrays.wipe((byte[]) it.next());
            }
            this.pendingAcks.clear();
        }
    }

    /**
     * Wipes the pending envelope's three byte arrays in place before dropping it; every caller
     * holds lock.
     */
    public final void clearPending() {
        Envelope envelope = this.pending;
        if (envelope != null) {
            ByteArrays.wipe((byte[]) envelope.type);
            ByteArrays.wipe((byte[]) envelope.body);
            ByteArrays.wipe((byte[]) envelope.payload);
        }
        this.pending = null;
    }

    /**
     * Sets closed once and closes the HTTP client straight away. If no operation is running, it
     * takes busy and releases resources itself; otherwise the running operation's finishOperation
     * does so.
     */
    @Override
    public final void close() {
        if (this.closed.compareAndSet(false, true)) {
            this.closer.invoke();
            if (this.busy.compareAndSet(false, true)) {
                releaseResources();
                this.busy.set(false);
            }
        }
    }

    public final BrowserRendezvousExchangeStatus closedOrDenied() {
        return this.closed.get() ? BrowserRendezvousExchangeStatus.CLOSED : BrowserRendezvousExchangeStatus.DENIED;
    }

    /**
     * Backoff doubles with each consecutive failure, starting at 1 s and capped at 30 s. Attempts
     * 1 to 6 give 1000, 2000, 4000, 8000 and 16000, then min(30000, 32000)=30000, added to
     * budget.currentTime().
     */
    public final void recordFailure(BrowserRendezvousHttpAction action, RendezvousFailure failure) {
        int attempts = ((Number) this.failures.get(action)).intValue() + 1;
        if (attempts > 6) {
            attempts = 6;
        }
        this.failures.put(action, Integer.valueOf(attempts));
        this.nextAllowed.put(action, Long.valueOf(this.budget.currentTime() + Math.min(30000L, 1000L << (attempts - 1))));
        if (failure == null) {
            return;
        }
        Integer status = failure.status;
        // An HTTP 429 also pushes back the shared RateLimiter's nextAllowedAt, using
        // retryAfterSeconds (60 if absent) clamped to 1..60 s. For example, 0 gives 1000 and 120
        // gives 60000; the max never moves the time earlier.
        if (status != null && status.intValue() == 429) {
            RateLimiter rateLimiter = this.budget;
            Integer retryAfter = failure.retryAfterSeconds;
            int retrySeconds = retryAfter != null ? retryAfter.intValue() : 60;
            synchronized (rateLimiter) {
                long previous = rateLimiter.nextAllowedAt;
                long currentTime = rateLimiter.currentTime();
                rateLimiter.nextAllowedAt = Math.max(previous, (Math.min(Math.max(retrySeconds, 1), 60) * 1000L) + currentTime);
            }
        }
    }

    /**
     * Called with busy held at the end of every exchange and queueSignal. The second check covers
     * a close() that arrived after the first one: that close found busy set and skipped cleanup,
     * so cleanup happens here once busy can be taken again, and shuttingDown makes a repeat
     * harmless.
     */
    public final void finishOperation() {
        if (this.closed.get()) {
            releaseResources();
        }
        this.busy.set(false);
        if (this.closed.get() && this.busy.compareAndSet(false, true)) {
            releaseResources();
            this.busy.set(false);
        }
    }

    public final BrowserRendezvousExchangeStatus exchange() {
        if (this.closed.get()) {
            return BrowserRendezvousExchangeStatus.CLOSED;
        }
        // Only one exchange or queueSignal runs at a time; a concurrent call gets BUSY and changes
        // nothing.
        if (!this.busy.compareAndSet(false, true)) {
            return BrowserRendezvousExchangeStatus.BUSY;
        }
        try {
            BrowserRendezvousHttpAction action;
            attempt:
            {
                Envelope envelope;
                choose:
                {
                    // Action choice runs in this order. Stale or expired pending signals are
                    // dropped first. REGISTER wins when registration ends within 60 s, then ACK
                    // when tokens are waiting, then SEND or READ. An action still in backoff falls
                    // back to the next candidate, or to DEFERRED or IDLE.
                    try {
                        if (!isCurrent()) {
                            return closedOrDenied();
                        }
                        synchronized (this.lock) {
                            Envelope current = this.pending;
                            // A pending signal whose condition no longer holds is discarded, and
                            // the turn ends IDLE.
                            if (current != null && !((Boolean) ((Function0) current.continuation).invoke()).booleanValue()) {
                                clearPending();
                                return BrowserRendezvousExchangeStatus.IDLE;
                            }
                            Envelope latest = this.pending;
                            // index is compared as the envelope's expiry on the clock's scale;
                            // once the clock reaches it, the signal is discarded and the turn ends
                            // EXPIRED.
                            if (latest != null && latest.index <= ((Number) this.clock.invoke()).longValue()) {
                                clearPending();
                                return BrowserRendezvousExchangeStatus.EXPIRED;
                            }
                        }
                        long now = this.budget.currentTime();
                        synchronized (this.lock) {
                            envelope = this.pending;
                        }
                        // For example, registeredUntil 1000000 and clock 950000 leave 50000,
                        // within the 60000 margin, so REGISTER is chosen; if REGISTER is backed
                        // off, nothing else runs this turn.
                        if (this.registeredUntil - ((Number) this.clock.invoke()).longValue() <= 60000L) {
                            action = BrowserRendezvousHttpAction.REGISTER;
                            if (now < ((Number) this.nextAllowed.get(action)).longValue()) {
                                return BrowserRendezvousExchangeStatus.DEFERRED;
                            }
                        } else if (!this.pendingAcks.isEmpty()) {
                            // When ACK is backed off, a pending SEND may go instead; without a
                            // pending envelope the turn is DEFERRED.
                            action = BrowserRendezvousHttpAction.ACK;
                            if (now < ((Number) this.nextAllowed.get(action)).longValue()) {
                                if (envelope == null) {
                                    return BrowserRendezvousExchangeStatus.DEFERRED;
                                }
                                action = BrowserRendezvousHttpAction.SEND;
                                if (now < ((Number) this.nextAllowed.get(action)).longValue()) {
                                    return BrowserRendezvousExchangeStatus.DEFERRED;
                                }
                            }
                        } else {
                            // With a pending envelope and SEND allowed, SEND is taken if readNext
                            // is true or READ is backed off; break choose leaves the block with
                            // action SEND.
                            if (envelope != null) {
                                action = BrowserRendezvousHttpAction.SEND;
                                if (now >= ((Number) this.nextAllowed.get(action)).longValue()) {
                                    if (this.readNext) {
                                        break choose;
                                    }
                                    if (now < ((Number) this.nextAllowed.get(BrowserRendezvousHttpAction.READ)).longValue()) {
                                        break choose;
                                    }
                                }
                            }
                            // Otherwise READ is the default. If READ is backed off, a pending and
                            // allowed SEND goes instead; failing that, the turn is IDLE.
                            action = BrowserRendezvousHttpAction.READ;
                            if (now < ((Number) this.nextAllowed.get(action)).longValue()) {
                                if (envelope == null) {
                                    return BrowserRendezvousExchangeStatus.IDLE;
                                }
                                action = BrowserRendezvousHttpAction.SEND;
                                if (now < ((Number) this.nextAllowed.get(action)).longValue()) {
                                    return BrowserRendezvousExchangeStatus.IDLE;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception during selection leaves action null, so no backoff is
                        // recorded and the result is CLOSED or FAILED.
                        action = null;
                        break attempt;
                    }
                }
                try {
                    // The shared RateLimiter must grant a slot; a refusal is returned as DEFERRED
                    // and not counted as a failure.
                    if (!this.budget.tryAcquire()) {
                        return BrowserRendezvousExchangeStatus.DEFERRED;
                    }
                    // ordinals: 0 REGISTER, 1 SEND, 2 READ, 3 ACK
                    int ordinal = action.ordinal();
                    PreparedRequest request;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                RequestFactory requests = RequestFactory.INSTANCE;
                                byte[] channelId = this.primaryChannel.channelId();
                                request = requests.ack(channelId, this.primaryChannel.authToken(), this.pendingAcks);
                            } else {
                                this.readNext = true;
                                byte[] channelId = this.primaryChannel.channelId();
                                byte[] token = this.primaryChannel.authToken();
                                request = RequestFactory.build(BrowserRendezvousHttpAction.READ, channelId, null, new BrowserNativeReadTokenRequest(token, 0));
                            }
                        } else {
                            synchronized (this.lock) {
                                // Rechecked under lock, because cancelIfCurrent or a condition
                                // that turned false may have dropped the envelope since it was
                                // read.
                                if (envelope == null || this.pending != envelope || !((Boolean) ((Function0) envelope.continuation).invoke()).booleanValue()) {
                                    return BrowserRendezvousExchangeStatus.IDLE;
                                }
                                // The next turn prefers READ over another SEND.
                                this.readNext = false;
                                byte[] channelId = this.secondaryChannel.channelId();
                                BrowserReconnectCrypto channel = this.secondaryChannel;
                                if (channel.closed) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                // SEND uses the secondary channel's id and bytes 32 to 64 of its
                                // secret key, plus the envelope's expiry and its type and body
                                // arrays. The closed check throws once releaseResources has closed
                                // the channel.
                                byte[] key = ByteArrays.copyRange(32, 64, channel.secretKey);
                                byte[] tag = (byte[]) envelope.type;
                                byte[] header = (byte[]) envelope.body;
                                request = RequestFactory.send(envelope.index, channelId, key, tag, header);
                            }
                        }
                    } else {
                        byte[] channelId = this.primaryChannel.channelId();
                        byte[] token = this.primaryChannel.authToken();
                        BrowserReconnectCrypto channel = this.primaryChannel;
                        SecureRandom secureRandom = BrowserReconnectCrypto.random;
                        // REGISTER sends the primary auth token together with the SHA-256 digest
                        // of what t6.l_2.y returns for the "write" label and bytes 32 to 64 of the
                        // primary secret key.
                        byte[] label = BrowserNativeSignals.labelBytes("write");
                        if (channel.closed) {
                            throw new IllegalStateException("Check failed.");
                        }
                        byte[] material = t6.l_2.y(label, ByteArrays.copyRange(32, 64, channel.secretKey));
                        byte[] writeTokenHash = MessageDigest.getInstance("SHA-256").digest(material);
                        request = RequestFactory.build(BrowserRendezvousHttpAction.REGISTER, channelId, null, new BrowserNativeTokenHashRequest(token, writeTokenHash, 0));
                    }
                    // The request goes out only while this exchange is current and, for SEND, while
                    // the envelope is still the pending one and still wanted.
                    final BrowserRendezvousHttpAction chosen = action;
                    final Envelope sending = envelope;
                    Function0 guard = () -> isCurrent() && (chosen != BrowserRendezvousHttpAction.SEND || sendingStillWanted(sending));
                    // Blocks for the HTTP round trip. isCurrent is rechecked afterwards, since
                    // close or a lost grant may have happened meanwhile, and such a result records
                    // no failure.
                    RendezvousResult result = (RendezvousResult) this.executor.invoke(request, guard);
                    if (!isCurrent()) {
                        return closedOrDenied();
                    }
                    // A failure sets backoff for this action only; DENIED from the relay maps to
                    // DENIED and anything else to FAILED.
                    if (result instanceof RendezvousFailure) {
                        recordFailure(action, (RendezvousFailure) result);
                        return ((RendezvousFailure) result).reason == BrowserRendezvousHttpFailure.DENIED
                                ? BrowserRendezvousExchangeStatus.DENIED : BrowserRendezvousExchangeStatus.FAILED;
                    }
                    ResponseBody body = ((RendezvousSuccess) result).response;
                    // Success clears this action's failure count and backoff.
                    this.failures.put(action, 0);
                    this.nextAllowed.put(action, Long.MIN_VALUE);
                    int completed = action.ordinal();
                    if (completed != 0) {
                        if (completed != 1) {
                            if (completed != 2) {
                                if (completed != 3) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                // ACK succeeded: the tokens that were sent are wiped and dropped.
                                ArrayList acks = this.pendingAcks;
                                int size = acks.size();
                                int index = 0;
                                while (index < size) {
                                    Object ack = acks.get(index);
                                    index++;
                                    ByteArrays.wipe((byte[]) ack);
                                }
                                this.pendingAcks.clear();
                                return BrowserRendezvousExchangeStatus.ACKNOWLEDGED;
                            }
                            // After any READ, even a successful one, the next READ waits 5000 on
                            // the budget clock; this overrides the reset just above.
                            this.nextAllowed.put(action, this.budget.currentTime() + 5000);
                            for (InboxMessage message : (List<InboxMessage>) body.messages) {
                                if (!isCurrent()) {
                                    return closedOrDenied();
                                }
                                // Each message is unsealed from a copy at the current clock time.
                                // Messages that fail to open, or that message.matches rejects, are
                                // skipped without an ack.
                                byte[] ciphertext = message.ciphertext;
                                byte[] ciphertextCopy = Arrays.copyOf(ciphertext, ciphertext.length);
                                OpenedSignal opened = this.primaryChannel.unseal(((Number) this.clock.invoke()).longValue(), ciphertextCopy);
                                if (opened == null || !message.matches(opened)) {
                                    continue;
                                }
                                // The SHA-256 of the ciphertext goes to tryReconnect along with a
                                // copy of the primary grant's peer bytes, the signal id, its end
                                // frame and the time.
                                byte[] digest = MessageDigest.getInstance("SHA-256").digest(ciphertextCopy);
                                BrowserReconnectPeer peer = this.registry.findPeer(this.ownerKey);
                                if (peer != null) {
                                    BrowserReconnectGrant primaryPayload = peer.parsePrimaryPayload();
                                    if (primaryPayload != null) {
                                        if (!isCurrent()) {
                                            return closedOrDenied();
                                        }
                                        byte[] keyBytes = (byte[]) primaryPayload.peer;
                                        byte[] keyCopy = Arrays.copyOf(keyBytes, keyBytes.length);
                                        BrowserReconnectResult reconnectResult = this.registry.tryReconnect(this.ownerKey, this.ownerEpoch, digest, keyCopy, opened.id, opened.endFrame,
                                                ((Number) this.clock.invoke()).longValue());
                                        if (!isCurrent()) {
                                            return closedOrDenied();
                                        }
                                        // STORED means the signal is new, so it is dispatched with
                                        // isCurrent as its guard. STORED and DUPLICATE both queue
                                        // the message's ack token for the next ACK; any other
                                        // result leaves the message unacked.
                                        BrowserReconnectResult[] accepted = new BrowserReconnectResult[2];
                                        BrowserReconnectResult stored = accepted[0] = BrowserReconnectResult.STORED;
                                        accepted[1] = BrowserReconnectResult.DUPLICATE;
                                        if (List.of(accepted).contains(reconnectResult)) {
                                            if (reconnectResult == stored) {
                                                this.dispatch.invoke(opened, (Function0<Boolean>) this::isCurrent);
                                            }
                                            if (!isCurrent()) {
                                                return closedOrDenied();
                                            }
                                            this.pendingAcks.add(message.ackToken());
                                        }
                                        continue;
                                    }
                                }
                                // A missing peer or primary grant ends the read with CLOSED or
                                // DENIED.
                                return closedOrDenied();
                            }
                            return BrowserRendezvousExchangeStatus.RECEIVED;
                        }
                        // SEND succeeded: the envelope is cleared only if it is still the pending
                        // one.
                        synchronized (this.lock) {
                            if (this.pending == envelope) {
                                clearPending();
                            }
                        }
                        return BrowserRendezvousExchangeStatus.SENT;
                    }
                    // REGISTER succeeded: the server's registeredUntil is stored. A missing value
                    // throws and is recorded as a REGISTER failure.
                    Long until = (Long) body.registeredUntil;
                    if (until == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    this.registeredUntil = until.longValue();
                    return BrowserRendezvousExchangeStatus.REGISTERED;
                } catch (Exception e) {
                    // recorded as a failure of the chosen action below
                }
            }
            // Reached from the selection catch, with action null, or from the request catch, with
            // the chosen action.
            if (action != null) {
                recordFailure(action, null);
            }
            return this.closed.get() ? BrowserRendezvousExchangeStatus.CLOSED : BrowserRendezvousExchangeStatus.FAILED;
        } finally {
            finishOperation();
        }
    }

    /**
     * True only while not closed, while the authorized callback returns true, and while the
     * registry's peer for ownerKey is trusted, has timestamp ownerEpoch and both grants parse.
     * closed is rechecked between the slower calls, and any exception counts as false.
     */
    public final boolean isCurrent() {
        try {
            if (!this.closed.get() && ((Boolean) this.authorized.invoke()).booleanValue() && !this.closed.get()) {
                BrowserReconnectPeer peer = this.registry.findPeer(this.ownerKey);
                if (!this.closed.get() && peer != null && peer.trusted && peer.timestamp == this.ownerEpoch && peer.parsePrimaryPayload() != null && peer.parseSecondaryPayload() != null) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final String toString() {
        // Prints no keys or state.
        return "BrowserRendezvousExchange(<redacted>)";
    }

    /** Whether a SEND of [envelope] is still wanted: it is still the pending one and its condition holds. */
    public final boolean sendingStillWanted(Envelope envelope) {
        synchronized (this.lock) {
            // Taking lock keeps this check in step with clearPending and with the assignment in
            // queueSignal.
            return envelope != null && this.pending == envelope && ((Boolean) ((Function0) envelope.continuation).invoke()).booleanValue();
        }
    }

    /** Drops the queued signal if it is still the one of session [sessionId], so an ended session's signal is not sent. */
    public final void cancelIfCurrent(byte[] sessionId) {
        synchronized (this.lock) {
            Envelope envelope = this.pending;
            // Compared by content, so any array holding the same session id bytes cancels the
            // envelope.
            if (envelope != null && Arrays.equals((byte[]) envelope.payload, sessionId)) {
                clearPending();
            }
        }
    }

    /**
     * Queues signal for a later SEND and returns true. It returns false when closed, busy, not
     * current, when the condition fails or when an envelope is already pending, so at most one
     * envelope is held at a time. A signal that decodeSignal cannot parse throws
     * IllegalArgumentException to the caller.
     */
    public final boolean queueSignal(byte[] signal, Function0 conditionCheck) {
        if (this.closed.get() || !this.busy.compareAndSet(false, true)) {
            return false;
        }
        byte[] signalCopy = Arrays.copyOf(signal, signal.length);
        try {
            if (!isCurrent() || !((Boolean) conditionCheck.invoke()).booleanValue()) {
                return false;
            }
            boolean hasPending;
            synchronized (this.lock) {
                hasPending = this.pending != null;
            }
            if (hasPending) {
                return false;
            }
            // The sealed signal expires 90000 after the clock reading; for example, now 1000 gives
            // expiresAt 91000, and exchange drops the signal once the clock reaches that.
            long now = ((Number) this.clock.invoke()).longValue();
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            long expiresAt = now + 90000;
            // Sealed on the secondary channel with a fresh 16-byte random nonce and the signing
            // seed.
            byte[] seal = this.secondaryChannel.seal(nonce, now, expiresAt, signalCopy, this.signingSeed);
            SignalMessage parseSignal = BrowserNativeSignals.decodeSignal(signalCopy);
            if (parseSignal == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            byte[] sessionId = Arrays.copyOf(parseSignal.sessionId, parseSignal.sessionId.length);
            // On a late rejection, the fresh nonce, the seal and the session id copy are wiped.
            if (!isCurrent()) {
                ByteArrays.wipe(nonce);
                ByteArrays.wipe(seal);
                ByteArrays.wipe(sessionId);
                return false;
            }
            // closed and the condition are rechecked under lock, so no envelope is installed after
            // close or after the condition turned false.
            synchronized (this.lock) {
                if (this.closed.get() || !((Boolean) conditionCheck.invoke()).booleanValue()) {
                    ByteArrays.wipe(nonce);
                    ByteArrays.wipe(seal);
                    ByteArrays.wipe(sessionId);
                    return false;
                }
                this.pending = new Envelope(nonce, seal, expiresAt, sessionId, conditionCheck);
            }
            // Clears SEND backoff and sets readNext, so the next choice between SEND and READ
            // picks SEND.
            this.nextAllowed.put(BrowserRendezvousHttpAction.SEND, Long.MIN_VALUE);
            this.readNext = true;
        } finally {
            // The plain signal copy is wiped on every path, and busy is released through
            // finishOperation.
            ByteArrays.wipe(signalCopy);
            finishOperation();
        }
        return true;
    }
}

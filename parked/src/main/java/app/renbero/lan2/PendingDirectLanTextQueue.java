/*
 * Queues direct texts to peers and keeps trying to deliver them, first over the LAN link and later
 * directly. enqueue validates and stores a message through storePending, then tries sendQueued
 * when the peer is LAN connected and sendDirect otherwise, and schedules a retry. scheduleRetry
 * hands a PendingRetryTask to scheduler, and onRetry decides each next step: LAN resends within
 * lanWindowMs of enqueueing, then direct sends. Retries continue only while findPending still
 * returns the message. sendQueued and resendPendingFor share this object's monitor, and sendQueued
 * marks recentSends, which resendPendingFor consults.
 */
package app.renbero.lan2;

import app.renbero.lan.PendingDirectLanText;
import app.chat.action.ChatWireCodec;
import app.chat.action.StructuredChatText;
import app.renbero.common.ValueSupplier;
import app.renbero.dispatch.DirectReplySender;
import app.renbero.dispatch.DirectTextSender;
import app.renbero.dispatch.DispatchAction;
import app.renbero.dispatch.ExpiringTextSender;
import app.renbero.dispatch.LanSendFunction;
import app.renbero.events.PeerMessageCallback;
import app.renbero.events.PendingRetryTask;
import app.renbero.internal.ResultUtils;
import app.renbero.lan.LanMessageId;
import app.renbero.lan.SeenKeyCache;
import app.renbero.lookup.PeerLookup;
import app.renbero.peer.PeerFunction;
import app.renbero.protocol.HexKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;

public final class PendingDirectLanTextQueue {
    /**
     * enqueue tests peer ids against this lowercase pattern after lowercasing them, so mixed-case
     * input is accepted. Reply ids are tested against the mixed-case pattern below and lowercased
     * only afterwards.
     */
    public static final Q6.k_2 lowerHex16Pattern = new Q6.k_2("[0-9a-f]{16}");
    public static final Q6.k_2 hex16Pattern = new Q6.k_2("[0-9a-fA-F]{16}");
    public final PeerFunction storePending;
    public final PeerMessageCallback onSentViaLan;
    public final PeerMessageCallback onSentDirect;
    public final DispatchAction extraAction;
    public final DispatchAction spareAction;
    public final PeerFunction findPending;
    public final PeerFunction isLanConnected;
    public final PeerLookup isBlocked;
    public final PeerFunction isConversationEnabled;
    public final LanSendFunction sendLanText;
    public final DirectTextSender sendLegacyDirectPlainText;
    public final Function1 supportsStructuredText;
    public final Function1 isExpiryFeatureEnabled;
    public final Function4 sendLanStructured;
    public final Function5 sendDirectReply;
    public final Function6 sendDirectExpiring;
    public final DispatchAction scheduler;
    public final Function0 clock;
    public final Function0 auxSupplier;
    public final Function1 loadPending;
    public final long retryDelayMs;
    // how long after enqueueing a message keeps being retried over LAN before falling back to a direct send
    public final long lanWindowMs;
    /**
     * Holds keys of the form peerHex:lowercase-id. While a key is present, scheduleRetry schedules
     * nothing further for that message.
     */
    public final ConcurrentHashMap.KeySetView scheduledRetries;
    public final AtomicLong generation;
    /**
     * sendQueued marks a key here with the send time. resendPendingFor passes its candidate keys
     * through SeenKeyCache.filterDue against this same cache.
     */
    public final SeenKeyCache recentSends;

    public PendingDirectLanTextQueue(PeerFunction storePending, PeerMessageCallback onSentViaLan,
            PeerMessageCallback onSentDirect, DispatchAction extraAction, DispatchAction spareAction,
            PeerFunction findPending, PeerFunction isLanConnected, PeerLookup isBlocked,
            PeerFunction isConversationEnabled, LanSendFunction sendLanText,
            DirectTextSender sendLegacyDirectPlainText, PeerFunction supportsStructuredText,
            PeerFunction isExpiryFeatureEnabled, LanSendFunction sendLanStructured, DirectReplySender sendDirectReply,
            ExpiringTextSender sendDirectExpiring, DispatchAction scheduler, PeerLookup loadPending) {
        // clock is fixed to CurrentTimeMillisFunction.INSTANCE rather than taken as a parameter,
        // and every age and expiry check in this class reads it.
        CurrentTimeMillisFunction currentTimeMillisFunction = CurrentTimeMillisFunction.INSTANCE;
        ValueSupplier valueSupplier = new ValueSupplier(24);
        this.storePending = storePending;
        this.onSentViaLan = onSentViaLan;
        this.onSentDirect = onSentDirect;
        this.extraAction = extraAction;
        this.spareAction = spareAction;
        this.findPending = findPending;
        this.isLanConnected = isLanConnected;
        this.isBlocked = isBlocked;
        this.isConversationEnabled = isConversationEnabled;
        this.sendLanText = sendLanText;
        this.sendLegacyDirectPlainText = sendLegacyDirectPlainText;
        this.supportsStructuredText = supportsStructuredText;
        this.isExpiryFeatureEnabled = isExpiryFeatureEnabled;
        this.sendLanStructured = sendLanStructured;
        this.sendDirectReply = sendDirectReply;
        this.sendDirectExpiring = sendDirectExpiring;
        this.scheduler = scheduler;
        this.clock = currentTimeMillisFunction;
        this.auxSupplier = valueSupplier;
        this.loadPending = loadPending;
        this.retryDelayMs = 2000L;
        this.lanWindowMs = 8000L;
        this.scheduledRetries = ConcurrentHashMap.newKeySet();
        this.generation = new AtomicLong(0L);
        this.recentSends = new SeenKeyCache(0);
    }

    /**
     * Runs one retry step for a queued message. A blocked or disabled conversation ends retrying
     * silently. The message is looked up again through findPending, and the stored copy, with its
     * original timestamp, drives the rest. If no entry passes the Q6.s_2.j test on
     * logicalMessageIdHex, retrying ends here.
     */
    public final void onRetry(PendingDirectLanText queued) {
        if ((Boolean) isBlocked.invoke(queued.peerHex)) {
            return;
        }
        if (!(Boolean) isConversationEnabled.invoke(queued.peerHex)) {
            return;
        }
        PendingDirectLanText current = null;
        for (Object o : (Iterable) findPending.invoke(queued.peerHex)) {
            if (Q6.s_2.j(((PendingDirectLanText) o).logicalMessageIdHex, queued.logicalMessageIdHex)) {
                current = (PendingDirectLanText) o;
                break;
            }
        }
        if (current == null) {
            return;
        }
        String idHex = current.logicalMessageIdHex;
        // A clock reading earlier than the enqueue time counts as zero elapsed, so the message
        // stays in its LAN phase instead of producing a negative remainder.
        long elapsed = ((Number) clock.invoke()).longValue() - current.timestampMs;
        if (elapsed < 0L) {
            elapsed = 0L;
        }
        long lanWindowMs = this.lanWindowMs;
        long retryDelayMs = this.retryDelayMs;
        // Inside the window the message is resent over LAN and the next retry is capped at the
        // window end. For a message enqueued at 1000, a retry at 7500 has elapsed 6500 and waits
        // min(2000, 1500) = 1500 ms. It lands at 9000, where elapsed 8000 starts the direct phase.
        if (elapsed < lanWindowMs) {
            sendQueued(current);
            scheduleRetry(current, Math.min(retryDelayMs, lanWindowMs - elapsed));
            return;
        }
        Object decoded;
        try {
            decoded = HexKt.hexToBytes(idHex);
        } catch (Throwable e) {
            decoded = ResultUtils.createFailure(e);
        }
        byte[] idBytes = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
        // The direct phase needs the id as exactly 8 bytes. An id that fails to decode or has
        // another length ends retrying without scheduling again.
        if (idBytes == null || idBytes.length != 8) {
            return;
        }
        Object sent;
        try {
            // sendDirect gets its own copy of the id bytes, and any throwable from it counts as a
            // failed send.
            byte[] copy = Arrays.copyOf(idBytes, idBytes.length);
            sent = sendDirect(current, copy);
        } catch (Throwable e) {
            sent = ResultUtils.createFailure(e);
        }
        // A successful direct send is reported through onSentDirect and schedules nothing more; a
        // failed one tries again after the full retryDelayMs.
        if ((Boolean) (sent instanceof Result.Failure ? Boolean.FALSE : sent)) {
            onSentDirect.invoke(current.peerHex, idHex);
            return;
        }
        scheduleRetry(current, retryDelayMs);
    }

    /**
     * Resends over LAN, in one batch, the stored messages for a peer that may go out now. The peer
     * must be LAN connected, not blocked and enabled, and an expiry at or before now drops the
     * message. Holding the monitor keeps this batch from interleaving with other sendQueued calls,
     * whose lock is re-entered here.
     */
    public final synchronized void resendPendingFor(String peerHex) {
        ArrayList list = new ArrayList<>();
        for (Object o : (Iterable) loadPending.invoke(peerHex)) {
            PendingDirectLanText pending = (PendingDirectLanText) o;
            if ((Boolean) isLanConnected.invoke(pending.peerHex) && !(Boolean) isBlocked.invoke(pending.peerHex)
                    && (Boolean) isConversationEnabled.invoke(pending.peerHex)) {
                Long expiresAt = pending.expiresAtMillis;
                if (expiresAt != null && expiresAt <= ((Number) clock.invoke()).longValue()) {
                    continue;
                }
                list.add(pending);
            }
        }
        int capacity = t6.y_2.e(t6.n_2.n(list, 10));
        // Candidates are keyed peerHex:lowercase-id, so ids differing only in case collapse to one
        // entry. A repeated key keeps its first position but takes its last value.
        LinkedHashMap map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object o = list.get(index);
            index++;
            PendingDirectLanText pending = (PendingDirectLanText) o;
            String idLower = pending.logicalMessageIdHex.toLowerCase(Locale.ROOT);
            map.put(pending.peerHex + ":" + idLower, o);
        }
        // Only keys returned by SeenKeyCache.filterDue for the current time are resent.
        for (Object key : SeenKeyCache.filterDue(recentSends, t6.m_2.Z((Iterable) map.keySet()),
                ((Number) clock.invoke()).longValue())) {
            PendingDirectLanText pending = (PendingDirectLanText) t6.y_2.c((String) key, map);
            // The peer's list is loaded again, so a message removed since the first load is
            // skipped rather than resent.
            Iterable current = (Iterable) loadPending.invoke(pending.peerHex);
            if (current instanceof Collection && ((Collection) current).isEmpty()) {
                continue;
            }
            for (Object o : current) {
                if (Q6.s_2.j(((PendingDirectLanText) o).logicalMessageIdHex, pending.logicalMessageIdHex)) {
                    sendQueued(pending);
                    break;
                }
            }
        }
    }

    /**
     * Arranges one future retry through scheduler. The id part of the key is lowercased, so case
     * variants share one slot. The generation value read here travels with the task.
     */
    public final void scheduleRetry(PendingDirectLanText queued, long delayMs) {
        String idLower = queued.logicalMessageIdHex.toLowerCase(Locale.ROOT);
        String key = queued.peerHex + ":" + idLower;
        if (!scheduledRetries.add(key)) {
            return;
        }
        long currentGeneration = generation.get();
        // Delays below 1 ms, including zero or negative ones, are raised to 1 ms.
        Long delay = delayMs < 1L ? 1L : delayMs;
        PendingRetryTask task = new PendingRetryTask(this, key, currentGeneration, queued);
        scheduler.invoke(delay, task);
    }

    /**
     * Sends a queued message outside the LAN link and returns whether the chosen sender reported
     * success. Malformed reply ids and unsendable combinations return false instead of throwing,
     * but exceptions from the senders themselves reach the caller.
     */
    public final boolean sendDirect(PendingDirectLanText queued, byte[] logicalId) {
        String peerHex = queued.peerHex;
        Long expiresAt = queued.expiresAtMillis;
        byte[] replyToId = null;
        String replyToHex = queued.replyToMessageIdHex;
        // A message with an expiry uses only sendDirectExpiring. That happens only while the
        // expiry feature is on for the peer and the expiry still lies ahead, otherwise the final
        // false is returned. A reply id that fails to decode or is not 8 bytes returns false, and
        // with no reply id, null is passed.
        if (expiresAt != null) {
            long expiresAtMs = expiresAt.longValue();
            if ((Boolean) isExpiryFeatureEnabled.invoke(peerHex)
                    && expiresAtMs > ((Number) clock.invoke()).longValue()) {
                if (replyToHex != null) {
                    Object decoded;
                    try {
                        decoded = HexKt.hexToBytes(replyToHex);
                    } catch (Throwable e) {
                        decoded = ResultUtils.createFailure(e);
                    }
                    byte[] replyBytes = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                    if (replyBytes == null) {
                        return false;
                    }
                    if (replyBytes.length == 8) {
                        replyToId = replyBytes;
                    }
                    if (replyToId == null) {
                        return false;
                    }
                }
                Long expires = expiresAtMs;
                return (Boolean) sendDirectExpiring.invoke(peerHex, queued.text, replyToId, queued.replyPreview,
                        expires, logicalId);
            }
        } else {
            // Without an expiry, a message with no reply goes through the plain sender unchanged.
            DirectTextSender sender = sendLegacyDirectPlainText;
            String text = queued.text;
            if (replyToHex == null) {
                return (Boolean) sender.invoke(peerHex, text, logicalId);
            }
            String replyPreview = queued.replyPreview;
            // A reply needs both a preview and an id that decodes to 8 bytes; missing either falls
            // through to the final false.
            if (replyPreview != null) {
                Object decoded;
                try {
                    decoded = HexKt.hexToBytes(replyToHex);
                } catch (Throwable e) {
                    decoded = ResultUtils.createFailure(e);
                }
                byte[] replyBytes = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                if (replyBytes != null) {
                    if (replyBytes.length == 8) {
                        replyToId = replyBytes;
                    }
                    if (replyToId != null) {
                        if ((Boolean) supportsStructuredText.invoke(peerHex)) {
                            return (Boolean) sendDirectReply.invoke(peerHex, queued.text, replyToId, replyPreview,
                                    logicalId);
                        }
                        // peers without structured text get the reply folded into the plain text
                        String legacyText = ChatWireCodec.legacyReplyText(replyPreview, text);
                        if (legacyText == null) {
                            return false;
                        }
                        return (Boolean) sender.invoke(peerHex, legacyText, logicalId);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Validates and stores a new message, makes a first delivery attempt and schedules the first
     * retry. Returns true exactly when the message was stored, whether or not the first attempt
     * succeeded. Any failed check returns false with nothing stored.
     */
    public final boolean enqueue(String peerHex, String text, byte[] logicalId, String replyToMessageIdHex,
            String replyPreview, Long expiresAtMillis) {
        Locale locale = Locale.ROOT;
        String peer = peerHex.toLowerCase(locale);
        byte[] textBytes = Q6.s_2.h(text);
        if (lowerHex16Pattern.b(peer)) {
            int length = textBytes.length;
            // The byte array from Q6.s_2.h(text) must hold 1 to 4096 entries and the id must be 8
            // bytes. The conversation must be unblocked and enabled. A reply needs an id passing
            // hex16Pattern plus a preview for which Q6.l_2.H is false.
            if (1 <= length && length < 4097 && logicalId.length == 8 && !(Boolean) isBlocked.invoke(peer)
                    && (Boolean) isConversationEnabled.invoke(peer)
                    && (replyToMessageIdHex == null || hex16Pattern.b(replyToMessageIdHex) && replyPreview != null
                            && !Q6.l_2.H(replyPreview))) {
                Function0 clock = this.clock;
                // An expiry must lie strictly ahead and the peer must have the expiry feature, so
                // an expiry equal to now is refused.
                if (expiresAtMillis == null || expiresAtMillis > ((Number) clock.invoke()).longValue()
                        && (Boolean) isExpiryFeatureEnabled.invoke(peer)) {
                    byte[] idCopy = Arrays.copyOf(logicalId, logicalId.length);
                    String idHex = HexKt.toHex(idCopy);
                    long now = ((Number) clock.invoke()).longValue();
                    String replyLower;
                    if (replyToMessageIdHex != null) {
                        replyLower = replyToMessageIdHex.toLowerCase(locale);
                    } else {
                        replyLower = null;
                    }
                    PendingDirectLanText queued = new PendingDirectLanText(peer, idHex, now, text, replyLower,
                            replyPreview, expiresAtMillis);
                    Object stored;
                    try {
                        // A throwing or false storePending rejects the message, so nothing is sent
                        // for a message that was not stored.
                        stored = (Boolean) storePending.invoke(queued);
                    } catch (Throwable e) {
                        stored = ResultUtils.createFailure(e);
                    }
                    if ((Boolean) (stored instanceof Result.Failure ? Boolean.FALSE : stored)) {
                        boolean lanConnected = (Boolean) isLanConnected.invoke(peer);
                        long retryDelayMs = this.retryDelayMs;
                        // Without a LAN link the first try is a direct send. The retry is
                        // scheduled even after a success, so later sends depend on findPending
                        // still returning the message.
                        if (!lanConnected) {
                            Object sent;
                            try {
                                sent = sendDirect(queued, idCopy);
                            } catch (Throwable e) {
                                sent = ResultUtils.createFailure(e);
                            }
                            if ((Boolean) (sent instanceof Result.Failure ? Boolean.FALSE : sent)) {
                                onSentDirect.invoke(peer, queued.logicalMessageIdHex);
                            }
                            scheduleRetry(queued, retryDelayMs);
                            return true;
                        }
                        // With a LAN link the first try goes through sendQueued, which reports its
                        // own success, and the retry is scheduled either way.
                        sendQueued(queued);
                        scheduleRetry(queued, retryDelayMs);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends one message over the LAN link if the peer is connected, unblocked and enabled. A
     * message with an expiry goes out only while the expiry lies ahead and the peer supports both
     * the expiry feature and structured text. Success calls onSentViaLan; every failure, thrown or
     * returned, is silent.
     */
    public final synchronized void sendQueued(PendingDirectLanText queued) {
        if ((Boolean) isLanConnected.invoke(queued.peerHex) && !(Boolean) isBlocked.invoke(queued.peerHex)
                && (Boolean) isConversationEnabled.invoke(queued.peerHex)) {
            Long expiresAt = queued.expiresAtMillis;
            if (expiresAt == null || expiresAt > ((Number) clock.invoke()).longValue()
                    && (Boolean) isExpiryFeatureEnabled.invoke(queued.peerHex)
                    && (Boolean) supportsStructuredText.invoke(queued.peerHex)) {
                Object decoded;
                try {
                    decoded = HexKt.hexToBytes(queued.logicalMessageIdHex);
                } catch (Throwable e) {
                    decoded = ResultUtils.createFailure(e);
                }
                byte[] replyToId = null;
                byte[] idBytes = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                if (idBytes == null) {
                    return;
                }
                if (idBytes.length != 8) {
                    return;
                }
                String idLower = queued.logicalMessageIdHex.toLowerCase(Locale.ROOT);
                String key = queued.peerHex + ":" + idLower;
                // The key is marked before the send, so a failed attempt also counts as recent for
                // resendPendingFor.
                recentSends.markSeen(((Number) clock.invoke()).longValue(), key);
                Object sent;
                try {
                    String replyToHex = queued.replyToMessageIdHex;
                    if (replyToHex != null) {
                        replyToId = HexKt.hexToBytes(replyToHex);
                    }
                    boolean ok;
                    // Plain LAN text is used when there is neither a reply nor an expiry, or when
                    // the peer lacks structured text. A message with an expiry cannot reach this
                    // branch, because the check above already required structured support.
                    if (replyToId == null && queued.expiresAtMillis == null
                            || !(Boolean) supportsStructuredText.invoke(queued.peerHex)) {
                        String text;
                        if (replyToId == null) {
                            text = queued.text;
                            ok = (Boolean) sendLanText.invoke(queued.peerHex, LanMessageId.of(idBytes),
                                    queued.timestampMs, text);
                        } else {
                            String replyPreview = queued.replyPreview;
                            if (replyPreview == null) {
                                // A reply without a preview throws here, and the catch below turns
                                // that into a silent failed send.
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            text = ChatWireCodec.legacyReplyText(replyPreview, queued.text);
                            if (text == null) {
                                ok = false;
                            } else {
                                ok = (Boolean) sendLanText.invoke(queued.peerHex, LanMessageId.of(idBytes),
                                        queued.timestampMs, text);
                            }
                        }
                    } else {
                        byte[] payload = ChatWireCodec.encode(
                                new StructuredChatText(queued.text, replyToId, queued.expiresAtMillis, 20));
                        ok = (Boolean) sendLanStructured.invoke(queued.peerHex, LanMessageId.of(idBytes),
                                queued.timestampMs, payload);
                    }
                    sent = ok;
                } catch (Throwable e) {
                    sent = ResultUtils.createFailure(e);
                }
                if ((Boolean) (sent instanceof Result.Failure ? Boolean.FALSE : sent)) {
                    this.onSentViaLan.invoke(queued.peerHex, queued.logicalMessageIdHex);
                }
            }
        }
    }
}

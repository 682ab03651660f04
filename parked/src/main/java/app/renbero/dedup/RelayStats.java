/*
 * Holds forty independent volatile long counters for relay, signature, courier, fragment and L2CAP
 * activity, exposed as public fields with no update methods in this class. reset zeroes every
 * field one at a time, and snapshot copies the current values into a map keyed by each field's own
 * name. A new counter therefore needs a field, a line in reset and a pair in snapshot. Neither
 * method locks, so a snapshot taken during a reset or during updates can mix old and new values
 * across counters.
 */
package app.renbero.dedup;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Transient diagnostic counters. They are not persisted; reset() zeroes them and
 * snapshot() exports them by name.
 */
public final class RelayStats {
    /**
     * volatile makes each single read or write visible to other threads, but it does not make a
     * read-modify-write such as ++ atomic.
     */
    public volatile long publicSent;
    public volatile long publicReceived;
    public volatile long privateSent;
    public volatile long privateReceived;
    public volatile long privateChatReceived;
    public volatile long deliveryAcksReceived;
    public volatile long outboxEnqueued;
    public volatile long outboxFlushed;
    public volatile long outboxFailed;
    public volatile long syncRequests;
    public volatile long syncReplies;
    public volatile long ingressDropped;
    public volatile long relayDropped;
    /**
     * Outcomes of signature checks, counted separately for announcements and for messages; only
     * messages have a deferred count.
     */
    public volatile long announceSigOk;
    public volatile long announceSigRejected;
    public volatile long announceUnsigned;
    public volatile long messageSigOk;
    public volatile long messageSigDeferred;
    public volatile long messageSigRejected;
    public volatile long messageUnsigned;
    public volatile long courierSprayed;
    public volatile long courierCarried;
    public volatile long courierDelivered;
    public volatile long fragmentStatusSent;
    public volatile long fragmentStatusReceived;
    public volatile long fragmentRepairWiresSent;
    public volatile long fragmentFaultDrops;
    public volatile long fragmentsReceived;
    public volatile long duplicatesDropped;
    public volatile long fragmentRepeatsAccepted;
    /**
     * The ten L2CAP counters run to the end of the field list and are also the last ten entries in
     * both reset and snapshot.
     */
    public volatile long l2capListenersReady;
    public volatile long l2capSessionsReady;
    public volatile long l2capFramesSent;
    public volatile long l2capFramesReceived;
    public volatile long l2capFallbacks;
    public volatile long l2capFileChunkFallbacks;
    public volatile long l2capFileChunkBackpressure;
    public volatile long l2capSessionRegistryMatches;
    public volatile long l2capSessionsBound;
    public volatile long l2capSessionBindingRejected;

    /**
     * Each assignment is a separate volatile write, so another thread can observe some counters
     * already zeroed and others not yet; a counter left out of this list keeps its value across
     * reset.
     */
    public void reset() {
        // Zeroing touches no other state; each counter simply starts again from 0 with its next
        // update.
        this.publicSent = 0L;
        this.publicReceived = 0L;
        this.privateSent = 0L;
        this.privateReceived = 0L;
        this.privateChatReceived = 0L;
        this.deliveryAcksReceived = 0L;
        this.outboxEnqueued = 0L;
        this.outboxFlushed = 0L;
        this.outboxFailed = 0L;
        this.syncRequests = 0L;
        this.syncReplies = 0L;
        this.ingressDropped = 0L;
        this.relayDropped = 0L;
        this.announceSigOk = 0L;
        this.announceSigRejected = 0L;
        this.announceUnsigned = 0L;
        this.messageSigOk = 0L;
        this.messageSigDeferred = 0L;
        this.messageSigRejected = 0L;
        this.messageUnsigned = 0L;
        this.courierSprayed = 0L;
        this.courierCarried = 0L;
        this.courierDelivered = 0L;
        this.fragmentStatusSent = 0L;
        this.fragmentStatusReceived = 0L;
        this.fragmentRepairWiresSent = 0L;
        this.fragmentFaultDrops = 0L;
        this.fragmentsReceived = 0L;
        this.duplicatesDropped = 0L;
        this.fragmentRepeatsAccepted = 0L;
        this.l2capListenersReady = 0L;
        this.l2capSessionsReady = 0L;
        this.l2capFramesSent = 0L;
        this.l2capFramesReceived = 0L;
        this.l2capFallbacks = 0L;
        this.l2capFileChunkFallbacks = 0L;
        this.l2capFileChunkBackpressure = 0L;
        this.l2capSessionRegistryMatches = 0L;
        this.l2capSessionsBound = 0L;
        // Nothing ties this list to the fields automatically, so it has to be kept in step with
        // the field list and with snapshot by hand.
        this.l2capSessionBindingRejected = 0L;
    }

    @NotNull
    public Map<String, Long> snapshot() {
        // Kotlin's mapOf over pairs keeps the listed order and, if two pairs shared a key, keeps
        // only the later value, so each name must be unique. Each value is boxed as it is read, so
        // later counter changes do not show up in a map already returned.
        return MapsKt.mapOf(
            TuplesKt.to("publicSent", this.publicSent),
            TuplesKt.to("publicReceived", this.publicReceived),
            TuplesKt.to("privateSent", this.privateSent),
            TuplesKt.to("privateReceived", this.privateReceived),
            TuplesKt.to("privateChatReceived", this.privateChatReceived),
            TuplesKt.to("deliveryAcksReceived", this.deliveryAcksReceived),
            TuplesKt.to("outboxEnqueued", this.outboxEnqueued),
            TuplesKt.to("outboxFlushed", this.outboxFlushed),
            TuplesKt.to("outboxFailed", this.outboxFailed),
            TuplesKt.to("syncRequests", this.syncRequests),
            TuplesKt.to("syncReplies", this.syncReplies),
            TuplesKt.to("ingressDropped", this.ingressDropped),
            TuplesKt.to("relayDropped", this.relayDropped),
            TuplesKt.to("announceSigOk", this.announceSigOk),
            TuplesKt.to("announceSigRejected", this.announceSigRejected),
            TuplesKt.to("announceUnsigned", this.announceUnsigned),
            TuplesKt.to("messageSigOk", this.messageSigOk),
            TuplesKt.to("messageSigDeferred", this.messageSigDeferred),
            TuplesKt.to("messageSigRejected", this.messageSigRejected),
            TuplesKt.to("messageUnsigned", this.messageUnsigned),
            TuplesKt.to("courierSprayed", this.courierSprayed),
            TuplesKt.to("courierCarried", this.courierCarried),
            TuplesKt.to("courierDelivered", this.courierDelivered),
            TuplesKt.to("fragmentStatusSent", this.fragmentStatusSent),
            TuplesKt.to("fragmentStatusReceived", this.fragmentStatusReceived),
            TuplesKt.to("fragmentRepairWiresSent", this.fragmentRepairWiresSent),
            TuplesKt.to("fragmentFaultDrops", this.fragmentFaultDrops),
            TuplesKt.to("fragmentsReceived", this.fragmentsReceived),
            TuplesKt.to("duplicatesDropped", this.duplicatesDropped),
            TuplesKt.to("fragmentRepeatsAccepted", this.fragmentRepeatsAccepted),
            TuplesKt.to("l2capListenersReady", this.l2capListenersReady),
            TuplesKt.to("l2capSessionsReady", this.l2capSessionsReady),
            TuplesKt.to("l2capFramesSent", this.l2capFramesSent),
            TuplesKt.to("l2capFramesReceived", this.l2capFramesReceived),
            TuplesKt.to("l2capFallbacks", this.l2capFallbacks),
            TuplesKt.to("l2capFileChunkFallbacks", this.l2capFileChunkFallbacks),
            TuplesKt.to("l2capFileChunkBackpressure", this.l2capFileChunkBackpressure),
            TuplesKt.to("l2capSessionRegistryMatches", this.l2capSessionRegistryMatches),
            TuplesKt.to("l2capSessionsBound", this.l2capSessionsBound),
            TuplesKt.to("l2capSessionBindingRejected", this.l2capSessionBindingRejected)
        );
    }
}

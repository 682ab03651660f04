/*
 * Holds whole packets (lists of frames) waiting to go out on one BLE link, hands them out one
 * frame at a time, and keeps delivery and drop counters. enqueue copies the frames into a
 * PacketEntry, makes room under a 1024-frame cap by dropping lower-class packets, and registers
 * the packet's bytes with a CapacityIndex; packetsById holds the same waiting packets as the
 * index. beginSend promotes the best waiting packet to currentPacket and returns a copy of its
 * head frame, and completeSend must follow before another frame is handed out. promoteNext,
 * evictCandidates, requeueCurrent, dropAfterFailures and the count helpers are not synchronized
 * and are called here only from within the synchronized methods.
 */
package app.ble;

import app.renbero.delivery2.SortComparator;
import app.renbero.core.RankedComparator;
import app.renbero.shared.core.QueueClass;

import capacity.CapacityAccepted;
import capacity.CapacityEntry;
import capacity.CapacityIndex;
import capacity.CapacityResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

/**
 * Send queue of framed BLE packets for one link, ordered by queue class.
 */
public final class BleFrameQueue {
    /**
     * One CapacityEntry per waiting packet; the current packet is not in it. promoteNext removes
     * entries by hand and reset clears its fields directly, so entries, keys and totalBytes must
     * be kept in step.
     */
    public final CapacityIndex capacityIndex;

    /**
     * Waiting packets keyed by id, matching the index entries; a packet leaves this map when it
     * becomes currentPacket and returns only through requeueCurrent.
     */
    public final LinkedHashMap<String, PacketEntry> packetsById;

    /**
     * Both counters only grow and are kept by reset, so ids and sequences are never reused on a
     * link.
     */
    public long nextPacketId;

    /**
     * Breaks ties between packets of equal priority in promoteNext: the lower sequence goes first.
     */
    public long nextSequence;

    /**
     * The packet whose head frame is being sent; it is in neither packetsById nor capacityIndex
     * while here.
     */
    public PacketEntry currentPacket;

    /**
     * Set by beginSend and cleared by completeSend; while set, beginSend returns null, so at most
     * one frame is outstanding.
     */
    public boolean sendInFlight;

    public long framesAccepted;

    public long bytesAccepted;

    public long framesDelivered;

    public long bytesDelivered;

    public long bytesEvicted;

    public long framesEvicted;

    public long rejectedCount;

    public long droppedFrames;

    public long droppedBytes;

    public BleFrameQueue() {
        this.capacityIndex = new CapacityIndex(0);
        this.packetsById = new LinkedHashMap<String, PacketEntry>();
    }

    /**
     * Returns false without counting a rejection for an empty list or any empty frame. Example:
     * with 1000 frames queued and 40 arriving, needed is 16; evictCandidates must offer
     * lower-class packets holding at least 16 frames, otherwise the call counts a rejection and
     * removes nothing.
     */
    public synchronized boolean enqueue(List<byte[]> frames, QueueClass queueClass) {
        if (frames.isEmpty()) return false;
        for (byte[] frame : frames) {
            if (frame.length == 0) return false;
        }
        if (frames.size() > 1024) {
            this.rejectedCount++;
            return false;
        }
        // The count includes the current packet's remaining frames, though it can never be
        // evicted.
        int needed = queuedFrameCount() + frames.size() - 1024;
        List<PacketEntry> toEvict = (needed > 0)
                ? evictCandidates(queueClass, needed)
                : CollectionsKt.emptyList();
        if (needed > 0) {
            int freed = 0;
            for (PacketEntry t : toEvict) {
                freed += t.frames.size();
            }
            if (freed < needed) {
                this.rejectedCount++;
                return false;
            }
        }
        // Evicted packets are discarded for good and counted as dropped before the new packet is
        // admitted.
        for (PacketEntry entry : toEvict) {
            this.capacityIndex.remove(entry.id);
            this.packetsById.remove(entry.id);
            this.droppedFrames += entry.frames.size();
            long b = 0;
            for (byte[] frame : entry.frames) b += frame.length;
            this.droppedBytes += b;
        }
        String id = "ble-" + this.nextPacketId++;
        long sequence = this.nextSequence++;
        // Each frame is copied, so later changes to the caller's arrays do not alter queued data.
        List<byte[]> persisted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(frames, 10));
        for (byte[] bytes : frames) {
            byte[] copy = Arrays.copyOf(bytes, bytes.length);
            persisted.add(copy);
        }
        ArrayDeque<byte[]> frameQueue = new ArrayDeque<>(persisted);
        PacketEntry packet = new PacketEntry(id, queueClass, frameQueue, sequence);
        int total = 0;
        for (byte[] bytes : frames) total += bytes.length;
        // The index is charged the packet's total byte size; any result other than
        // CapacityAccepted counts as a rejection.
        CapacityResult capacity = this.capacityIndex.admit(new CapacityEntry(id, queueClass, total, sequence));
        if (!(capacity instanceof CapacityAccepted)) {
            this.rejectedCount++;
            return false;
        }
        List<CapacityEntry> evicted = ((CapacityAccepted) capacity).evicted;
        // Eviction is done above by frame count, so an index that evicts on its own throws instead
        // of letting the map and index diverge.
        if (evicted.isEmpty()) {
            this.packetsById.put(id, packet);
            this.framesAccepted += frames.size();
            long b = 0;
            for (byte[] frame : frames) b += frame.length;
            this.bytesAccepted += b;
            return true;
        } else {
            throw new IllegalStateException("BLE adapter owns frame-capacity eviction");
        }
    }

    /**
     * Returns null when a frame is already out, nothing is waiting, or the current packet has no
     * frames. The frame stays at the head until completeSend(true), and the caller gets a copy, so
     * changing it cannot alter the queued frame.
     */
    public synchronized byte[] beginSend() {
        if (this.sendInFlight) return null;
        promoteNext();
        PacketEntry packet = this.currentPacket;
        if (packet == null) return null;
        byte[] source = packet.frames.firstOrNull();
        if (source == null) return null;
        byte[] copy = Arrays.copyOf(source, source.length);
        this.sendInFlight = true;
        return copy;
    }

    /**
     * Ignored unless a frame is outstanding. Success pops the head frame and resets the failure
     * count; failure leaves it at the head for a retry, and the third failure in a row drops the
     * whole packet. Either way a partly sent packet may yield to a more urgent one through
     * requeueCurrent.
     */
    public synchronized void completeSend(boolean success) {
        PacketEntry packet = this.currentPacket;
        if (packet == null) return;
        if (!this.sendInFlight || packet.frames.isEmpty()) return;
        this.sendInFlight = false;
        if (success) {
            byte[] removed = packet.frames.removeFirst();
            packet.currentFrameFailures = 0;
            this.framesDelivered++;
            this.bytesDelivered += removed.length;
            if (packet.frames.isEmpty()) {
                this.currentPacket = null;
            } else {
                requeueCurrent();
            }
        } else if (!dropAfterFailures(false)) {
            requeueCurrent();
        }
    }

    /**
     * Empties the waiting packets, the current packet and the in-flight flag; all counters and the
     * id and sequence generators are kept.
     */
    public synchronized void reset() {
        CapacityIndex index = this.capacityIndex;
        ((ArrayList) index.entries).clear();
        ((LinkedHashSet) index.keys).clear();
        index.totalBytes = 0L;
        this.packetsById.clear();
        this.currentPacket = null;
        this.sendInFlight = false;
    }

    /**
     * The queued figures include the frames still left in the current packet.
     */
    public synchronized SendQueueStats stats() {
        return new SendQueueStats(
                this.framesAccepted,
                this.bytesAccepted,
                this.framesDelivered,
                this.bytesDelivered,
                this.bytesEvicted,
                this.framesEvicted,
                this.rejectedCount,
                this.droppedFrames,
                this.droppedBytes,
                queuedFrameCount(),
                queuedByteCount(),
                this.sendInFlight);
    }

    /**
     * Does nothing while a current packet exists. Example: entries with (priority 1, seq 7), (0,
     * 9), (0, 4) give (0, 4). The entry is removed from entries, keys and totalBytes together so
     * the index stays consistent.
     */
    public void promoteNext() {
        if (this.currentPacket != null) return;
        CapacityIndex index = this.capacityIndex;
        ArrayList entries = (ArrayList) index.entries;
        CapacityEntry need;
        if (entries.isEmpty()) {
            need = null;
        } else {
            // Take the entry with the lowest class priority, oldest sequence first on ties.
            int size = entries.size();
            int best = 0;
            for (int candidateIndex = 1; candidateIndex < size; candidateIndex++) {
                CapacityEntry candidate = (CapacityEntry) entries.get(candidateIndex);
                CapacityEntry chosen = (CapacityEntry) entries.get(best);
                int candidatePriority = candidate.queueClass.priority;
                int chosenPriority = chosen.queueClass.priority;
                if (candidatePriority < chosenPriority
                        || candidatePriority == chosenPriority && candidate.sequence < chosen.sequence) {
                    best = candidateIndex;
                }
            }
            need = (CapacityEntry) entries.remove(best);
            ((LinkedHashSet) index.keys).remove(need.key);
            index.totalBytes -= need.bytes;
        }
        if (need == null) return;
        // Moving the packet out of the map means it is no longer offered for eviction.
        PacketEntry packet = this.packetsById.remove(need.key);
        this.currentPacket = packet;
    }

    /**
     * Adds packets in RankedComparator order until the freed frame count reaches needed; the list
     * can hold fewer frames than needed, which enqueue checks. The current packet is never offered
     * because it is not in packetsById.
     */
    public ArrayList<PacketEntry> evictCandidates(QueueClass queueClass, int needed) {
        ArrayList<PacketEntry> selected = new ArrayList<>();
        // Only packets of a lower class than the incoming one may be evicted.
        ArrayList<PacketEntry> lowerClass = new ArrayList<>();
        for (PacketEntry pkt : packetsById.values()) {
            if (pkt.queueClass.ordinal() > queueClass.ordinal()) {
                lowerClass.add(pkt);
            }
        }
        SortComparator order = new SortComparator(3);
        int freed = 0;
        for (PacketEntry t : (List<PacketEntry>) CollectionsKt.sortedWith(lowerClass, new RankedComparator(order, 8))) {
            selected.add(t);
            freed += t.frames.size();
            if (freed >= needed) break;
        }
        return selected;
    }

    /**
     * Yields only when some waiting packet has a smaller class ordinal. The packet is re-admitted
     * with its remaining bytes and its original sequence, so it keeps its place among packets of
     * its class; a rejection or eviction by the index throws.
     */
    public void requeueCurrent() {
        PacketEntry current = this.currentPacket;
        if (current == null || current.frames.isEmpty()) return;
        boolean hasActiveUrgent = false;
        for (PacketEntry pkt : packetsById.values()) {
            if (pkt.queueClass.ordinal() < current.queueClass.ordinal()) {
                hasActiveUrgent = true;
                break;
            }
        }
        if (!hasActiveUrgent) return;
        // Put the partly sent packet back so the more urgent one is sent first.
        long fb = 0;
        for (byte[] fr : current.frames) fb += fr.length;
        CapacityResult result = this.capacityIndex.admit(
                new CapacityEntry(current.id, current.queueClass, fb, current.sequence));
        if (!(result instanceof CapacityAccepted) || !((CapacityAccepted) result).evicted.isEmpty()) {
            throw new IllegalStateException("Failed to yield an active BLE packet");
        }
        packetsById.put(current.id, current);
        currentPacket = null;
    }

    /**
     * Counts one more failure on the current packet and, on the third in a row, clears
     * currentPacket and returns true. completeSend passes false because it has already cleared the
     * in-flight flag.
     */
    public boolean dropAfterFailures(boolean clearInFlight) {
        if (clearInFlight) sendInFlight = false;
        PacketEntry current = this.currentPacket;
        if (current == null) return false;
        if (++current.currentFrameFailures < 3) return false;
        long frameCount = bytesEvicted;
        bytesEvicted = frameCount + current.frames.size();
        long frameSum = framesEvicted;
        long fs = 0;
        for (byte[] fr : current.frames) fs += fr.length;
        framesEvicted = frameSum + fs;
        currentPacket = null;
        return true;
    }

    /**
     * The current packet's remaining frames are added to those of all waiting packets.
     */
    public int queuedFrameCount() {
        int activeCount = currentPacket == null ? 0 : currentPacket.frames.size();
        int queued = 0;
        for (PacketEntry pkt : packetsById.values()) queued += pkt.frames.size();
        return activeCount + queued;
    }

    /**
     * Sums frame lengths the same way as queuedFrameCount, current packet included.
     */
    public long queuedByteCount() {
        long activeBytes = 0;
        PacketEntry active = this.currentPacket;
        if (active != null) {
            for (byte[] b : active.frames) activeBytes += b.length;
        }
        long totalQueued = 0;
        for (PacketEntry pkt : packetsById.values()) {
            long pktBytes = 0;
            for (byte[] b : pkt.frames) pktBytes += b.length;
            totalQueued += pktBytes;
        }
        return activeBytes + totalQueued;
    }
}

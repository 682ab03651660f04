/*
 * One packet waiting in or being sent by BleFrameQueue: its id, class, a deque of frames consumed
 * from the front as sends succeed, an ordering sequence and a count of consecutive failures on the
 * head frame.
 */
package app.ble;

import app.renbero.shared.core.QueueClass;

import java.util.Objects;

import kotlin.collections.ArrayDeque;

public final class PacketEntry {
    public final String id;

    public final QueueClass queueClass;

    /**
     * Mutable: BleFrameQueue removes the head frame on each successful send, and the packet is
     * finished when the deque is empty.
     */
    public final ArrayDeque<byte[]> frames;

    public final long sequence;

    /**
     * Reset to 0 after each successful frame; the third consecutive failure drops the packet.
     */
    public int currentFrameFailures;

    public PacketEntry(String id, QueueClass queueClass, ArrayDeque<byte[]> frames, long sequence) {
        this.id = id;
        this.queueClass = queueClass;
        this.frames = frames;
        this.sequence = sequence;
        this.currentFrameFailures = 0;
    }

    /**
     * Frames are compared as a list whose byte arrays match only by reference, so copies with
     * equal bytes differ; because frames and the failure count change while sending, equality and
     * hash change too.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PacketEntry)) return false;
        PacketEntry that = (PacketEntry) other;
        if (!Objects.equals(this.id, that.id)) return false;
        if (this.queueClass != that.queueClass) return false;
        if (!Objects.equals(this.frames, that.frames)) return false;
        if (this.sequence != that.sequence) return false;
        return this.currentFrameFailures == that.currentFrameFailures;
    }

    @Override
    public int hashCode() {
        int result = this.id.hashCode();
        result = 31 * result + this.queueClass.hashCode();
        result = 31 * result + this.frames.hashCode();
        result = 31 * result + Long.hashCode(this.sequence);
        result = 31 * result + Integer.hashCode(this.currentFrameFailures);
        return result;
    }

    @Override
    public String toString() {
        return "PacketEntry(id=" + this.id
                + ", queueClass=" + this.queueClass
                + ", frames=" + this.frames
                + ", sequence=" + this.sequence
                + ", currentFrameFailures=" + this.currentFrameFailures
                + ")";
    }
}

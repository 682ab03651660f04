/*
 * The constructor decides which of three forms this takes. One is a bounded queue of OutboundWork
 * with an id set and a running byte total. One is a SessionState wrapper that forwards to an inner
 * state and falls back to a stored timestamp. The last is a pair of AxisTracker objects. The
 * fields items and keys are cast to whatever each method expects, so enqueue and removeById need
 * the queue form and getTags needs the wrapper form. In the queue form every listed id is also in
 * the set, and queuedBytes is the sum of the listed items' encodedBytes.
 */
package app.transport.session;

import camera.BrowserSession;
import camera.SessionState;
import camera.SessionStatus;
import camera.SessionTags;
import camera.SignedRecordV2;

import runtime.Intrinsics;

import tracking.AxisTracker;
import tracking.TrackingStrategy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class OutboundQueue implements SessionState {
    // Depending on the constructor: the queued work and its ids, a wrapped state and its tags, or two trackers.
    public final Object items;
    public final Object keys;
    /**
     * In the queue form this is the byte total of queued work. In the wrapper form it is the
     * fallback timestamp, where -1 means none.
     */
    public long queuedBytes;

    /**
     * Wrapper form. app may be null; the getters below then return their UNKNOWN values and
     * getTimestamp falls back to the stored timestamp.
     */
    public OutboundQueue(SessionState app, SessionTags args, long timestamp) {
        this.items = app;
        this.keys = args;
        this.queuedBytes = timestamp;
    }

    @Override
    public final SessionTags getTags() {
        return (SessionTags) this.keys;
    }

    /**
     * Adding the id to the set first also serves as the duplicate test: an id already queued
     * returns DuplicateResult.INSTANCE and changes nothing.
     */
    public final QueueResult enqueue(OutboundWork work) {
        LinkedHashSet linkedHashSet = (LinkedHashSet) this.keys;
        String id = work.id;
        if (!linkedHashSet.add(id)) {
            return DuplicateResult.INSTANCE;
        }
        long bytes = work.encodedBytes;
        DeliveryLedger deliveryLedger = DeliveryLedger.INSTANCE;
        if (bytes > Long.MAX_VALUE) {
            linkedHashSet.remove(id);
            return deliveryLedger;
        }
        // While the list is full at 1024 entries, each pass evicts one entry and tries again. The
        // new work is added as soon as the size drops below 1024.
        ArrayList evictedIds = new ArrayList();
        while (true) {
            ArrayList arrayList = (ArrayList) this.items;
            if (arrayList.size() < 1024 && this.queuedBytes + bytes <= Long.MAX_VALUE) {
                arrayList.add(work);
                this.queuedBytes += bytes;
                return new EnqueuedResult(evictedIds);
            }
            // Pick the entry with the highest rank above the new work's; on equal rank the oldest one.
            int size = arrayList.size();
            int i = -1;
            for (int i2 = 0; i2 < size; i2++) {
                OutboundWork outboundWork = (OutboundWork) arrayList.get(i2);
                // An entry whose rank is not above the new work's rank is never evicted for it.
                if (outboundWork.queueClass.rank <= work.queueClass.rank) {
                    continue;
                } else if (i < 0 || outboundWork.queueClass.rank > ((OutboundWork) arrayList.get(i)).queueClass.rank) {
                    i = i2;
                } else if (outboundWork.queueClass.rank == ((OutboundWork) arrayList.get(i)).queueClass.rank) {
                    // Example: with queued ranks 1, 3 and 3 and a new rank of 2, both rank-3
                    // entries qualify, and the one with the lower sequence is chosen.
                    if (outboundWork.sequence >= ((OutboundWork) arrayList.get(i)).sequence) {
                        continue;
                    }
                    i = i2;
                }
            }
            // No entry outranks the new work, so the work is refused. Its id is taken back out of
            // the set and DeliveryLedger.INSTANCE is returned.
            if (i < 0) {
                break;
            }
            // Removing the chosen entry keeps the invariant: its id leaves the set, its bytes
            // leave the total, and its id is reported in the result.
            OutboundWork outboundWork = (OutboundWork) arrayList.remove(i);
            linkedHashSet.remove(outboundWork.id);
            this.queuedBytes -= outboundWork.encodedBytes;
            evictedIds.add(outboundWork.id);
        }
        linkedHashSet.remove(id);
        return deliveryLedger;
    }

    /**
     * Prefers the inner state's timestamp. Otherwise it returns the stored value, unless that is
     * -1, in which case it throws IllegalStateException.
     */
    @Override
    public final long getTimestamp() {
        SessionState sessionState = (SessionState) this.items;
        if (sessionState != null) {
            return sessionState.getTimestamp();
        }
        long timestamp = this.queuedBytes;
        if (timestamp != -1) {
            return timestamp;
        }
        throw new IllegalStateException("No timestamp is available.");
    }

    /**
     * Removes only the first entry with a matching id and updates the set and the byte total; an
     * unknown id leaves everything unchanged. The list is changed with remove(i) while its
     * iterator is open, so the method must return right after; going on with the loop would raise
     * a concurrent modification.
     */
    public final void removeById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        ArrayList arrayList = (ArrayList) this.items;
        Iterator it = arrayList.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (Intrinsics.areEqual(((OutboundWork) it.next()).id, id)) {
                OutboundWork outboundWork = (OutboundWork) arrayList.remove(i);
                ((LinkedHashSet) this.keys).remove(outboundWork.id);
                this.queuedBytes -= outboundWork.encodedBytes;
                return;
            }
            i++;
        }
    }

    /**
     * Like getBrowserSession and getSignedRecord, this forwards to the inner state and returns the
     * UNKNOWN constant when there is none.
     */
    @Override
    public final SessionStatus getStatus() {
        SessionState sessionState = (SessionState) this.items;
        if (sessionState != null) {
            return sessionState.getStatus();
        }
        return SessionStatus.UNKNOWN;
    }

    @Override
    public final BrowserSession getBrowserSession() {
        SessionState sessionState = (SessionState) this.items;
        if (sessionState != null) {
            return sessionState.getBrowserSession();
        }
        return BrowserSession.UNKNOWN;
    }

    @Override
    public final SignedRecordV2 getSignedRecord() {
        SessionState sessionState = (SessionState) this.items;
        if (sessionState != null) {
            return sessionState.getSignedRecord();
        }
        return SignedRecordV2.UNKNOWN;
    }

    /**
     * An argument of 2 builds the tracker form. Any other value builds an empty queue with
     * queuedBytes at 0. Neither form sets a wrapped state or a timestamp.
     */
    public OutboundQueue(int i) {
        switch (i) {
            case 2: {
                TrackingStrategy strategy = TrackingStrategy.Lsq2;
                this.items = new AxisTracker();
                this.keys = new AxisTracker();
                return;
            }
            default:
                ArrayList arrayList = new ArrayList();
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                this.items = arrayList;
                this.keys = linkedHashSet;
                return;
        }
    }
}

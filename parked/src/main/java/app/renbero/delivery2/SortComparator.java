/*
 * Comparator whose behaviour is fixed at construction by an integer kind, casting both arguments
 * to the type that kind expects. A list handed to it must hold only that type, or compare throws
 * ClassCastException.
 */
package app.renbero.delivery2;

import app.ble.PacketEntry;
import ordering.Comparisons;

import java.util.Comparator;

// Descending orderings: 0 peers by last seen, 1 persons by latest device seen,
// 2 peers by connection state, otherwise entries by queue class.
public final class SortComparator implements java.util.Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object left, Object right) {
        switch (kind) {
            case 0:
                // The arguments are swapped, right before left, which is what turns the natural
                // order into newest-first.
                return Comparisons.compareValues(((PeerInfo) right).lastSeenMs, ((PeerInfo) left).lastSeenMs);
            case 1: {
                // Each person's key is the largest lastSeenMs over its devices. Example: devices
                // at 100 and 250 against devices at 200 gives 250 versus 200, so the first person
                // sorts ahead.
                long leftSeen = 0L;
                long rightSeen = 0L;
                Long a = null;
                Long b = null;
                for (PeerInfo d : ((PersonInfo) left).devices) {
                    if (a == null || a.compareTo(d.lastSeenMs) < 0) a = d.lastSeenMs;
                }
                for (PeerInfo d : ((PersonInfo) right).devices) {
                    if (b == null || b.compareTo(d.lastSeenMs) < 0) b = d.lastSeenMs;
                }
                // A person with no devices leaves a or b null and keeps the 0 default, so it sorts
                // after anyone seen at a positive time.
                if (a != null) leftSeen = a.longValue();
                if (b != null) rightSeen = b.longValue();
                return Comparisons.compareValues(rightSeen, leftSeen);
            }
            case 2:
                // Booleans order false before true, so the swap puts connected peers first.
                return Comparisons.compareValues(((PeerInfo) right).connected, ((PeerInfo) left).connected);
            default:
                // Entries with a higher queue class ordinal sort first; the order of that enum's
                // constants sets the priority.
                return Comparisons.compareValues(((PacketEntry) right).queueClass.ordinal(), ((PacketEntry) left).queueClass.ordinal());
        }
    }
}

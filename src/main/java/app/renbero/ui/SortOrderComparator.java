/*
 * Orders entries by time according to kind: kind 0 sorts ChatItemKey values by timestamp, oldest
 * first, and any other kind sorts TrustRequestRecord values by request creation time.
 */
package app.renbero.ui;

import app.renbero.store.TrustRequestRecord;
import app.renbero.internal.Longs;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator {
    public final int kind;

    public SortOrderComparator(int variant) {
        kind = variant;
    }

    @Override
    public final int compare(Object p1, Object p2) {
        switch (this.kind) {
            case 0: {
                ChatItemKey left = (ChatItemKey) p1;
                ChatItemKey right = (ChatItemKey) p2;
                // Example: timestamps 100 and 200 give a negative result, so 100 sorts first;
                // equal timestamps give 0.
                return Longs.compare(left.getTimestamp(), right.getTimestamp());
            }
            default: {
                // Reversed: newest request first.
                TrustRequestRecord left = (TrustRequestRecord) p2;
                TrustRequestRecord right = (TrustRequestRecord) p1;
                // With creation times 100 for p1 and 200 for p2, this compares 200 with 100,
                // giving a positive result, so the 200 record sorts first.
                return Longs.compare(left.getRequest().getCreatedAtMs(), right.getRequest().getCreatedAtMs());
            }
        }
    }
}

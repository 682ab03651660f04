/*
 * Sorts stored transfers by their offer's createdAtMs. Key 1 handles outgoing transfers, and key 0
 * or any other key handles incoming ones.
 */
package app.renbero.transfer;

import app.renbero.internal.Longs;

import java.util.Comparator;

public final class TransferComparator implements Comparator {
    public final int $sortKey;

    public TransferComparator(int i) {
        this.$sortKey = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // newest first
        switch (this.$sortKey) {
            case 0:
                // Passing obj2 before obj reverses the order, so offers created at 100 and 200
                // come out with 200 first.
                return Longs.compare(((StoredIncomingTransfer) obj2).offer.createdAtMs, ((StoredIncomingTransfer) obj).offer.createdAtMs);
            case 1:
                return Longs.compare(((StoredOutgoingTransfer) obj2).offer.createdAtMs, ((StoredOutgoingTransfer) obj).offer.createdAtMs);
            default:
                return Longs.compare(((StoredIncomingTransfer) obj2).offer.createdAtMs, ((StoredIncomingTransfer) obj).offer.createdAtMs);
        }
    }
}

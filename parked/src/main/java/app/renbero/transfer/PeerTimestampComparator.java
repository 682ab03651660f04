/*
 * Orders stored outgoing transfers by a timestamp looked up in one of two service maps, both keyed
 * by the hex string of the offer's file id. Sort key 0 reads lastSeenByPeer, and every other value
 * reads lastProbeByPeer.
 */
package app.renbero.transfer;

import app.renbero.internal.Encoding;
import app.renbero.internal.Longs;

import java.util.Comparator;

public final class PeerTimestampComparator implements Comparator {
    /**
     * The key is not validated, so any value other than 0 selects the probe map.
     */
    public final int $sortKey;
    public final FileTransferService node;

    public PeerTimestampComparator(FileTransferService fileTransferService, int i) {
        this.$sortKey = i;
        this.node = fileTransferService;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // transfers without a recorded time sort first
        switch (this.$sortKey) {
            case 0: {
                StoredOutgoingTransfer first = (StoredOutgoingTransfer) obj;
                // Both maps are read on every comparison; changing a map while a sort runs can
                // give an inconsistent order.
                Long firstValue = (Long) this.node.lastSeenByPeer.get(Encoding.toHexString(first.offer.fileId));
                long firstTime = firstValue != null ? firstValue.longValue() : Long.MIN_VALUE;
                StoredOutgoingTransfer second = (StoredOutgoingTransfer) obj2;
                Long secondValue = (Long) this.node.lastSeenByPeer.get(Encoding.toHexString(second.offer.fileId));
                // Arguments are compared in the order given, so earlier times come first;
                // TransferComparator swaps its arguments to get the opposite direction.
                return Longs.compare(firstTime, secondValue != null ? secondValue.longValue() : Long.MIN_VALUE);
            }
            default: {
                StoredOutgoingTransfer first = (StoredOutgoingTransfer) obj;
                Long firstValue = (Long) this.node.lastProbeByPeer.get(Encoding.toHexString(first.offer.fileId));
                long firstTime = firstValue != null ? firstValue.longValue() : Long.MIN_VALUE;
                StoredOutgoingTransfer second = (StoredOutgoingTransfer) obj2;
                Long secondValue = (Long) this.node.lastProbeByPeer.get(Encoding.toHexString(second.offer.fileId));
                return Longs.compare(firstTime, secondValue != null ? secondValue.longValue() : Long.MIN_VALUE);
            }
        }
    }
}

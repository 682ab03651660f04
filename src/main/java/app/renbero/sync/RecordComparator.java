/*
 * Comparator whose kind, fixed at construction, picks the record type and field it orders by;
 * every case compares through Longs.compareStrings.
 */
package app.renbero.sync;

import app.renbero.internal.Longs;

import app.chat.action.ChatMessageRecord;

import java.util.Comparator;

public final class RecordComparator implements Comparator {
    public final int kind;

    public RecordComparator(int kind) {
        this.kind = kind;
    }

    public final int compare(Object obj, Object obj2) {
        // Kind 0 orders AttachmentSyncCandidate by fileIdHex, 1 orders ContactsSyncLocalContact by
        // peerIdHex, 2 orders ContactsSyncRemoteEvent by serverCursor, and any other kind orders
        // ChatMessageRecord by timestampMs. Objects of another type throw ClassCastException.
        switch (kind) {
            case 0:
                return Longs.compareStrings(((AttachmentSyncCandidate) obj).fileIdHex, ((AttachmentSyncCandidate) obj2).fileIdHex);
            case 1:
                return Longs.compareStrings(((ContactsSyncLocalContact) obj).peerIdHex, ((ContactsSyncLocalContact) obj2).peerIdHex);
            case 2:
                return Longs.compareStrings(((ContactsSyncRemoteEvent) obj).serverCursor, ((ContactsSyncRemoteEvent) obj2).serverCursor);
            default:
                return Longs.compareStrings(((ChatMessageRecord) obj).timestampMs, ((ChatMessageRecord) obj2).timestampMs);
        }
    }
}

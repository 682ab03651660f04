/*
 * Decides whether a stored transfer may be tried again. It returns true when no earlier time is
 * recorded under its encoded file id, or when at least 10000 ms have passed since that time.
 */
package app.renbero.transfer;

import app.renbero.internal.Encoding;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class RecentAttemptFilter implements Function1 {

    public final FileTransferService manager;

    public final long nowMillis;

    public final int mode;

    public RecentAttemptFilter(FileTransferService manager, long nowMillis, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.nowMillis = nowMillis;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 reads lastSeenByPeer, and every other mode reads lastProbeByPeer. With a last
        // time of 5000, now 14999 gives false and now 15000 gives true; a last time after
        // nowMillis gives a negative gap and so false.
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter((StoredOutgoingTransfer) obj, "it");
                Number l = (Long) this.manager.lastSeenByPeer.get(Encoding.encode(((StoredOutgoingTransfer) obj).offer.fileId));
                return Boolean.valueOf(l == null || this.nowMillis - l.longValue() >= 10000);
            default:
                Intrinsics.checkNotNullParameter((StoredOutgoingTransfer) obj, "it");
                Number l2 = (Long) this.manager.lastProbeByPeer.get(Encoding.encode(((StoredOutgoingTransfer) obj).offer.fileId));
                return Boolean.valueOf(l2 == null || this.nowMillis - l2.longValue() >= 10000);
        }
    }
}

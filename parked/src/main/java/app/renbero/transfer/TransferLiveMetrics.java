/*
 * Immutable snapshot of a transfer's live progress: confirmed bytes, throughput, optional ETA,
 * channel, adaptive window, activity, reason and the age of the last confirmation. Equality covers
 * all eight fields, and hashCode folds them in declaration order so that equal snapshots hash
 * alike.
 */
package app.renbero.transfer;

import app.renbero.file.FileTransferChannel;
import app.renbero.shared.file.TransferLiveActivity;
import app.renbero.shared.file.TransferLiveReason;

import common.BuilderAppends;

import kotlin.jvm.internal.Intrinsics;

public final class TransferLiveMetrics {

    public final long confirmedBytes;

    public final long bytesPerSecond;

    /**
     * May be null; equals treats two nulls as equal, and hashCode counts null as zero.
     */
    public final Long etaSeconds;

    public final FileTransferChannel channel;

    public final int adaptiveWindow;

    public final TransferLiveActivity activity;

    public final TransferLiveReason reason;

    public final long lastConfirmedAgeMs;

    /**
     * No argument is checked for null, yet hashCode calls hashCode on channel, activity and
     * reason. Those three must therefore be non-null for hashing to work.
     */
    public TransferLiveMetrics(long confirmedBytes, long bytesPerSecond, Long etaSeconds, FileTransferChannel channel, int adaptiveWindow, TransferLiveActivity activity, TransferLiveReason reason, long lastConfirmedAgeMs) {
        this.confirmedBytes = confirmedBytes;
        this.bytesPerSecond = bytesPerSecond;
        this.etaSeconds = etaSeconds;
        this.channel = channel;
        this.adaptiveWindow = adaptiveWindow;
        this.activity = activity;
        this.reason = reason;
        this.lastConfirmedAgeMs = lastConfirmedAgeMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransferLiveMetrics)) {
            return false;
        }
        TransferLiveMetrics transferLiveMetrics = (TransferLiveMetrics) obj;
        if (this.confirmedBytes != transferLiveMetrics.confirmedBytes) {
            return false;
        }
        if (this.bytesPerSecond != transferLiveMetrics.bytesPerSecond) {
            return false;
        }
        if (!Intrinsics.areEqual(this.etaSeconds, transferLiveMetrics.etaSeconds)) {
            return false;
        }
        // Enum fields compare by identity, which for enum constants is the same as value equality.
        if (this.channel != transferLiveMetrics.channel) {
            return false;
        }
        if (this.adaptiveWindow != transferLiveMetrics.adaptiveWindow) {
            return false;
        }
        if (this.activity != transferLiveMetrics.activity) {
            return false;
        }
        if (this.reason != transferLiveMetrics.reason) {
            return false;
        }
        return this.lastConfirmedAgeMs == transferLiveMetrics.lastConfirmedAgeMs;
    }

    public final int hashCode() {
        int partial = com.google.crypto.tink.shaded.protobuf.a_2.e(this.bytesPerSecond, Long.hashCode(this.confirmedBytes) * 31, 31);
        Long eta = this.etaSeconds;
        return Long.hashCode(this.lastConfirmedAgeMs) + ((this.reason.hashCode() + ((this.activity.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.b(this.adaptiveWindow, (this.channel.hashCode() + ((partial + (eta == null ? 0 : eta.hashCode())) * 31)) * 31, 31)) * 31)) * 31);
    }

    public final String toString() {
        // The text label reads FileTransferLiveMetrics rather than the class name, so searches in
        // logged output must use that prefix.
        StringBuilder sb = new StringBuilder("FileTransferLiveMetrics(confirmedBytes=");
        sb.append(this.confirmedBytes);
        sb.append(", bytesPerSecond=");
        sb.append(this.bytesPerSecond);
        sb.append(", etaSeconds=");
        sb.append(this.etaSeconds);
        sb.append(", channel=");
        sb.append(this.channel);
        sb.append(", adaptiveWindow=");
        sb.append(this.adaptiveWindow);
        sb.append(", activity=");
        sb.append(this.activity);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(", lastConfirmedAgeMs=");
        // The last value and the closing parenthesis are appended by
        // BuilderAppends.appendAndFinish, which returns the finished string.
        return BuilderAppends.appendAndFinish(this.lastConfirmedAgeMs, ")", sb);
    }
}

/*
 * Holds RTP statistics for one media kind and direction over one measurement window as an
 * immutable value. Kind, direction and window length are always present. Each counter and rate is
 * a boxed number that may be null, so a sample can carry only the metrics that were measured.
 * Equality compares every field, null-safely for the boxed ones, and the hash folds all eleven
 * fields in a fixed order.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallRtpDirection;
import app.renbero.shared.call.CallRtpKind;

import kotlin.jvm.internal.Intrinsics;

/**
 * RTP statistics for one kind and direction over one interval.
 */
public final class CallRtpInterval {
    public final CallRtpKind kind;
    public final CallRtpDirection direction;
    /**
     * Primitive, so unlike the metrics below it cannot be absent; no range is checked here.
     */
    public final int windowMs;
    /**
     * Each boxed metric from here on is null when not reported, and null is a distinct value for
     * equals: an interval with bytes null does not equal one with bytes 0.
     */
    public final Long bytes;
    public final Long packets;
    public final Integer lossPermille;
    public final Integer jitterMs;
    public final Long decodedFrames;
    public final Long freezes;
    public final Long concealedSamples;
    public final Long receivedSamples;

    public CallRtpInterval(CallRtpKind kind, CallRtpDirection direction, int windowMs, Long bytes, Long packets,
            Integer lossPermille, Integer jitterMs, Long decodedFrames, Long freezes, Long concealedSamples,
            Long receivedSamples) {
        this.kind = kind;
        this.direction = direction;
        this.windowMs = windowMs;
        this.bytes = bytes;
        this.packets = packets;
        this.lossPermille = lossPermille;
        this.jitterMs = jitterMs;
        this.decodedFrames = decodedFrames;
        this.freezes = freezes;
        this.concealedSamples = concealedSamples;
        this.receivedSamples = receivedSamples;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallRtpInterval)) {
            return false;
        }
        CallRtpInterval interval = (CallRtpInterval) other;
        if (kind != interval.kind) {
            return false;
        }
        if (direction != interval.direction) {
            return false;
        }
        if (windowMs != interval.windowMs) {
            return false;
        }
        // Intrinsics.areEqual is a null-safe equals, so two nulls match and a null never matches a
        // number.
        if (!Intrinsics.areEqual(bytes, interval.bytes)) {
            return false;
        }
        if (!Intrinsics.areEqual(packets, interval.packets)) {
            return false;
        }
        if (!Intrinsics.areEqual(lossPermille, interval.lossPermille)) {
            return false;
        }
        if (!Intrinsics.areEqual(jitterMs, interval.jitterMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(decodedFrames, interval.decodedFrames)) {
            return false;
        }
        if (!Intrinsics.areEqual(freezes, interval.freezes)) {
            return false;
        }
        if (!Intrinsics.areEqual(concealedSamples, interval.concealedSamples)) {
            return false;
        }
        if (!Intrinsics.areEqual(receivedSamples, interval.receivedSamples)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order, multiplying the running value by 31 before each
        // next field is added; kind and direction go first.
        int result = kind.hashCode() * 31;
        result = (direction.hashCode() + result) * 31;
        result = com.google.crypto.tink.shaded.protobuf.a_2.b(windowMs, result, 31);
        // A null metric adds 0, as does any value whose hashCode is 0 such as Long 0, so null and
        // 0 collide in the hash while equals keeps them apart.
        result = (result + (bytes == null ? 0 : bytes.hashCode())) * 31;
        result = (result + (packets == null ? 0 : packets.hashCode())) * 31;
        result = (result + (lossPermille == null ? 0 : lossPermille.hashCode())) * 31;
        result = (result + (jitterMs == null ? 0 : jitterMs.hashCode())) * 31;
        result = (result + (decodedFrames == null ? 0 : decodedFrames.hashCode())) * 31;
        result = (result + (freezes == null ? 0 : freezes.hashCode())) * 31;
        result = (result + (concealedSamples == null ? 0 : concealedSamples.hashCode())) * 31;
        return result + (receivedSamples == null ? 0 : receivedSamples.hashCode());
    }

    @Override
    public final String toString() {
        return "CallRtpInterval(kind=" + kind + ", direction=" + direction + ", windowMs=" + windowMs + ", bytes="
                + bytes + ", packets=" + packets + ", lossPermille=" + lossPermille + ", jitterMs=" + jitterMs
                + ", decodedFrames=" + decodedFrames + ", freezes=" + freezes + ", concealedSamples="
                + concealedSamples + ", receivedSamples=" + receivedSamples + ")";
    }
}

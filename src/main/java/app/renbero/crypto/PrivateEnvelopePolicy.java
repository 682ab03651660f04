/*
 * An envelope is accepted when its creation time lies between nowMs - maxAgeMs and nowMs +
 * maxFutureSkewMs, both ends inclusive, and each non-null expected value equals the envelope's
 * matching field byte for byte. A null expectation skips its check, and when both Noise static
 * expectations are given, the envelope's static key is compared with each.
 */
package app.renbero.crypto;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrivateEnvelopePolicy {

    @NotNull
    public static final PrivateEnvelopePolicy INSTANCE = new PrivateEnvelopePolicy();

    private PrivateEnvelopePolicy() {
    }

    public static boolean accepts(@NotNull PrivateEnvelope envelope, long nowMs, long maxAgeMs, long maxFutureSkewMs, @Nullable byte[] expectedPeerId, @Nullable byte[] expectedNoiseStatic, @Nullable byte[] expectedNoiseStaticSecondary, @Nullable byte[] expectedSigningPublic) {
        Intrinsics.checkNotNullParameter(envelope, "envelope");
        // For example, with nowMs 10000, maxAgeMs 5000 and maxFutureSkewMs 1000, creation times
        // from 5000 to 11000 pass.
        if (envelope.getCreatedAtMs() > nowMs + maxFutureSkewMs || envelope.getCreatedAtMs() < nowMs - maxAgeMs) {
            return false;
        }
        if (expectedPeerId != null && !Arrays.equals(envelope.getOriginPeerId(), expectedPeerId)) {
            return false;
        }
        if (expectedNoiseStatic != null && !Arrays.equals(envelope.getOriginNoiseStatic(), expectedNoiseStatic)) {
            return false;
        }
        if (expectedNoiseStaticSecondary != null && !Arrays.equals(envelope.getOriginNoiseStatic(), expectedNoiseStaticSecondary)) {
            return false;
        }
        return expectedSigningPublic == null || Arrays.equals(envelope.getOriginSigningPublic(), expectedSigningPublic);
    }
}

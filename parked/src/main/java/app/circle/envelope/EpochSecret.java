/*
 * Value holder that pairs a sealed envelope with a key, with equality and hash over both fields
 * and a text form that leaves the key bytes out.
 */
package app.circle.envelope;

import app.circle.SealedEnvelope;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class EpochSecret {
    public final SealedEnvelope envelope;
    public final byte[] key;

    /**
     * Keeps the array reference as given, so later changes to the caller's array, or wiping it,
     * show through key.
     */
    public EpochSecret(SealedEnvelope envelope, byte[] key) {
        this.envelope = envelope;
        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EpochSecret)) {
            return false;
        }
        EpochSecret other = (EpochSecret) o;
        if (!Intrinsics.areEqual(envelope, other.envelope)) {
            return false;
        }
        if (!Intrinsics.areEqual(key, other.key)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Envelope hash times 31 plus the content hash of the key bytes.
        int result = envelope.hashCode() * 31;
        return Arrays.hashCode(key) + result;
    }

    @Override
    public final String toString() {
        // The key bytes are left out of the text form.
        String keyText = "<redacted>";
        return "EpochSecret(envelope=" + envelope + ", key=" + keyText + ")";
    }
}

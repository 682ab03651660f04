/*
 * Holds a message id, a digest and a byte payload as three arrays, with equality, hashing and
 * printing over all three.
 */
package app.browser;

import app.renbero.internal.DigestMixer;
import text.StringBuilders;

import java.util.Arrays;

public final class CanonicalPayload {
    public final byte[] messageId;
    public final byte[] digest;
    public final byte[] bytes;

    public CanonicalPayload(byte[] messageId, byte[] digest, byte[] bytes) {
        this.messageId = messageId;
        this.digest = digest;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CanonicalPayload)) {
            return false;
        }
        CanonicalPayload canonicalPayload = (CanonicalPayload) obj;
        // Intrinsics.areEqual falls back to Object.equals, which compares arrays by reference. Two
        // payloads whose arrays hold equal bytes but are distinct objects are therefore not equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.messageId, canonicalPayload.messageId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.digest, canonicalPayload.digest)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.bytes, canonicalPayload.bytes);
    }

    @Override
    public final int hashCode() {
        // The hash depends on the contents of all three arrays: the bytes hash is added to
        // DigestMixer.mixHash of the messageId hash times 31 and the digest.
        return Arrays.hashCode(this.bytes) + DigestMixer.mixHash(Arrays.hashCode(this.messageId) * 31, 31, this.digest);
    }

    @Override
    public final String toString() {
        // Every element of all three arrays is printed.
        return DigestMixer.appendAndBuild(StringBuilders.builderOf("CanonicalPayload(messageId=", Arrays.toString(this.messageId), ", digest=", Arrays.toString(this.digest), ", bytes="), Arrays.toString(this.bytes), ")");
    }
}

/*
 * Carries a fixed set of delivery limits only in its string form; it has no fields, so every
 * instance prints, hashes and compares the same.
 */
package app.browser;

public final class BrowserTextDeliveryLimits {
    public String toString() {
        return "BrowserTextDeliveryLimits(maxOutgoing=256, maxOutgoingPerIdentity=64, maxOutgoingPayloadBytes=8388608, maxStagedIncoming=64, maxStagedIncomingPerIdentity=16, maxStagedPayloadBytes=2097152, maxCommittedIncoming=16384, maxCommittedIncomingPerIdentity=8192)";
    }

    // Combines the fixed limit values in declaration order.
    public int hashCode() {
        // Each constant passes through a_2.b with multiplier 31, innermost first, so the result
        // depends only on constants.
        int hash = com.google.crypto.tink.shaded.protobuf.a_2.b(16384,
                com.google.crypto.tink.shaded.protobuf.a_2.b(2097152,
                com.google.crypto.tink.shaded.protobuf.a_2.b(16,
                com.google.crypto.tink.shaded.protobuf.a_2.b(64,
                com.google.crypto.tink.shaded.protobuf.a_2.b(8388608,
                com.google.crypto.tink.shaded.protobuf.a_2.b(64, Integer.hashCode(256) * 31, 31), 31), 31), 31), 31),
                31);
        return Integer.hashCode(8192) + hash;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        // Any two instances are equal because there is no state, which agrees with the constant
        // hashCode.
        return other instanceof BrowserTextDeliveryLimits;
    }
}

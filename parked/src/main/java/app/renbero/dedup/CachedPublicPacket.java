/*
 * Holds one cached public packet as a fingerprint string, its raw wire bytes and two millisecond
 * times, and gives it value equality built only from the fingerprint and the wire contents.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;

import java.util.Arrays;

public final class CachedPublicPacket {

    public final String fingerprint;

    public final byte[] wire;
    public final long timestampMs;
    public final long cachedAtMs;

    public CachedPublicPacket(String fingerprint, byte[] wire, long timestampMs, long cachedAtMs) {
        this.fingerprint = fingerprint;
        this.wire = wire;
        this.timestampMs = timestampMs;
        this.cachedAtMs = cachedAtMs;
    }

    /**
     * The two times are ignored here, so one packet cached at two different moments still counts
     * as equal. fingerprint must be non-null, or this call throws.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CachedPublicPacket)) {
            return false;
        }
        CachedPublicPacket cachedPublicPacket = (CachedPublicPacket) obj;
        return this.fingerprint.equals(cachedPublicPacket.fingerprint) && Arrays.equals(this.wire, cachedPublicPacket.wire);
    }

    /**
     * Hashes exactly the two fields that equals compares, so equal packets always land on equal
     * hashes, whatever their times.
     */
    public final int hashCode() {
        return Arrays.hashCode(this.wire) + (this.fingerprint.hashCode() * 31);
    }

    public final String toString() {
        String wireText = Arrays.toString(this.wire);
        StringBuilder sb = new StringBuilder("CachedPublicPacket(fingerprint=");
        DigestMixer.appendAll(sb, this.fingerprint, ", wire=", wireText, ", timestampMs=");
        sb.append(this.timestampMs);
        sb.append(", cachedAtMs=");
        sb.append(this.cachedAtMs);
        sb.append(")");
        return sb.toString();
    }
}

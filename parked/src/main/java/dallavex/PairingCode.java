/*
 * Validates and holds the fields decoded from a pairing QR code: a 16-byte challenge, the device
 * serial, 32-byte signing and Noise public keys, the platform, a creation and expiry window of at
 * most five minutes, a capability set and a display name. CertCodec.parsePairingQr builds one
 * after decoding and returns null when the constructor throws, so each rule here is also a rule on
 * accepted QR text. The constructor assigns first and then checks in order, and the first broken
 * rule raises IllegalArgumentException. Equality and hashing cover all nine fields.
 */
package dallavex;

import I6.m_2;
import Q6.l_2;
import Q6.s_2;
import app.renbero.shared.trust.PairingCapability;
import app.renbero.shared.trust.PairingPlatform;

import java.util.Arrays;
import java.util.Set;

public final class PairingCode {
    public final byte[] challenge;
    public final CirclePublicKey deviceSerial;
    public final byte[] deviceSigningPublicKey;
    public final byte[] deviceNoisePublicKey;
    public final PairingPlatform platform;
    public final long createdAtMs;
    public final long expiresAtMs;
    public final Set capabilities;
    public final String displayName;

    /**
     * deviceSerial and platform are not checked here. parsePairingQr never passes a null platform,
     * because it returns early when no PairingPlatform matches the wire byte.
     */
    public PairingCode(byte[] challenge, CirclePublicKey deviceSerial, byte[] deviceSigningPublicKey, byte[] deviceNoisePublicKey, PairingPlatform platform, long createdAtMs, long expiresAtMs, Set capabilities, String displayName) {
        m_2.e(challenge, "challenge");
        m_2.e(capabilities, "capabilities");
        this.challenge = challenge;
        this.deviceSerial = deviceSerial;
        this.deviceSigningPublicKey = deviceSigningPublicKey;
        this.deviceNoisePublicKey = deviceNoisePublicKey;
        this.platform = platform;
        this.createdAtMs = createdAtMs;
        this.expiresAtMs = expiresAtMs;
        this.capabilities = capabilities;
        this.displayName = displayName;
        if (challenge.length != 16) {
            throw new IllegalArgumentException("invalid pairing challenge");
        }
        if (deviceSigningPublicKey.length != 32) {
            throw new IllegalArgumentException("invalid signing key");
        }
        if (deviceNoisePublicKey.length != 32) {
            throw new IllegalArgumentException("invalid Noise key");
        }
        // A zero-length window, with createdAtMs equal to expiresAtMs, is rejected. With
        // createdAtMs non-negative, the subtraction below cannot overflow.
        if (createdAtMs < 0 || expiresAtMs <= createdAtMs) {
            throw new IllegalArgumentException("invalid pairing lifetime");
        }
        // 300,000 ms is five minutes: createdAtMs 1,000 with expiresAtMs 301,000 passes, and
        // 301,001 throws.
        if (expiresAtMs - createdAtMs > 300_000L) {
            throw new IllegalArgumentException("pairing lifetime too long");
        }
        // An empty set fails here. A set holding only TEXT passes this check and then fails the
        // next one.
        if (!capabilities.contains(PairingCapability.TEXT)) {
            throw new IllegalArgumentException("text capability is mandatory");
        }
        if (!capabilities.contains(PairingCapability.DELEGATED_DEVICE)) {
            throw new IllegalArgumentException("delegated-device capability is mandatory");
        }
        // The array s_2.h returns must be 1 to 64 bytes long, and the name must equal
        // l_2.b0(displayName).toString(); a 65-byte result throws.
        byte[] utf8DisplayName = s_2.h(displayName);
        if (!displayName.equals(l_2.b0(displayName).toString()) || 1 > utf8DisplayName.length || utf8DisplayName.length >= 65) {
            throw new IllegalArgumentException("invalid display name");
        }
        // Any char below ' ' (0x20) is rejected, which covers NUL, line feed, carriage return and
        // tab. This loop runs over UTF-16 chars, not over the bytes measured above.
        for (int i = 0; i < displayName.length(); i++) {
            char character = displayName.charAt(i);
            if (character == 0 || character == '\n' || character == '\r' || character < ' ') {
                throw new IllegalArgumentException("invalid display name");
            }
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairingCode)) {
            return false;
        }
        PairingCode pairingCode = (PairingCode) other;
        if (!m_2.a(this.challenge, pairingCode.challenge)) {
            return false;
        }
        if (!m_2.a(this.deviceSerial, pairingCode.deviceSerial)) {
            return false;
        }
        if (!m_2.a(this.deviceSigningPublicKey, pairingCode.deviceSigningPublicKey)) {
            return false;
        }
        if (!m_2.a(this.deviceNoisePublicKey, pairingCode.deviceNoisePublicKey)) {
            return false;
        }
        if (this.platform != pairingCode.platform) {
            return false;
        }
        if (this.createdAtMs != pairingCode.createdAtMs) {
            return false;
        }
        if (this.expiresAtMs != pairingCode.expiresAtMs) {
            return false;
        }
        if (!m_2.a(this.capabilities, pairingCode.capabilities)) {
            return false;
        }
        return m_2.a(this.displayName, pairingCode.displayName);
    }

    public int hashCode() {
        int result = Arrays.hashCode(this.challenge);
        result = (31 * result) + this.deviceSerial.hashCode();
        result = (31 * result) + Arrays.hashCode(this.deviceSigningPublicKey);
        result = (31 * result) + Arrays.hashCode(this.deviceNoisePublicKey);
        result = (31 * result) + this.platform.hashCode();
        result = (31 * result) + Long.hashCode(this.createdAtMs);
        result = (31 * result) + Long.hashCode(this.expiresAtMs);
        result = (31 * result) + this.capabilities.hashCode();
        return (result * 31) + this.displayName.hashCode();
    }

    /**
     * The challenge and keys print as lists of signed decimals through Arrays.toString.
     */
    public String toString() {
        return "PairingQrPayload(challenge=" + Arrays.toString(this.challenge) + ", deviceSerial=" + this.deviceSerial + ", deviceSigningPublicKey=" + Arrays.toString(this.deviceSigningPublicKey) + ", deviceNoisePublicKey=" + Arrays.toString(this.deviceNoisePublicKey) + ", platform=" + this.platform + ", createdAtMs=" + this.createdAtMs + ", expiresAtMs=" + this.expiresAtMs + ", capabilities=" + this.capabilities + ", displayName=" + this.displayName + ")";
    }
}

/*
 * Carries a device's request to join a circle: its identity, root-signing, device-signing and
 * device Noise public keys, the requested role, a timestamp, a challenge and two signatures.
 * Fields are typed Object, and the getters cast them back to byte[] and return copies. The full
 * constructor copies every array and validates. The no-argument constructor leaves every field
 * unset and runs no checks.
 */
package app.circle;

import app.renbero.shared.circle.CircleRole;
import dallavex.CirclePublicKey;

import java.io.Serializable;
import java.util.Arrays;

public final class CircleJoinRequest {
    public Object circleId;
    public Object identityKey;
    public Object rootSigningKey;
    public Object deviceKeyId;
    public Object deviceSigningKey;
    /**
     * A byte[] is Serializable, so the copy assigned in the constructor fits this declared type.
     */
    public Serializable deviceNoiseKey;
    public Object requestedRole;

    public long timestamp;
    public Object challenge;
    public Object deviceSignature;
    public Object rootSignature;

    public CircleJoinRequest(
        CircleId2 circleId,
        byte[] identityKey,
        byte[] rootSigningPublicKey,
        CirclePublicKey deviceKeyId,
        byte[] deviceSigningPublicKey,
        byte[] deviceNoisePublicKey,
        CircleRole requestedRole,
        long timestamp,
        byte[] challenge,
        byte[] deviceSignature,
        byte[] rootSignature
    ) {
        this.circleId = circleId;
        this.deviceKeyId = deviceKeyId;
        this.requestedRole = requestedRole;
        this.timestamp = timestamp;
        // Copies are taken before validation, so a null array argument throws NullPointerException
        // ahead of any length check.
        this.identityKey = java.util.Arrays.copyOf(identityKey, identityKey.length);
        this.rootSigningKey = java.util.Arrays.copyOf(rootSigningPublicKey, rootSigningPublicKey.length);
        this.deviceSigningKey = java.util.Arrays.copyOf(deviceSigningPublicKey, deviceSigningPublicKey.length);
        this.deviceNoiseKey = java.util.Arrays.copyOf(deviceNoisePublicKey, deviceNoisePublicKey.length);
        this.challenge = java.util.Arrays.copyOf(challenge, challenge.length);
        this.deviceSignature = java.util.Arrays.copyOf(deviceSignature, deviceSignature.length);
        this.rootSignature = java.util.Arrays.copyOf(rootSignature, rootSignature.length);
        // The four keys must each be 32 bytes and the challenge 16 bytes; each check casts the
        // stored Object back to byte[].
        require(((byte[]) this.identityKey).length == 32);
        require(((byte[]) this.rootSigningKey).length == 32);
        require(((byte[]) this.deviceSigningKey).length == 32);
        require(((byte[]) this.deviceNoiseKey).length == 32);
        require(requestedRole == CircleRole.ADMIN || requestedRole == CircleRole.MEMBER);
        require(timestamp >= 0L);
        require(((byte[]) this.challenge).length == 16);
        // Each signature is independently empty or 64 bytes, so a request may carry one, both or
        // neither.
        require(((byte[]) this.deviceSignature).length == 0 || ((byte[]) this.deviceSignature).length == 64);
        require(((byte[]) this.rootSignature).length == 0 || ((byte[]) this.rootSignature).length == 64);
    }

    private static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * References stay null and timestamp stays 0; a getter called before its field is set throws
     * NullPointerException.
     */
    public CircleJoinRequest() {
    }

    public byte[] getDeviceNoiseKey() {
        byte[] array = Arrays.copyOf((byte[]) this.deviceNoiseKey, ((byte[]) this.deviceNoiseKey).length);
        return array;
    }

    public byte[] getDeviceSigningKey() {
        byte[] array = Arrays.copyOf((byte[]) this.deviceSigningKey, ((byte[]) this.deviceSigningKey).length);
        return array;
    }

    public byte[] getIdentityKey() {
        byte[] array = Arrays.copyOf((byte[]) this.identityKey, ((byte[]) this.identityKey).length);
        return array;
    }

    public byte[] getRootSigningKey() {
        byte[] array = Arrays.copyOf((byte[]) this.rootSigningKey, ((byte[]) this.rootSigningKey).length);
        return array;
    }
}

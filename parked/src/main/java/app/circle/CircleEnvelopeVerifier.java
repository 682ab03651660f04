/*
 * Checks sealed envelopes and device serials against the trusted manifests held per epoch in
 * manifests. verifyEnvelope runs its checks in a fixed order and returns the first one that fails:
 * unknown epoch, wrong circle, manifest hash mismatch, signer not OWNER or ADMIN, recipient serial
 * not on any device, no key for the signer, then a bad signature. Only when all of them pass does
 * it return ALLOWED. The hasher serves twice: it hashes the re-encoded manifest, and it matches a
 * signer id to a device signing key. The verifier then performs the final signature check with the
 * key found.
 */
package app.circle;

import app.renbero.dedup.TrustBridgeFunction;

import app.renbero.shared.circle.CircleEnvelopeResult;
import app.renbero.shared.circle.CircleRole;

import app.circle.envelope.SwitchMapper;

import dallavex.CirclePublicKey;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Decides whether an envelope is accepted under the trusted manifests and whether a device serial
 * is authorized by the circle. An envelope is accepted only when its epoch is known, its circle
 * matches, its manifest hash matches the trusted manifest of that epoch, the sealing key is an owner
 * or admin, the recipient is a member, and the sealing key's signature verifies.
 */
public final class CircleEnvelopeVerifier {
    /**
     * Fallback source of signing keys, consulted only when no device of the signer has a signing
     * key whose hash equals the signer id.
     */
    public final I6.k_2 keyStore;
    /**
     * Called with the key, the signed bytes and a 64-byte signature; its Boolean result picks
     * ALLOWED or BAD_SIGNATURE.
     */
    public final TrustBridgeFunction verifier;
    /**
     * Must yield 32 bytes for a manifest encoding, or verifyEnvelope throws instead of returning a
     * result.
     */
    public final SwitchMapper hasher;
    public final long firstEpoch;
    /**
     * Trusted manifests by epoch; lookups pass a long, which autoboxes to Long, so entries stored
     * under any other key type never match.
     */
    public final LinkedHashMap manifests;
    public CircleManifest manifest;

    public CircleEnvelopeVerifier(
        final H6.c_2 keyStore,
        final TrustBridgeFunction verifier,
        final SwitchMapper hasher,
        final long firstEpoch) {

        this.keyStore = (I6.k_2) keyStore;
        this.verifier = verifier;
        this.hasher = hasher;
        this.firstEpoch = firstEpoch;
        // Rejects an epoch of 0 or below, so firstEpoch 0 throws; the fields set above never
        // escape because construction does not complete.
        if (firstEpoch < 1L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.manifests = new LinkedHashMap<>();
    }

    /** True when the trusted manifest at [epoch] lists a member with [rootIdentityId] holding a
     * device with [deviceSerial]. */
    public boolean isDeviceAuthorized(final CircleId rootIdentityId, final CirclePublicKey deviceSerial, final long epoch) {
       I6.m_2.e(rootIdentityId, "rootIdentityId");
       I6.m_2.e(deviceSerial, "deviceSerial");

        // No manifest for the epoch gives false, as does a missing member or one with no devices;
        // asking about epoch 4 when only epoch 3 is stored returns false.
        final CircleManifest manifest = (CircleManifest)this.manifests.get(epoch);
        if (manifest != null) {
            final CircleMember member = manifest.findMember(rootIdentityId);
            final List devices = member == null ? null : member.devices;
            if (devices == null || devices.isEmpty()) {
                return false;
            }
            // Only devices of the named member count; a serial listed under another member still
            // yields false.
            for (final Object item : devices) {
               final DeviceKeys device = (DeviceKeys) item;
               if (device.deviceId.equals(deviceSerial)) {
                  return true;
               }
            }
        }
        return false;
    }

    /** Checks [envelope] against the trusted manifest of its epoch and returns the outcome. */
    public CircleEnvelopeResult verifyEnvelope(final SealedEnvelope envelope) {
       I6.m_2.e(envelope, "envelope");
       final CircleManifest manifest = (CircleManifest)this.manifests.get(envelope.epoch);
        if (manifest == null) {
            return CircleEnvelopeResult.UNKNOWN_EPOCH;
        } else if (!I6.m_2.a(envelope.circleId, manifest.circleId)) {
            return CircleEnvelopeResult.WRONG_CIRCLE;
        } else {
            // The hash is recomputed from the stored manifest, so an envelope passes only when it
            // names exactly the manifest trusted for its epoch.
            final byte[] signedBody = CircleCodec.encodeSignedManifest(manifest);
            final byte[] manifestHash = (byte[])this.hasher.map(signedBody);
            // A wrong-sized digest raises IllegalArgumentException rather than returning a result
            // value.
            if (manifestHash.length != 32) {
                throw new IllegalArgumentException("manifest hash must be SHA-256 sized");
            } else {
                final byte[] expected = Arrays.copyOf(envelope.manifestHash, envelope.manifestHash.length);
                if (!Arrays.equals(expected, manifestHash)) {
                    return CircleEnvelopeResult.BAD_MANIFEST_HASH;
                } else {
                    // The sealing key is looked up as a member id; no such member gives
                    // SIGNER_NOT_ADMIN, the same result as a member whose role is not listed
                    // below.
                    final CircleId signer = envelope.sealingKey;
                    final CircleMember signerMember = manifest.findMember(signer);
                    if (signerMember != null) {
                       if (t6.B_2.d(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(signerMember.role)) {
                            final List members = manifest.members;
                          boolean memberFound = false;
                          outer:
                          if (members != null && !members.isEmpty()) {
                             // The recipient may be a device of any member with any role; the
                             // labelled break ends the search at the first matching serial.
                             for (Object value : members) {
                                final CircleMember member = (CircleMember)value;
                                final List devices = member.devices;
                                if (devices == null || !devices.isEmpty()) {
                                   for (Object item : devices) {
                                      final DeviceKeys device = (DeviceKeys) item;
                                      if (device.deviceId.equals(envelope.recipientSerial)) {
                                         memberFound = true;
                                         break outer;
                                      }
                                   }
                                }
                             }
                          }
                          if (!memberFound) {
                             return CircleEnvelopeResult.RECIPIENT_NOT_MEMBER;
                          } else {
                              // Prefer the signer's own device whose hashed signing key equals the signer id.
                              DeviceKeys signerDevice = null;
                              final CircleMember sealingMember = manifest.findMember(signer);
                              if (sealingMember != null && sealingMember.devices != null) {
                                  for (final Object item : sealingMember.devices) {
                                      final DeviceKeys device = (DeviceKeys) item;
                                      // The first device whose hashed signing key equals the
                                      // signer id's bytes wins.
                                      if (Arrays.equals((byte[]) this.hasher.map(device.getSigningKey()), signer.getBytes())) {
                                          signerDevice = device;
                                          break;
                                      }
                                  }
                              }
                              // If keyStore also returns null for the signer, the result is
                              // UNKNOWN_SIGNER.
                              final byte[] key = signerDevice != null
                                  ? signerDevice.getSigningKey()
                                  : (byte[]) ((H6.c_2) this.keyStore).c(signer);
                              if (key == null) {
                                  return CircleEnvelopeResult.UNKNOWN_SIGNER;
                              } else {
                                  final byte[] signature = Arrays.copyOf(envelope.signature, envelope.signature.length);
                                   // A signature of any other length, such as 63 bytes, yields
                                   // BAD_SIGNATURE without calling verifier.
                                   if (signature.length == 64) {
                                      // The bytes checked are the envelope as encoded by
                                      // CircleCodec with the flag false.
                                      final byte[] signedEnvelope = CircleCodec.encodeEnvelope(envelope, false);
                                      return !((Boolean) verifier.invoke(key, signedEnvelope, signature))
                                          ? CircleEnvelopeResult.BAD_SIGNATURE
                                          : CircleEnvelopeResult.ALLOWED;
                                   }
                                   return CircleEnvelopeResult.BAD_SIGNATURE;
                              }
                          }
                       } else {
                           return CircleEnvelopeResult.SIGNER_NOT_ADMIN;
                       }
                    } else {
                        return CircleEnvelopeResult.SIGNER_NOT_ADMIN;
                    }
                }
            }
        }
    }
}

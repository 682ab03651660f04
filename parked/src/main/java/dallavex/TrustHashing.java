package dallavex;

import app.renbero.regex.StringUtils2;

import app.renbero.shared.trust.TrustCapability;
import app.renbero.shared.trust.TrustControlKind;

import windowing.ByteArrays;
import intrinsics.Intrinsics;

import java.util.Arrays;

public abstract class TrustHashing {
  public static final byte[] TRANSCRIPT_DOMAIN =
      StringUtils2.toBytes("RenbeRo trust proof transcript v1\u0000");

  static {
    StringUtils2.toBytes("RenbeRo trust capabilities v1\u0000");
  }

  public static byte[] buildTranscript(PublicIdentity request,
                                       PublicIdentity acceptance) {
    Intrinsics.checkNotNullParameter(request, "request");
    Intrinsics.checkNotNullParameter(acceptance, "acceptance");
    if (request.kind != TrustControlKind.REQUEST ||
        acceptance.kind != TrustControlKind.ACCEPT) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.requestId, acceptance.requestId)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.requesterPeerId, acceptance.requesterPeerId)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.requesterNoisePublicKey, acceptance.requesterNoisePublicKey)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.requesterSigningPublicKey, acceptance.requesterSigningPublicKey)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.recipientPeerId, acceptance.recipientPeerId)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.recipientNoisePublicKey, acceptance.recipientNoisePublicKey)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    if (!Arrays.equals(request.recipientSigningPublicKey, acceptance.recipientSigningPublicKey)) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    for (TrustCapability capability : (Iterable<TrustCapability>) acceptance.capabilities) {
      if (!request.capabilities.contains(capability)) {
        throw new IllegalArgumentException("Failed requirement.");
      }
    }

    long createdAtMs = request.createdAtMs;
    long expiresAtMs = request.expiresAtMs;
    if (acceptance.createdAtMs < createdAtMs || acceptance.expiresAtMs > expiresAtMs) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    // acceptance may be valid for at most five minutes
    if (acceptance.expiresAtMs - acceptance.createdAtMs > 300000L) {
      throw new IllegalArgumentException("Failed requirement.");
    }

    byte[] requestDigest = TrustControlCodec.digest(request);
    byte[] accepterDigest = TrustControlCodec.digest(acceptance);
    return ByteArrays.concat(ByteArrays.concat(TRANSCRIPT_DOMAIN, requestDigest), accepterDigest);
  }
}

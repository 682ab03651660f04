package dallavex;

import app.renbero.shared.trust.TrustActorRole;
import app.renbero.shared.trust.TrustCapability;
import app.renbero.shared.trust.TrustControlKind;
import app.renbero.shared.trust.TrustProofMethod;

import windowing.ByteArrays;
import app.circle.WireBuffer;
import intrinsics.Intrinsics;
import app.renbero.regex.StringUtils2;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class TrustControlCodec {
  public static final byte[] signingDomain = StringUtils2.toBytes("RenbeRo trust control v1\u0000");

  public static byte[] encode(PublicIdentity message) {
    Intrinsics.checkNotNullParameter(message, "message");
    byte[] signature = message.signature;
    if (signature.length != 64) throw new IllegalArgumentException("Failed requirement.");
    return ByteArrays.concat(encodeBody(message), signature);
  }

  public static PublicIdentity decode(byte[] raw) {
    Intrinsics.checkNotNullParameter(raw, "raw");
    if (raw.length != 295) return null;
    try {
      WireBuffer input = new WireBuffer(raw, 22);
      if (input.readByte() != 84 || input.readByte() != 67 || input.readByte() != 1) return null;

      TrustControlKind kind = null;
      int kindCode = input.readByte();
      for (TrustControlKind entry : TrustControlKind.entries) {
        if (entry.code == kindCode) {
          kind = entry;
          break;
        }
      }
      if (kind == null) return null;

      TrustActorRole actorRole = null;
      int actorRoleCode = input.readByte();
      for (TrustActorRole entry : TrustActorRole.entries) {
        if (entry.code == actorRoleCode) {
          actorRole = entry;
          break;
        }
      }
      if (actorRole == null) return null;

      byte[] requestId = input.readBytes(16);
      byte[] requesterPeerId = input.readBytes(8);
      byte[] requesterNoisePublicKey = input.readBytes(32);
      byte[] requesterSigningPublicKey = input.readBytes(32);
      byte[] recipientPeerId = input.readBytes(8);
      byte[] recipientNoisePublicKey = input.readBytes(32);
      byte[] recipientSigningPublicKey = input.readBytes(32);

      long createdAtMs = 0L;
      for (int index = 0; index < 8; index++) {
        createdAtMs = (createdAtMs << 8) | input.readByte();
      }
      long expiresAtMs = 0L;
      for (int index = 0; index < 8; index++) {
        expiresAtMs = (expiresAtMs << 8) | input.readByte();
      }

      int capabilityMask = input.readByte();
      int supportedCapabilityMask = 0;
      for (TrustCapability entry : TrustCapability.entries) {
        supportedCapabilityMask |= 1 << entry.code;
      }
      // reject bits that name no known capability
      if ((capabilityMask & ~supportedCapabilityMask) != 0) return null;

      Set capabilities = new LinkedHashSet();
      for (TrustCapability entry : TrustCapability.entries) {
        if ((capabilityMask & (1 << entry.code)) != 0) capabilities.add(entry);
      }

      TrustProofMethod proofMethod = null;
      int proofMethodCode = input.readByte();
      for (TrustProofMethod entry : TrustProofMethod.entries) {
        if (entry.code == proofMethodCode) {
          proofMethod = entry;
          break;
        }
      }
      if (proofMethod == null) return null;

      PublicIdentity message = new PublicIdentity(
          kind,
          actorRole,
          requestId,
          requesterPeerId,
          requesterNoisePublicKey,
          requesterSigningPublicKey,
          recipientPeerId,
          recipientNoisePublicKey,
          recipientSigningPublicKey,
          createdAtMs,
          expiresAtMs,
          capabilities,
          proofMethod,
          input.readBytes(16),
          input.readBytes(32),
          input.readBytes(64)
      );
      if (input.data.length - input.position != 0) return null;
      return message;
    } catch (Exception ignored) {
      return null;
    }
  }

  public static byte[] digest(PublicIdentity message) {
    Intrinsics.checkNotNullParameter(message, "message");
    return ByteArrays.concat(signingDomain, encodeBody(message));
  }

  public static byte[] encodeBody(PublicIdentity message) {
    byte[] buffer = new byte[231];
    WireBuffer output = new WireBuffer(23, false, buffer);
    output.writeByte(84);
    output.writeByte(67);
    output.writeByte(1);
    output.writeByte(message.kind.code);
    output.writeByte(message.actorRole.code);
    output.writeBytes(message.requestId);
    output.writeBytes(message.requesterPeerId);
    output.writeBytes(message.requesterNoisePublicKey);
    output.writeBytes(message.requesterSigningPublicKey);
    output.writeBytes(message.recipientPeerId);
    output.writeBytes(message.recipientNoisePublicKey);
    output.writeBytes(message.recipientSigningPublicKey);

    long createdAtMs = message.createdAtMs;
    for (int index = 0; index < 8; index++) {
      output.writeByte((int) (createdAtMs >>> (56 - index * 8)));
    }
    long expiresAtMs = message.expiresAtMs;
    for (int index = 0; index < 8; index++) {
      output.writeByte((int) (expiresAtMs >>> (56 - index * 8)));
    }

    int capabilityMask = 0;
    for (TrustCapability entry : (Set<TrustCapability>) message.capabilities) {
      capabilityMask |= 1 << entry.code;
    }
    output.writeByte(capabilityMask);
    output.writeByte(message.proofMethod.code);
    output.writeBytes(message.nonce);
    output.writeBytes(message.transcriptSha256);

    byte[] body = output.data;
    if (output.position != 231) throw new IllegalArgumentException("Failed requirement.");
    return body;
  }
}

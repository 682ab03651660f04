/*
 * Holds one trust control message between a requester and a recipient, and the constructor checks
 * every size, lifetime and per-kind rule before an instance is returned. The copy method takes an
 * existing message plus replacement values and calls the same constructor, so every edited copy is
 * checked again. The actor accessors use actorRole to pick which side's peer id or signing key to
 * return, and they return copies of the arrays. Equality and hashing compare array contents rather
 * than references, so two messages built from equal bytes are equal.
 */
package dallavex;

import app.renbero.shared.trust.TrustActorRole;
import app.renbero.shared.trust.TrustControlKind;
import app.renbero.shared.trust.TrustProofMethod;

import intrinsics.Intrinsics;

import java.util.Arrays;
import java.util.Set;

/**
 * The constructor stores the caller's arrays directly rather than copying them, so a caller must
 * not change them afterward; a later change would skip every check made here.
 */
public final class PublicIdentity {
  public final TrustControlKind kind;
  public final TrustActorRole actorRole;
  /**
   * Must be exactly 16 bytes.
   */
  public final byte[] requestId;
  /**
   * Both peer ids must be 8 bytes, and the two must differ in content.
   */
  public final byte[] requesterPeerId;
  /**
   * All four public keys must be exactly 32 bytes.
   */
  public final byte[] requesterNoisePublicKey;
  public final byte[] requesterSigningPublicKey;
  public final byte[] recipientPeerId;
  public final byte[] recipientNoisePublicKey;
  public final byte[] recipientSigningPublicKey;
  /**
   * Milliseconds; createdAtMs must be at least 0 and expiresAtMs strictly greater than it.
   */
  public final long createdAtMs;
  public final long expiresAtMs;
  /**
   * Must be non-empty for REQUEST, ACCEPT and GRANT; one per-kind case requires it to be empty.
   */
  public final Set capabilities;
  public final TrustProofMethod proofMethod;
  public final byte[] nonce;
  /**
   * Always 32 bytes; depending on the kind's position in the switch below, it must be all zeros or
   * must not be.
   */
  public final byte[] transcriptSha256;
  /**
   * Either empty or 64 bytes, so a message can be built before it has a signature.
   */
  public final byte[] signature;

  public PublicIdentity(
    TrustControlKind kind, TrustActorRole actorRole, byte[] requestId,
    byte[] requesterPeerId, byte[] requesterNoisePublicKey,
    byte[] requesterSigningPublicKey, byte[] recipientPeerId,
    byte[] recipientNoisePublicKey, byte[] recipientSigningPublicKey,
    long createdAtMs, long expiresAtMs, Set capabilities,
    TrustProofMethod proofMethod, byte[] nonce, byte[] transcriptSha256,
    byte[] signature
  ) {
    // Only these six parameters get named null checks; a null recipient array, transcript or
    // signature fails later in the length checks with a NullPointerException.
    Intrinsics.checkNotNullParameter(requestId, "requestId");
    Intrinsics.checkNotNullParameter(requesterPeerId, "requesterPeerId");
    Intrinsics.checkNotNullParameter(requesterNoisePublicKey, "requesterNoisePublicKey");
    Intrinsics.checkNotNullParameter(requesterSigningPublicKey, "requesterSigningPublicKey");
    Intrinsics.checkNotNullParameter(capabilities, "capabilities");
    Intrinsics.checkNotNullParameter(nonce, "nonce");
    // Fields are assigned before validation, but a failed check throws out of the constructor, so
    // no half-checked object reaches the caller.
    this.kind = kind;
    this.actorRole = actorRole;
    this.requestId = requestId;
    this.requesterPeerId = requesterPeerId;
    this.requesterNoisePublicKey = requesterNoisePublicKey;
    this.requesterSigningPublicKey = requesterSigningPublicKey;
    this.recipientPeerId = recipientPeerId;
    this.recipientNoisePublicKey = recipientNoisePublicKey;
    this.recipientSigningPublicKey = recipientSigningPublicKey;
    this.createdAtMs = createdAtMs;
    this.expiresAtMs = expiresAtMs;
    this.capabilities = capabilities;
    this.proofMethod = proofMethod;
    this.nonce = nonce;
    this.transcriptSha256 = transcriptSha256;
    this.signature = signature;

    // For example, a 15-byte or 17-byte request id is rejected here before any other field is
    // looked at.
    if (requestId.length != 16) throw new IllegalArgumentException("invalid trust request id");
    if (requesterPeerId.length != 8 || recipientPeerId.length != 8) {
      throw new IllegalArgumentException("invalid trust peer id");
    }
    if (requesterNoisePublicKey.length != 32 || requesterSigningPublicKey.length != 32 ||
        recipientNoisePublicKey.length != 32 || recipientSigningPublicKey.length != 32) {
      throw new IllegalArgumentException("invalid trust identity key");
    }
    // Compared by content, so two distinct arrays holding the same 8 bytes count as self trust.
    if (Arrays.equals(requesterPeerId, recipientPeerId)) {
      throw new IllegalArgumentException("self trust is invalid");
    }
    // For example, createdAtMs 1000 with expiresAtMs 1000 fails, because a zero-length lifetime is
    // not allowed.
    if (createdAtMs < 0L || expiresAtMs <= createdAtMs) {
      throw new IllegalArgumentException("invalid trust lifetime");
    }
    // The subtraction cannot overflow, because both values are non-negative and expiresAtMs is
    // larger.
    long lifetime = expiresAtMs - createdAtMs;
    // 365 days
    if (lifetime > 31536000000L) {
      throw new IllegalArgumentException("trust lifetime too long");
    }
    // one day
    if (kind == TrustControlKind.REQUEST && lifetime > 86400000L) {
      throw new IllegalArgumentException("request lifetime too long");
    }
    if (nonce.length != 16) throw new IllegalArgumentException("invalid trust nonce");
    if (transcriptSha256.length != 32) {
      throw new IllegalArgumentException("invalid trust transcript");
    }
    // TrustControlCodec.encode accepts only the 64-byte form, so an unsigned message can be
    // checked and digested but not encoded.
    if (signature.length != 0 && signature.length != 64) {
      throw new IllegalArgumentException("invalid trust signature");
    }
    // This check runs before the per-kind switch, so these three kinds never reach a case with an
    // empty set.
    if ((kind == TrustControlKind.REQUEST || kind == TrustControlKind.ACCEPT ||
         kind == TrustControlKind.GRANT) && capabilities.isEmpty()) {
      throw new IllegalArgumentException("at least one capability is required");
    }

    // per-kind rules, in the declaration order of TrustControlKind
    switch (kind.ordinal()) {
      // Requires the requester as actor, no proof method, and an all-zero transcript.
      case 0 -> {
        if (actorRole != TrustActorRole.REQUESTER) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (proofMethod != TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (!allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
      // Requires the recipient as actor, some proof method, and an all-zero transcript.
      case 1 -> {
        if (actorRole != TrustActorRole.RECIPIENT) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (proofMethod == TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (!allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
      // Requires the recipient as actor, but with no proof method and an all-zero transcript.
      case 2 -> {
        if (actorRole != TrustActorRole.RECIPIENT) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (proofMethod != TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (!allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
      // Requires the recipient as actor, some proof method, and a transcript that is not all
      // zeros.
      case 3 -> {
        if (actorRole != TrustActorRole.RECIPIENT) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (proofMethod == TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
      // Places no constraint on actorRole; it only forbids a proof method and requires an all-zero
      // transcript.
      case 4 -> {
        if (proofMethod != TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (!allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
      // The capability set must be empty, so this ordinal cannot belong to REQUEST, ACCEPT or
      // GRANT, which all require a non-empty set above.
      case 5 -> {
        if (actorRole != TrustActorRole.REQUESTER) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (proofMethod == TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (!capabilities.isEmpty()) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
      // Either role may act; a lifetime of 300001 ms fails, while exactly 300000 ms passes.
      case 6 -> {
        if (proofMethod != TrustProofMethod.NONE) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        if (allZero(transcriptSha256)) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        // five minutes
        if (expiresAtMs - createdAtMs > 300000L) {
          throw new IllegalArgumentException("Failed requirement.");
        }
      }
    }
  }

  /**
   * Returns true for an empty array; here it is only called on the 32-byte transcript.
   */
  private static boolean allZero(byte[] bytes) {
    for (byte value : bytes) {
      if (value != 0) return false;
    }
    return true;
  }

  // each set bit in flags takes the original's value instead of the argument
  public static PublicIdentity copy(
    PublicIdentity original, TrustControlKind kind, TrustActorRole actorRole, byte[] requestId,
    byte[] requesterPeerId, byte[] requesterNoisePublicKey, byte[] requesterSigningPublicKey,
    byte[] recipientPeerId, byte[] recipientNoisePublicKey, byte[] recipientSigningPublicKey,
    long createdAtMs, long expiresAtMs, Set capabilities, TrustProofMethod proofMethod,
    byte[] nonce, byte[] transcriptSha256, byte[] signature, int flags
  ) {
    // The bits run from 1 up to 16384, in parameter order; signature has no bit and always comes
    // from the argument. For example, flags 3 keeps the original kind and actorRole and takes
    // every other field from the arguments.
    if ((flags & 1) != 0) kind = original.kind;
    if ((flags & 2) != 0) actorRole = original.actorRole;
    if ((flags & 4) != 0) requestId = original.requestId;
    if ((flags & 8) != 0) requesterPeerId = original.requesterPeerId;
    if ((flags & 16) != 0) requesterNoisePublicKey = original.requesterNoisePublicKey;
    if ((flags & 32) != 0) requesterSigningPublicKey = original.requesterSigningPublicKey;
    if ((flags & 64) != 0) recipientPeerId = original.recipientPeerId;
    if ((flags & 128) != 0) recipientNoisePublicKey = original.recipientNoisePublicKey;
    if ((flags & 256) != 0) recipientSigningPublicKey = original.recipientSigningPublicKey;
    if ((flags & 512) != 0) createdAtMs = original.createdAtMs;
    if ((flags & 1024) != 0) expiresAtMs = original.expiresAtMs;
    if ((flags & 2048) != 0) capabilities = original.capabilities;
    if ((flags & 4096) != 0) proofMethod = original.proofMethod;
    if ((flags & 8192) != 0) nonce = original.nonce;
    if ((flags & 16384) != 0) transcriptSha256 = original.transcriptSha256;
    // These checks run after the substitution, so a null argument whose bit is set has already
    // been replaced by the original's value.
    Intrinsics.checkNotNullParameter(requestId, "requestId");
    Intrinsics.checkNotNullParameter(requesterPeerId, "requesterPeerId");
    Intrinsics.checkNotNullParameter(requesterNoisePublicKey, "requesterNoisePublicKey");
    Intrinsics.checkNotNullParameter(requesterSigningPublicKey, "requesterSigningPublicKey");
    Intrinsics.checkNotNullParameter(capabilities, "capabilities");
    Intrinsics.checkNotNullParameter(nonce, "nonce");
    Intrinsics.checkNotNullParameter(signature, "signature");
    // The constructor repeats all validation, so a copy with an invalid combination, such as a
    // lifetime that is too long, throws.
    return new PublicIdentity(
        kind, actorRole, requestId, requesterPeerId, requesterNoisePublicKey,
        requesterSigningPublicKey, recipientPeerId, recipientNoisePublicKey,
        recipientSigningPublicKey, createdAtMs, expiresAtMs, capabilities, proofMethod,
        nonce, transcriptSha256, signature
    );
  }

  /**
   * Returns a new array on each call, so a caller that changes it does not alter this message.
   */
  public final byte[] getActorPeerId() {
    byte[] peerId = switch (actorRole) {
      case REQUESTER -> requesterPeerId;
      case RECIPIENT -> recipientPeerId;
    };
    return Arrays.copyOf(peerId, peerId.length);
  }

  public final byte[] getActorSigningKey() {
    byte[] key = switch (actorRole) {
      case REQUESTER -> requesterSigningPublicKey;
      case RECIPIENT -> recipientSigningPublicKey;
    };
    return Arrays.copyOf(key, key.length);
  }

  /**
   * Since the constructor makes the two peer ids differ, at most one branch can match; the method
   * returns null when localPeerId is neither peer.
   */
  public final byte[] getOtherPeerId(byte[] localPeerId) {
    Intrinsics.checkNotNullParameter(localPeerId, "localPeerId");
    if (Arrays.equals(localPeerId, requesterPeerId)) {
      return Arrays.copyOf(recipientPeerId, recipientPeerId.length);
    }
    if (Arrays.equals(localPeerId, recipientPeerId)) {
      return Arrays.copyOf(requesterPeerId, requesterPeerId.length);
    }
    return null;
  }

  /**
   * Array fields are compared by content with Arrays.equals, which is what makes two decoded
   * copies of the same bytes equal.
   */
  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PublicIdentity)) return false;
    PublicIdentity identity = (PublicIdentity) other;
    return kind == identity.kind &&
        actorRole == identity.actorRole &&
        Arrays.equals(requestId, identity.requestId) &&
        Arrays.equals(requesterPeerId, identity.requesterPeerId) &&
        Arrays.equals(requesterNoisePublicKey, identity.requesterNoisePublicKey) &&
        Arrays.equals(requesterSigningPublicKey, identity.requesterSigningPublicKey) &&
        Arrays.equals(recipientPeerId, identity.recipientPeerId) &&
        Arrays.equals(recipientNoisePublicKey, identity.recipientNoisePublicKey) &&
        Arrays.equals(recipientSigningPublicKey, identity.recipientSigningPublicKey) &&
        createdAtMs == identity.createdAtMs &&
        expiresAtMs == identity.expiresAtMs &&
        Intrinsics.areEqual(capabilities, identity.capabilities) &&
        proofMethod == identity.proofMethod &&
        Arrays.equals(nonce, identity.nonce) &&
        Arrays.equals(transcriptSha256, identity.transcriptSha256) &&
        Arrays.equals(signature, identity.signature);
  }

  /**
   * Folds every field with multiplier 31 in the same order as equals, using content hashes for
   * arrays, so equal messages get equal hashes.
   */
  @Override
  public final int hashCode() {
    int hash = kind.hashCode();
    hash = 31 * hash + actorRole.hashCode();
    hash = 31 * hash + Arrays.hashCode(requestId);
    hash = 31 * hash + Arrays.hashCode(requesterPeerId);
    hash = 31 * hash + Arrays.hashCode(requesterNoisePublicKey);
    hash = 31 * hash + Arrays.hashCode(requesterSigningPublicKey);
    hash = 31 * hash + Arrays.hashCode(recipientPeerId);
    hash = 31 * hash + Arrays.hashCode(recipientNoisePublicKey);
    hash = 31 * hash + Arrays.hashCode(recipientSigningPublicKey);
    hash = 31 * hash + java.lang.Long.hashCode(createdAtMs);
    hash = 31 * hash + java.lang.Long.hashCode(expiresAtMs);
    hash = 31 * hash + capabilities.hashCode();
    hash = 31 * hash + proofMethod.hashCode();
    hash = 31 * hash + Arrays.hashCode(nonce);
    hash = 31 * hash + Arrays.hashCode(transcriptSha256);
    hash = 31 * hash + Arrays.hashCode(signature);
    return hash;
  }

  /**
   * Arrays print as signed decimal lists such as [1, -2], so bytes above 127 appear negative; the
   * output starts with "TrustControlMessage(".
   */
  @Override
  public final String toString() {
    String requestId = Arrays.toString(this.requestId);
    String requesterPeerId = Arrays.toString(this.requesterPeerId);
    String requesterNoisePublicKey = Arrays.toString(this.requesterNoisePublicKey);
    String requesterSigningPublicKey = Arrays.toString(this.requesterSigningPublicKey);
    String recipientPeerId = Arrays.toString(this.recipientPeerId);
    String recipientNoisePublicKey = Arrays.toString(this.recipientNoisePublicKey);
    String recipientSigningPublicKey = Arrays.toString(this.recipientSigningPublicKey);
    String nonce = Arrays.toString(this.nonce);
    String transcriptSha256 = Arrays.toString(this.transcriptSha256);
    String signature = Arrays.toString(this.signature);

    StringBuilder result = new StringBuilder();
    result.append("TrustControlMessage(kind=").append(kind);
    result.append(", actorRole=").append(actorRole);
    result.append(", requestId=").append(requestId);
    result.append(", requesterPeerId=").append(requesterPeerId);
    result.append(", requesterNoisePublicKey=").append(requesterNoisePublicKey);
    result.append(", requesterSigningPublicKey=").append(requesterSigningPublicKey);
    result.append(", recipientPeerId=").append(recipientPeerId);
    result.append(", recipientNoisePublicKey=").append(recipientNoisePublicKey);
    result.append(", recipientSigningPublicKey=").append(recipientSigningPublicKey);
    result.append(", createdAtMs=").append(createdAtMs);
    result.append(", expiresAtMs=").append(expiresAtMs);
    result.append(", capabilities=").append(capabilities);
    result.append(", proofMethod=").append(proofMethod);
    result.append(", nonce=").append(nonce);
    result.append(", transcriptSha256=").append(transcriptSha256);
    result.append(", signature=").append(signature);
    result.append(")");
    return result.toString();
  }
}

/*
 * Validates and holds one sealed envelope for a circle. The constructor copies the three byte
 * arrays first and then runs its checks on the copies. It rejects an epoch below 1, a manifest
 * hash that is not exactly 32 bytes, a sealed epoch key outside 1 to 512 bytes, and a signature
 * that is neither empty nor 64 bytes.
 */
package app.circle;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;
import dallavex.CirclePublicKey;

public final class SealedEnvelope {
  public final CircleId2 circleId;
  public final long epoch;
  public final byte[] manifestHash;
  public final CirclePublicKey recipientSerial;
  public final CircleId sealingKey;
  public final byte[] sealedEpochKey;
  public final byte[] signature;

  public SealedEnvelope(CircleId2 circleId, long epoch, CirclePublicKey recipientSerial, byte[] manifestHash, CircleId sealingKey, byte[] sealedEpochKey, byte[] signature) {
    Intrinsics.checkNotNullParameter(circleId, "circleId");
    Intrinsics.checkNotNullParameter(recipientSerial, "recipientDeviceSerial");
    this.circleId = circleId;
    this.epoch = epoch;
    this.recipientSerial = recipientSerial;
    this.sealingKey = sealingKey;
    // Copying before validating means the checks run on the arrays the object keeps, and later
    // changes to the caller's arrays cannot alter them. A null array throws NullPointerException
    // from Arrays.copyOf.
    byte[] hashCopy = Arrays.copyOf(manifestHash, manifestHash.length);
    Intrinsics.checkNotNullExpressionValue(hashCopy, "copyOf(...)");
    this.manifestHash = hashCopy;
    byte[] keyCopy = Arrays.copyOf(sealedEpochKey, sealedEpochKey.length);
    Intrinsics.checkNotNullExpressionValue(keyCopy, "copyOf(...)");
    this.sealedEpochKey = keyCopy;
    byte[] signatureCopy = Arrays.copyOf(signature, signature.length);
    Intrinsics.checkNotNullExpressionValue(signatureCopy, "copyOf(...)");
    this.signature = signatureCopy;
    if (epoch < 1) {
      throw new IllegalArgumentException("invalid envelope epoch".toString());
    }
    if (this.manifestHash.length != 32) {
      throw new IllegalArgumentException("invalid manifest hash".toString());
    }
    int length = this.sealedEpochKey.length;
    // The bound "< 513" allows at most 512 bytes, so 512 passes while 0 and 513 both throw.
    if (!(1 <= length && length < 513)) {
      throw new IllegalArgumentException("invalid sealed epoch key".toString());
    }
    // An empty signature marks an unsigned envelope.
    if (this.signature.length == 0 || this.signature.length == 64) {
      return;
    }
    throw new IllegalArgumentException("invalid envelope signature".toString());
  }
}

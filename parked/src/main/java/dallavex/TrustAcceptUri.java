/*
 * Turns a signed ACCEPT message whose proof method is QR into a URI: the prefix followed by the
 * codec's full encoding as lowercase hex.
 */
package dallavex;

import app.renbero.shared.trust.TrustControlKind;
import app.renbero.shared.trust.TrustProofMethod;

import intrinsics.Intrinsics;
import app.renbero.sync2.StringBuilders;

public abstract class TrustAcceptUri {
  public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  public static String toUri(PublicIdentity message) {
    Intrinsics.checkNotNullParameter(message, "message");
    if (message.kind != TrustControlKind.ACCEPT ||
        message.proofMethod != TrustProofMethod.QR) {
      throw new IllegalArgumentException("Failed requirement.");
    }

    byte[] encoded = TrustControlCodec.encode(message);
    StringBuilder output = new StringBuilder(encoded.length * 2);
    for (byte value : encoded) {
      // Masking gives 0 to 255, so the high nibble comes first; byte -85 becomes "ab".
      int unsigned = value & 0xff;
      output.append(HEX_DIGITS[unsigned >>> 4]);
      output.append(HEX_DIGITS[unsigned & 0x0f]);
    }
    return StringBuilders.concat("renbero:trust:v1:", output.toString());
  }
}

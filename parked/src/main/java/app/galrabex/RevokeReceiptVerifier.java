/*
 * Decides whether a receipt answers a given revoke. The kinds must be REVOKE and REVOKE_RECEIPT,
 * and the sequence, name and every byte-array field must match. The supplied digest must be
 * exactly 32 bytes long and equal the receipt's revoke digest. The first mismatch returns false
 * rather than throwing.
 */
package app.galrabex;

import app.renbero.shared.trust.TrustControlKind;
import app.dallavex.TrustRequest;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public abstract class RevokeReceiptVerifier {

    /**
     * True if {@code receipt} is a revoke receipt matching {@code revoke} field by field and
     * carrying the given 32-byte digest of the signed revoke.
     */
    public static boolean isRevokeReceipt(
        final TrustRequest revoke,
        final TrustRequest receipt,
        final byte[] signedRevokeSha256
    ) {
        Intrinsics.checkNotNullParameter(revoke, "revoke"); //$NON-NLS-1$
        // Receipt gets no null check here, so a null receipt throws at its first getter call.
        Intrinsics.checkNotNullParameter(signedRevokeSha256, "signedRevokeSha256"); //$NON-NLS-1$
        if (revoke.getKind() != TrustControlKind.REVOKE || receipt.getKind() != TrustControlKind.REVOKE_RECEIPT) {
            return false;
        }
        if (revoke.getSequence() != receipt.getSequence()) {
            return false;
        }
        // Intrinsics.areEqual treats two null names as equal.
        if (!Intrinsics.areEqual(revoke.getName(), receipt.getName())) {
            return false;
        }
        // Arrays.equals counts two null arrays as equal, but a null array and an empty one as
        // different.
        if (
            !Arrays.equals(revoke.getPubKey(), receipt.getPubKey())
            || !Arrays.equals(revoke.getPeerId(), receipt.getPeerId())
            || !Arrays.equals(revoke.getOtherPeerId(), receipt.getOtherPeerId())
            || !Arrays.equals(revoke.getSalt(), receipt.getSalt())
            || !Arrays.equals(revoke.getLabel(), receipt.getLabel())
            || !Arrays.equals(revoke.getTag(), receipt.getTag())
            || !Arrays.equals(revoke.getExtra(), receipt.getExtra())
        ) {
            return false;
        }
        return signedRevokeSha256.length == 32 && Arrays.equals(signedRevokeSha256, receipt.getRevokeDigest());
    }
}

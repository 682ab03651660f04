package app.browser;

import java.util.Arrays;

import app.renbero.internal.DigestMixer;
import app.renbero.regex.StringUtils;
import kotlin.text.StringsKt;

public final class BrowserPairingInvite {
    public final byte[] identityPublicKey;
    public final String signalingInvite;

    public BrowserPairingInvite(String signalingInvite, byte[] identityPublicKey) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(identityPublicKey, "identityPublicKey");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(signalingInvite, "signalingInvite");
        this.identityPublicKey = identityPublicKey;
        this.signalingInvite = signalingInvite;
        byte[] key = this.identityPublicKey;
        boolean hasNonZeroByte = false;
        if (key.length == 32) {
            for (byte b : key) {
                if (b != 0) {
                    hasNonZeroByte = true;
                    break;
                }
            }
        }
        if (!hasNonZeroByte) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The encoded invite must be 1..8192 long and must not contain a NUL character.
        int length = StringsKt.encodeToByteArray(this.signalingInvite).length;
        if (1 <= length && length < 8193 && !StringUtils.contains(this.signalingInvite, '\u0000')) {
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BrowserPairingInvite)) {
            return false;
        }
        BrowserPairingInvite browserPairingInvite = (BrowserPairingInvite) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.identityPublicKey, browserPairingInvite.identityPublicKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.signalingInvite, browserPairingInvite.signalingInvite);
    }

    public final int hashCode() {
        return this.signalingInvite.hashCode() + (Arrays.hashCode(this.identityPublicKey) * 31);
    }

    public final String toString() {
        return DigestMixer.concat(new StringBuilder("BrowserPairingInvite(identityPublicKey=").append(Arrays.toString(this.identityPublicKey)).append(", signalingInvite="), this.signalingInvite, ")");
    }
}

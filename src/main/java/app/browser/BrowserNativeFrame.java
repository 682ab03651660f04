/*
 * Holds one frame's direction, kind, sequence number, session id and ciphertext with tag. The
 * constructor throws IllegalArgumentException for any size outside the limits, so every built
 * instance meets them. Equality, hashing and printing cover all five fields.
 */
package app.browser;

import app.renbero.internal.DigestMixer;
import app.renbero.internal.NumberFormatter;
import app.renbero.shared.online.BrowserNativeDirection;
import app.renbero.shared.online.BrowserNativeFrameKind;

import java.util.Arrays;

public final class BrowserNativeFrame {
    public final BrowserNativeDirection direction;
    public final BrowserNativeFrameKind frameKind;
    public final long sequence;
    public final byte[] sessionId;
    public final byte[] ciphertextAndTag;

    public BrowserNativeFrame(BrowserNativeDirection direction, BrowserNativeFrameKind frameKind, long sequence, byte[] sessionId, byte[] ciphertextAndTag) {
        super();
        this.direction = direction;
        this.frameKind = frameKind;
        this.sequence = sequence;
        this.sessionId = sessionId;
        this.ciphertextAndTag = ciphertextAndTag;
        // sessionId must be exactly 16 bytes; a null array throws NullPointerException here
        // instead.
        if (this.sessionId.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Fewer than 16 bytes are refused, so an empty ciphertextAndTag never gets through.
        if (this.ciphertextAndTag.length < 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // With the fixed 31 added, the total may reach 65536, so ciphertextAndTag can be at most
        // 65505 bytes: 65505 passes and 65506 throws.
        if (16 + 15 + this.ciphertextAndTag.length > 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public final boolean equals(Object other) {
        // The identity check answers for the same instance before any field is compared.
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowserNativeFrame)) {
            return false;
        }
        BrowserNativeFrame browserNativeFrame = (BrowserNativeFrame)other;
        return this.direction == browserNativeFrame.direction && this.frameKind == browserNativeFrame.frameKind && this.sequence == browserNativeFrame.sequence && kotlin.jvm.internal.Intrinsics.areEqual((Object)this.sessionId, (Object)browserNativeFrame.sessionId) && kotlin.jvm.internal.Intrinsics.areEqual((Object)this.ciphertextAndTag, (Object)browserNativeFrame.ciphertextAndTag);
    }

    @Override
    public final int hashCode() {
        // direction, kind and sequence are folded in by multiplying by 31 at each step, before
        // sessionId and ciphertextAndTag are mixed in.
        return DigestMixer.combine(((this.direction.hashCode() * 31 + this.frameKind.hashCode()) * 31 + Long.hashCode(this.sequence)) * 31, 31, this.sessionId) + Arrays.hashCode(this.ciphertextAndTag);
    }

    @Override
    public final String toString() {
        return "BrowserNativeFrame(direction=" + (Object)this.direction + ", kind=" + (Object)this.frameKind + ", sequence=" + NumberFormatter.format(10, this.sequence) + ", sessionId=" + Arrays.toString(this.sessionId) + ", ciphertextAndTag=" + Arrays.toString(this.ciphertextAndTag) + ")";
    }
}

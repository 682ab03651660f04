/*
 * Pairs a frame kind with its opened cleartext bytes as a value type with equality, hashing and
 * printing.
 */
package app.browser;

import app.renbero.shared.online.BrowserNativeFrameKind;

import java.util.Arrays;

/**
 * Puts no length rule on cleartext. Equality compares frameKind by reference and cleartext through
 * kotlin.jvm.internal.Intrinsics.areEqual.
 */
public final class BrowserNativeOpenedFrame {
    public final BrowserNativeFrameKind frameKind;
    public final byte[] cleartext;

    public BrowserNativeOpenedFrame(BrowserNativeFrameKind frameKind, byte[] cleartext) {
        super();
        this.frameKind = frameKind;
        // The array is stored without copying, so later writes to it are visible through this
        // object.
        this.cleartext = cleartext;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowserNativeOpenedFrame)) {
            return false;
        }
        BrowserNativeOpenedFrame browserNativeOpenedFrame = (BrowserNativeOpenedFrame)other;
        return this.frameKind == browserNativeOpenedFrame.frameKind && kotlin.jvm.internal.Intrinsics.areEqual((Object)this.cleartext, (Object)browserNativeOpenedFrame.cleartext);
    }

    @Override
    public final int hashCode() {
        // The kind's hash times 31, plus the content hash of cleartext; a null frameKind throws
        // NullPointerException here.
        return this.frameKind.hashCode() * 31 + Arrays.hashCode(this.cleartext);
    }

    @Override
    public final String toString() {
        // The whole cleartext is printed byte by byte, so the string grows with the payload.
        return "BrowserNativeOpenedFrame(kind=" + (Object)this.frameKind + ", cleartext=" + Arrays.toString(this.cleartext) + ")";
    }
}

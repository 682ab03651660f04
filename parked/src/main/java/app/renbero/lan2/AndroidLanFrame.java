/*
 * Holds one LAN frame: a type, an 8-byte source peer id and a payload of at most 65,536 bytes.
 * Both sizes are enforced when the frame is built, and hashCode and toString read the contents of
 * the arrays.
 */
package app.renbero.lan2;

import app.renbero.lan.AndroidLanFrameType;

import java.util.Arrays;
import java.util.Objects;

public final class AndroidLanFrame {
    public final AndroidLanFrameType type;
    public final byte[] sourcePeerId;
    public final byte[] payload;

    /**
     * The arrays are stored as given, not copied, so later changes the caller makes to them show
     * through the fields. A 7- or 9-byte peer id, or a 65,537-byte payload, throws
     * IllegalArgumentException; a 65,536-byte payload is accepted.
     */
    public AndroidLanFrame(AndroidLanFrameType type, byte[] sourcePeerId, byte[] payload) {
        this.type = type;
        this.sourcePeerId = sourcePeerId;
        this.payload = payload;
        if (sourcePeerId.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (payload.length > 65_536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    // The byte arrays are compared by reference here; hashCode and toString use their contents.
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AndroidLanFrame)) {
            return false;
        }
        AndroidLanFrame frame = (AndroidLanFrame) other;
        return type == frame.type &&
            Objects.equals(sourcePeerId, frame.sourcePeerId) &&
            Objects.equals(payload, frame.payload);
    }

    @Override
    public final int hashCode() {
        // type must be non-null here, or this throws; the two arrays are folded in by content
        // using the usual multiply-by-31 scheme.
        int result = type.hashCode();
        result = 31 * result + Arrays.hashCode(sourcePeerId);
        result = 31 * result + Arrays.hashCode(payload);
        return result;
    }

    @Override
    public final String toString() {
        return "AndroidLanFrame(type=" + type + ", sourcePeerId=" + Arrays.toString(sourcePeerId)
            + ", payload=" + Arrays.toString(payload) + ")";
    }
}

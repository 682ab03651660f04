/*
 * Wraps raw packet bytes; equals compares the array by identity through Intrinsics.areEqual, while
 * hashCode and toString use its contents.
 */
package app.ble;

import P5.b8_2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class Packet extends b8_2 {
    public final byte[] bytes;

    public Packet(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Packet)) {
            return false;
        }
        return Intrinsics.areEqual((Object) this.bytes, (Object) ((Packet) obj).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    public String toString() {
        return "Packet(bytes=" + Arrays.toString(this.bytes) + ")";
    }
}

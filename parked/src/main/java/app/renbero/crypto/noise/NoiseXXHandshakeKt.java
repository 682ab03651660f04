package app.renbero.crypto.noise;

import Preconditions.Intrinsics;

import java.util.ArrayList;

public abstract class NoiseXXHandshakeKt {
    /**
     * Appends every byte of data to the list, boxing each one; an empty array adds nothing.
     */
    static final void plusAssign(ArrayList<Byte> $this$plusAssign, byte[] data) {
        Intrinsics.checkNotNullParameter($this$plusAssign, "<this>");

        for (byte b : data) {
            $this$plusAssign.add(b);
        }
    }
}

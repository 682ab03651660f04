package app.browser;

import A.U0_2;

import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk;

import java.io.Serializable;

/**
 * Holds three values under generic slots. The two constructors store different types in them.
 */
public final class Envelope {
    public final Object type;
    public final Serializable body;
    public final Object payload;
    public Object continuation;
    /**
     * Stays -1 unless the byte-array constructor sets it.
     */
    public long index = -1;

    public Envelope(byte[] type, byte[] body, long index, byte[] payload, AwaitSdpContinuation continuation) {
        this.type = type;
        this.body = body;
        this.index = index;
        this.payload = payload;
        this.continuation = continuation;
    }

    public Envelope(I1.l_2 type, U0_2 body, CameraUseInconsistentTimebaseQuirk quirk) {
        this.type = type;
        this.body = body;
        this.payload = quirk;
    }
}

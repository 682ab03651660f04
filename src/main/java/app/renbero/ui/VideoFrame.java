/*
 * A value holder for a bitmap frame with a duration in milliseconds and a circle flag; closing it
 * recycles the bitmap.
 */
package app.renbero.ui;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class VideoFrame implements ClosableResource {
    public final Bitmap bitmap;
    public final long durationMs;
    public final boolean circle;

    public VideoFrame(Bitmap bitmap, long durationMs, boolean circle) {
        this.bitmap = bitmap;
        this.durationMs = durationMs;
        this.circle = circle;
    }

    @Override
    public final void close() {
        // Recycling frees the bitmap's pixel memory, so any other holder of the same bitmap can no
        // longer draw it.
        this.bitmap.recycle();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoFrame)) {
            return false;
        }
        VideoFrame videoFrame = (VideoFrame) obj;
        // Two frames are equal only when their bitmaps are equal, their durations match and their
        // circle flags match.
        return Intrinsics.areEqual(this.bitmap, videoFrame.bitmap) && this.durationMs == videoFrame.durationMs && this.circle == videoFrame.circle;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the same three fields that equals compares.
        return Boolean.hashCode(this.circle) + com.google.crypto.tink.shaded.protobuf.a_2.e(this.durationMs, this.bitmap.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "Video(bitmap=" + this.bitmap + ", durationMs=" + this.durationMs + ", circle=" + this.circle + ")";
    }
}

/*
 * Holds five immutable values: width, height, durationMs and the video and audio MIME strings. It
 * provides equality over all five, a hash built from the same fields, and a readable string. The
 * string always ends with sensitiveMetadataStripped=true, which is fixed text rather than a field.
 */
package app.renbero.ui;

import app.renbero.internal.DigestMixer;

public final class VideoCircleOutputProof {
    public final int width;
    public final int height;
    public final long durationMs;
    public final String videoMime;
    public final String audioMime;

    public VideoCircleOutputProof(int width, int height, long durationMs, String videoMime, String audioMime) {
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        this.videoMime = videoMime;
        this.audioMime = audioMime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof VideoCircleOutputProof) {
            VideoCircleOutputProof videoCircleOutputProof = (VideoCircleOutputProof) obj;
            // Equality compares every field. videoMime and audioMime must be non-null on this
            // side, because their equals is called directly.
            if (this.width == videoCircleOutputProof.width && height == videoCircleOutputProof.height && durationMs == videoCircleOutputProof.durationMs && videoMime.equals(videoCircleOutputProof.videoMime) && audioMime.equals(videoCircleOutputProof.audioMime)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds width, height, durationMs, videoMime and audioMime in that order, passing 31 at
        // each step, and then adds the constant Boolean.hashCode(true).
        return Boolean.hashCode(true) + org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.e(this.durationMs, com.google.crypto.tink.shaded.protobuf.a_2.b(this.height, Integer.hashCode(this.width) * 31, 31), 31), 31, videoMime), 31, audioMime);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VideoCircleOutputProof(width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(", videoMime=");
        sb.append(this.videoMime);
        sb.append(", audioMime=");
        // DigestMixer.finish receives the builder, audioMime and the closing text. The flag in the
        // output is therefore a constant and plays no part in equals.
        return DigestMixer.finish(sb, this.audioMime, ", sensitiveMetadataStripped=true)");
    }
}

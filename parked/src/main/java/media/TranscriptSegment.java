package media;

import Preconditions.Intrinsics;

import app.renbero.regex.StringUtils2;

public final class TranscriptSegment {

    public final long startMs;
    public final long endMs;
    public final String text;

    public final Integer confidenceMicros;

    public TranscriptSegment(long startMs, long endMs, String text, Integer confidenceMicros) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
        this.confidenceMicros = confidenceMicros;
        if (startMs < 0 || endMs <= startMs) {
            throw new IllegalArgumentException("invalid transcript segment interval");
        }
        byte[] utf8Bytes = StringUtils2.utf8Bytes(text);
        if (utf8Bytes.length == 0 || utf8Bytes.length > 4096) {
            throw new IllegalArgumentException("invalid transcript segment text");
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u0000') {
                throw new IllegalArgumentException("transcript segment contains NUL");
            }
        }
        Integer num = this.confidenceMicros;
        if (num != null) {
            int intValue = num.intValue();
            if (intValue < 0 || intValue > 1000000) {
                throw new IllegalArgumentException("invalid confidence");
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TranscriptSegment)) {
            return false;
        }
        TranscriptSegment other = (TranscriptSegment) obj;
        if (this.startMs != other.startMs) {
            return false;
        }
        if (this.endMs != other.endMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, other.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.confidenceMicros, other.confidenceMicros)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int endHash = com.google.crypto.tink.shaded.protobuf.a_2.e(this.endMs, Long.hashCode(this.startMs) * 31, 31);
        int textHash = org.bouncycastle.jcajce.provider.digest.a_2.a(endHash, 31, this.text);
        Integer num = this.confidenceMicros;
        return textHash + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "TranscriptSegment(startMs=" + this.startMs + ", endMs=" + this.endMs + ", text=" + this.text + ", confidenceMicros=" + this.confidenceMicros + ")";
    }
}

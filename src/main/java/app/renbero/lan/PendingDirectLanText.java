/*
 * Holds one outgoing direct text waiting for delivery. It records the target peer and logical
 * message id as hex strings, the enqueue time and the text. It also holds an optional reply target
 * with its preview and an optional expiry time. Instances are immutable value objects compared
 * over all seven fields.
 */
package app.renbero.lan;

import java.util.Objects;

public final class PendingDirectLanText {
    public final String peerHex;
    public final String logicalMessageIdHex;
    public final long timestampMs;
    public final String text;
    public final String replyToMessageIdHex;
    public final String replyPreview;
    public final Long expiresAtMillis;

    public PendingDirectLanText(String peerHex, String logicalMessageIdHex, long timestampMs, String text, String replyToMessageIdHex, String replyPreview, Long expiresAtMillis) {
        this.peerHex = peerHex;
        this.logicalMessageIdHex = logicalMessageIdHex;
        this.timestampMs = timestampMs;
        this.text = text;
        this.replyToMessageIdHex = replyToMessageIdHex;
        this.replyPreview = replyPreview;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** A plain text with no reply and no expiry. */
    public PendingDirectLanText(String peerHex, String logicalMessageIdHex, long timestampMs, String text) {
        this(peerHex, logicalMessageIdHex, timestampMs, text, null, null, null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingDirectLanText)) {
            return false;
        }
        PendingDirectLanText otherText = (PendingDirectLanText) obj;
        // Equality includes the timestamp, so two copies of one message id enqueued at different
        // times are unequal. The queue looks entries up through logicalMessageIdHex instead.
        if (!Objects.equals(this.peerHex, otherText.peerHex) || !Objects.equals(this.logicalMessageIdHex, otherText.logicalMessageIdHex) || this.timestampMs != otherText.timestampMs || !Objects.equals(this.text, otherText.text) || !Objects.equals(this.replyToMessageIdHex, otherText.replyToMessageIdHex) || !Objects.equals(this.replyPreview, otherText.replyPreview) || !Objects.equals(this.expiresAtMillis, otherText.expiresAtMillis)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // peerHex, logicalMessageIdHex and text are hashed directly and must not be null, while
        // the three optional fields add 0 when null. The timestamp folds as in Long.hashCode: for
        // 0x100000002 the high half 1 XOR the low half 2 gives 3.
        int hashCode = ((this.peerHex.hashCode() * 31) + this.logicalMessageIdHex.hashCode()) * 31;
        long j = this.timestampMs;
        int m = (((hashCode + ((int) (j ^ (j >>> 32)))) * 31) + this.text.hashCode()) * 31;
        String str = this.replyToMessageIdHex;
        int i = 0;
        int hashCode2 = (m + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.replyPreview;
        int hashCode3 = (hashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        Long l = this.expiresAtMillis;
        if (l != null) {
            i = l.hashCode();
        }
        return hashCode3 + i;
    }

    @Override
    public final String toString() {
        // Every field is printed, including the message text and the reply preview.
        StringBuilder m = new StringBuilder("PendingDirectLanText(peerHex=");
        m.append(this.peerHex);
        m.append(", logicalMessageIdHex=");
        m.append(this.logicalMessageIdHex);
        m.append(", timestampMs=");
        m.append(this.timestampMs);
        m.append(", text=");
        m.append(this.text);
        m.append(", replyToMessageIdHex=");
        m.append(this.replyToMessageIdHex);
        m.append(", replyPreview=");
        m.append(this.replyPreview);
        m.append(", expiresAtMillis=");
        m.append(this.expiresAtMillis);
        m.append(")");
        return m.toString();
    }
}

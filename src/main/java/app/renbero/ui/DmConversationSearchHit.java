package app.renbero.ui;

/**
 * One search result. The key, title and subtitle are required, while the message and attachment
 * ids may be null.
 */
public final class DmConversationSearchHit {
    public final String key;
    public final String title;
    public final String subtitle;
    public final String messageId;
    public final String attachmentId;

    /**
     * The key, title and subtitle must be non-null, and each check throws otherwise. The defaults
     * mask is applied only here and is not stored.
     */
    public DmConversationSearchHit(String key, String title, String subtitle, String messageId, String attachmentId, int defaults) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        // Bits 8 and 16 of the mask replace the ids with null.
        String resolvedMessageId = (defaults & 8) != 0 ? null : messageId;
        String resolvedAttachmentId = (defaults & 0x10) != 0 ? null : attachmentId;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.messageId = resolvedMessageId;
        this.attachmentId = resolvedAttachmentId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DmConversationSearchHit)) {
            return false;
        }
        DmConversationSearchHit hit = (DmConversationSearchHit) other;
        String otherKey = hit.key;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.key, otherKey)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(title, hit.title)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(subtitle, hit.subtitle)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(messageId, hit.messageId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(attachmentId, hit.attachmentId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the standard 31-multiplier fold over key, title and subtitle. A null id adds 0 at
        // its step.
        int result = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(this.key.hashCode()
                * 31, 31, title), 31, subtitle);
        String messageId = this.messageId;
        int withMessage = (result + (messageId == null ? 0 : messageId.hashCode())) * 31;
        String attachmentId = this.attachmentId;
        // With both ids null, the result is the folded string hash times 31, plus 0.
        return withMessage + (attachmentId != null ? attachmentId.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return P5.x0_2.m(new StringBuilder("DmConversationSearchHit(key=").append(key).append(", title=").append(title)
                .append(", subtitle=").append(subtitle).append(", messageId=").append(messageId).append(", attachmentId="), attachmentId, ")");
    }
}

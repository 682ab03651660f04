/*
 * Immutable record of one searchable message: id, time, text, optional attachment name and a
 * deletion flag. Equality and hash cover all five fields.
 */
package app.chat.action;

import kotlin.jvm.internal.Intrinsics;

public final class LocalConversationSearchItem {
    public final String messageId;
    public final long timestampMs;
    public final boolean deletedForEveryone;
    public final String text;
    public final String attachmentDisplayName;

    /**
     * Bit 8 of defaults forces attachmentDisplayName to null and bit 16 forces deletedForEveryone
     * to false; other bits have no effect here. Example: defaults=24 yields no attachment and a
     * not-deleted item whatever is passed.
     */
    public LocalConversationSearchItem(String messageId, long timestampMs, String text, String attachmentDisplayName, boolean deletedForEveryone, int defaults) {
        // Set bits in defaults leave the matching parameters at their default values.
        String resolvedAttachmentName = (defaults & 8) != 0 ? null : attachmentDisplayName;
        boolean resolvedDeleted = (defaults & 16) != 0 ? false : deletedForEveryone;
        // A null messageId or text is rejected here, after the defaults are applied but before any
        // field is set.
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(text, "text");
        this.messageId = messageId;
        this.timestampMs = timestampMs;
        this.text = text;
        this.attachmentDisplayName = resolvedAttachmentName;
        this.deletedForEveryone = resolvedDeleted;
    }

    public final String getMessageId() {
        return this.messageId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalConversationSearchItem)) {
            return false;
        }
        LocalConversationSearchItem localConversationSearchItem = (LocalConversationSearchItem) obj;
        if (!Intrinsics.areEqual(this.messageId, localConversationSearchItem.messageId) || this.timestampMs != localConversationSearchItem.timestampMs || !Intrinsics.areEqual(this.text, localConversationSearchItem.text) || !Intrinsics.areEqual(this.attachmentDisplayName, localConversationSearchItem.attachmentDisplayName) || this.deletedForEveryone != localConversationSearchItem.deletedForEveryone) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.e(this.timestampMs, this.messageId.hashCode() * 31, 31), 31, this.text);
        String str = this.attachmentDisplayName;
        // A null attachment name contributes 0, and the deletion flag's hash is added last.
        return Boolean.hashCode(this.deletedForEveryone) + ((hash + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LocalConversationSearchItem(messageId=");
        sb.append(this.messageId);
        sb.append(", timestampMs=");
        sb.append(this.timestampMs);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(", attachmentDisplayName=");
        sb.append(this.attachmentDisplayName);
        sb.append(", deletedForEveryone=");
        return com.google.crypto.tink.shaded.protobuf.a_2.j(sb, this.deletedForEveryone, ")");
    }
}

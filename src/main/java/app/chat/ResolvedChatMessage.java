/*
 * Wraps a ChatMessage with the view of it after later changes are applied: the text to show,
 * edited and deleted-for-everyone flags, reaction counts keyed by string, a pinned flag and
 * earlier edit versions. The two-argument constructor builds the plain case with no edits,
 * reactions or pin. Equality and hashing cover the source and every derived field.
 */
package app.chat;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ResolvedChatMessage {
    public final ChatMessage source;
    public final String text;
    public final boolean edited;
    public final boolean deletedForEveryone;
    /**
     * Stored as Object, but only a Map reaches it through the constructor, so the cast in the
     * getter holds.
     */
    public final Object reactionCounts;
    public final boolean pinned;
    public final List<ChatMessageEditVersion> editHistory;

    /**
     * Text is passed separately from source.text, so the shown text may differ from the stored
     * message.
     */
    public ResolvedChatMessage(ChatMessage source, String text) {
        this(source, text, false, false, MapsKt.emptyMap(), false, CollectionsKt.emptyList());
    }

    /**
     * Only source and text are null-checked; reactionCounts and editHistory must also be non-null,
     * since hashCode calls methods on both.
     */
    public ResolvedChatMessage(ChatMessage source, String text, boolean edited, boolean deletedForEveryone, Map<String, Integer> reactionCounts, boolean pinned, List<ChatMessageEditVersion> editHistory) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(text, "text");
        this.source = source;
        this.text = text;
        this.edited = edited;
        this.deletedForEveryone = deletedForEveryone;
        this.reactionCounts = reactionCounts;
        this.pinned = pinned;
        this.editHistory = editHistory;
    }

    public final boolean isDeletedForEveryone() {
        return this.deletedForEveryone;
    }

    public final Map getReactionCounts() {
        return (Map) this.reactionCounts;
    }

    public final ChatMessage getSource() {
        return this.source;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ResolvedChatMessage) {
                ResolvedChatMessage resolvedChatMessage = (ResolvedChatMessage) obj;
                // The source message is compared in full through ChatMessage.equals, so two views
                // of messages that differ only in delivery status are unequal.
                return Intrinsics.areEqual(this.source, resolvedChatMessage.source) && Intrinsics.areEqual(this.text, resolvedChatMessage.text) && this.edited == resolvedChatMessage.edited && this.deletedForEveryone == resolvedChatMessage.deletedForEveryone && Intrinsics.areEqual(this.reactionCounts, resolvedChatMessage.reactionCounts) && this.pinned == resolvedChatMessage.pinned && Intrinsics.areEqual(this.editHistory, resolvedChatMessage.editHistory);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hash = com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(org.bouncycastle.jcajce.provider.digest.a_2.a(this.source.hashCode() * 31, 31, this.text), 31, this.edited), 31, this.deletedForEveryone);
        // Mixes source, text, edited, deletedForEveryone, reaction counts and pinned in that
        // order, then adds the edit history hash last without a multiplier.
        return this.editHistory.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.d((this.reactionCounts.hashCode() + hash) * 31, 31, this.pinned);
    }

    public final String toString() {
        ChatMessage chatMessage = this.source;
        String messageText = this.text;
        boolean isEdited = this.edited;
        boolean isDeleted = this.deletedForEveryone;
        Object counts = this.reactionCounts;
        boolean isPinned = this.pinned;
        List<ChatMessageEditVersion> history = this.editHistory;
        StringBuilder sb = new StringBuilder("ResolvedChatMessage(source=");
        sb.append(chatMessage);
        sb.append(", text=");
        sb.append(messageText);
        sb.append(", edited=");
        sb.append(isEdited);
        sb.append(", deletedForEveryone=");
        sb.append(isDeleted);
        sb.append(", reactionCounts=");
        sb.append(counts);
        sb.append(", pinned=");
        sb.append(isPinned);
        sb.append(", editHistory=");
        sb.append(history);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Snapshot of a poll's resolved state: identity, creator, creation time, question, option list,
 * count list, per-actor selections and whether it is closed. Equality and hash take every field
 * into account and compare the collections by content.
 */
package app.chat.action;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ResolvedConversationPoll {
    public final String pollIdHex;
    public final String creatorPeerIdHex;
    public final long createdAtMs;
    public final String question;
    public final ArrayList options;
    public final ArrayList counts;
    public final LinkedHashMap selectionByActor;
    public final boolean closed;

    /**
     * The lists and map are stored as passed, so changing them afterwards changes this poll's
     * equality and hash. They are not null-checked, yet equals and hashCode dereference them.
     */
    public ResolvedConversationPoll(String pollIdHex, String creatorPeerIdHex, long createdAtMs, String question, ArrayList options, ArrayList counts, LinkedHashMap selectionByActor, boolean closed) {
        Intrinsics.checkNotNullParameter(pollIdHex, "pollIdHex");
        Intrinsics.checkNotNullParameter(creatorPeerIdHex, "creatorPeerIdHex");
        Intrinsics.checkNotNullParameter(question, "question");
        this.pollIdHex = pollIdHex;
        this.creatorPeerIdHex = creatorPeerIdHex;
        this.createdAtMs = createdAtMs;
        this.question = question;
        this.options = options;
        this.counts = counts;
        this.selectionByActor = selectionByActor;
        this.closed = closed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ResolvedConversationPoll) {
                ResolvedConversationPoll resolvedConversationPoll = (ResolvedConversationPoll) obj;
                // options and counts compare element by element in order, while selectionByActor
                // compares as a map, so the same entries inserted in a different order still
                // match.
                if (!Intrinsics.areEqual(this.pollIdHex, resolvedConversationPoll.pollIdHex) || !Intrinsics.areEqual(this.creatorPeerIdHex, resolvedConversationPoll.creatorPeerIdHex) || this.createdAtMs != resolvedConversationPoll.createdAtMs || !Intrinsics.areEqual(this.question, resolvedConversationPoll.question) || !this.options.equals(resolvedConversationPoll.options) || !this.counts.equals(resolvedConversationPoll.counts) || !this.selectionByActor.equals(resolvedConversationPoll.selectionByActor) || this.closed != resolvedConversationPoll.closed) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order with a factor of 31 between each, and closed
        // is added last.
        return Boolean.hashCode(this.closed) + ((this.selectionByActor.hashCode() + ((this.counts.hashCode() + ((this.options.hashCode() + org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.e(this.createdAtMs, org.bouncycastle.jcajce.provider.digest.a_2.a(this.pollIdHex.hashCode() * 31, 31, this.creatorPeerIdHex), 31), 31, this.question)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ResolvedConversationPoll(pollIdHex=");
        sb.append(this.pollIdHex);
        sb.append(", creatorPeerIdHex=");
        sb.append(this.creatorPeerIdHex);
        sb.append(", createdAtMs=");
        sb.append(this.createdAtMs);
        sb.append(", question=");
        sb.append(this.question);
        sb.append(", options=");
        sb.append(this.options);
        sb.append(", counts=");
        sb.append(this.counts);
        sb.append(", selectionByActor=");
        sb.append(this.selectionByActor);
        sb.append(", closed=");
        return com.google.crypto.tink.shaded.protobuf.a_2.j(sb, this.closed, ")");
    }
}

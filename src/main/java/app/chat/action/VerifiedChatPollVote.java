/*
 * One poll vote: who voted, the id of the vote event, when, and which option was chosen. Equality
 * covers all four fields.
 */
package app.chat.action;

import app.renbero.internal.DigestMixer;
import kotlin.jvm.internal.Intrinsics;

public final class VerifiedChatPollVote {
    public final String actorPeerIdHex;
    public final String eventIdHex;
    public final long timestampMs;
    public final int optionIndex;

    /**
     * The parameter order (optionIndex, timestampMs, actor, event) differs from the field order,
     * so callers must follow this order. Both ids must be non-null. optionIndex is not
     * range-checked here, so it is not guaranteed to index an existing option.
     */
    public VerifiedChatPollVote(int optionIndex, long timestampMs, String actorPeerIdHex, String eventIdHex) {
        Intrinsics.checkNotNullParameter(actorPeerIdHex, "actorPeerIdHex");
        Intrinsics.checkNotNullParameter(eventIdHex, "eventIdHex");
        this.actorPeerIdHex = actorPeerIdHex;
        this.eventIdHex = eventIdHex;
        this.timestampMs = timestampMs;
        this.optionIndex = optionIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerifiedChatPollVote)) {
            return false;
        }
        VerifiedChatPollVote verifiedChatPollVote = (VerifiedChatPollVote) obj;
        if (!Intrinsics.areEqual(this.actorPeerIdHex, verifiedChatPollVote.actorPeerIdHex) || !Intrinsics.areEqual(this.eventIdHex, verifiedChatPollVote.eventIdHex) || this.timestampMs != verifiedChatPollVote.timestampMs || this.optionIndex != verifiedChatPollVote.optionIndex) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built from actorPeerIdHex, eventIdHex and timestampMs, with optionIndex's
        // hash added last.
        return Integer.hashCode(this.optionIndex) + DigestMixer.mixLong(this.timestampMs, DigestMixer.mix(this.actorPeerIdHex.hashCode() * 31, 31, (Object) this.eventIdHex), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VerifiedChatPollVote(actorPeerIdHex=");
        sb.append(this.actorPeerIdHex);
        sb.append(", eventIdHex=");
        sb.append(this.eventIdHex);
        sb.append(", timestampMs=");
        sb.append(this.timestampMs);
        sb.append(", optionIndex=");
        return DigestMixer.appendTail(sb, this.optionIndex, ")");
    }
}

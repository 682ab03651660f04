/*
 * Decides whether a verified poll vote counts for one poll. It checks, in order, that the actor id
 * is 16 lowercase hex characters, that the event id is 32, that the timestamp lies in the window,
 * that the option index is in range and that the poll's closing time has not passed.
 */
package app.chat.action;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class ChatPollVoteValidator implements Function1 {
    public final ChatPollCreate poll;
    public final long windowEndMs;
    public final long windowStartMs;

    public ChatPollVoteValidator(long windowStartMs, long windowEndMs, ChatPollCreate poll) {
        this.windowStartMs = windowStartMs;
        this.windowEndMs = windowEndMs;
        this.poll = poll;
    }

    /**
     * Returns a Boolean; the first failed check yields false, and no check throws.
     */
    @Override
    public final Object invoke(Object obj) {
        VerifiedChatPollVote v = (VerifiedChatPollVote)obj;
        Intrinsics.checkNotNullParameter(v, "vote");

        Locale root = Locale.ROOT;
        // Ids are lowercased first, so uppercase hex is accepted by the lowercase-only patterns.
        String aId = v.actorPeerIdHex.toLowerCase(root);
        Intrinsics.checkNotNullExpressionValue(aId, "toLowerCase(...)");
        boolean r;
        if (IdPatterns.shortIdPattern.matches(aId)) {
            String eId = v.eventIdHex.toLowerCase(root);
            Intrinsics.checkNotNullExpressionValue(eId, "toLowerCase(...)");
            if (IdPatterns.longIdPattern.matches(eId)) {
                // Both window ends are inclusive; with a window of 1000 to 2000, votes at 1000 and
                // 2000 pass and a vote at 2001 fails.
                if (this.windowStartMs <= v.timestampMs && v.timestampMs <= this.windowEndMs) {
                    int n = this.poll.options.size();
                    if (v.optionIndex >= 0 && v.optionIndex < n) {
                        // A closing time of 0 means no deadline; otherwise, a vote at exactly the
                        // closing time still counts.
                        if (this.poll.closesAtMs == 0L || v.timestampMs <= this.poll.closesAtMs) r = true;
                        else r = false;
                    } else r = false;
                } else r = false;
            } else r = false;
        } else r = false;

        return r;
    }
}

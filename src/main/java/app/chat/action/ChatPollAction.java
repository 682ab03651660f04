package app.chat.action;

/** A poll payload: a poll being created ({@link ChatPollCreateAction}) or a vote ({@link ChatPollVoteAction}). */
public interface ChatPollAction {
}

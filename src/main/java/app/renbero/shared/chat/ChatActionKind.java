package app.renbero.shared.chat;

/**
 * What a chat action does to its target message. The order is part of the protocol: ChatAction's
 * payload rules and the action projections switch on the ordinal. [code] is the byte on the wire.
 */
public enum ChatActionKind {
    REACTION_SET(1),
    REACTION_REMOVE(2),
    EDIT_TEXT(3),
    DELETE_FOR_EVERYONE(4),
    PIN_STATE(5),
    DISAPPEARING_POLICY(6),
    POLL_CREATE(7),
    POLL_VOTE(8),
    POLL_CLOSE(9);

    public final int code;

    ChatActionKind(int code) {
        this.code = code;
    }
}

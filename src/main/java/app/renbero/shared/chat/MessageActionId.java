package app.renbero.shared.chat;

/** The actions a message's action sheet and menu offer, in the order the sheet lists them. */
public enum MessageActionId {
    REACTION,
    REPLY,
    COPY,
    PIN,
    EDIT,
    FORWARD,
    SHARE,
    DETAILS,
    SELECT_MORE,
    DELETE
}

package app.renbero.ui.screens;

/**
 * What a short tap on a chat message does, as MessageTapAction picks it: toggle the selection while
 * selecting, open the message actions when there is a handler for them, else nothing. The order
 * is the one MessageTapAction's ordinal checks rely on.
 */
public enum ChatMessageShortTapIntent {
    TOGGLE_SELECTION,
    OPEN_ACTIONS,
    NONE
}

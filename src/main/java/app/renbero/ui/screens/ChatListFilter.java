package app.renbero.ui.screens;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chat list's filter menu, in the ordinal order that ChatListContent and FilterLabelContent
 * switch on: every chat, chats with unread messages, chats with an outgoing message still
 * pending delivery, chats with file transfers, the selected chats, bookmarked chats.
 */
public enum ChatListFilter {
    ALL,
    UNREAD,
    PENDING,
    FILES,
    SELECTED,
    BOOKMARKED;

    /** The constants in declaration order (Kotlin's EnumEntries), as the filter menu lists them. */
    public static final List<ChatListFilter> entries = Collections.unmodifiableList(Arrays.asList(values()));
}

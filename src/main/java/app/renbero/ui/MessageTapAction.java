/*
 * A no-argument action with two behaviours, fixed by which constructor built it. Variant 0 maps a
 * short tap on a chat message to a ChatMessageShortTapIntent and acts on it. Variant 1 runs a
 * callback, then writes a bookmark through the app's peer state store. Both forms share the
 * loosely typed fields, so invoke casts them according to variant, and a mismatch throws
 * ClassCastException.
 */
package app.renbero.ui;

import app.chat.ChatMessage;
import app.renbero.RenbeRoApp;
import app.renbero.ui.screens.ChatMessageShortTapIntent;

public final class MessageTapAction implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final kotlin.Function<?> callback;
    public final Object target;
    public final Object argument;
    public final Object extra;
    public final boolean flag;

    /**
     * Variant 1 form: the callback, the app, two strings for the bookmark and the current flag.
     */
    public MessageTapAction(kotlin.jvm.functions.Function0 function0, RenbeRoApp renbeRoApp, String str, String str2, boolean z) {
        this.variant = 1;
        this.callback = function0;
        this.target = renbeRoApp;
        this.argument = str;
        this.extra = str2;
        this.flag = z;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                boolean hasCallback = ((H6.g) this.callback) != null;
                // Selection mode wins: flag true gives TOGGLE_SELECTION even when a callback
                // exists. Otherwise a non-null callback gives OPEN_ACTIONS and a null one gives
                // NONE; the callback is only tested, never called.
                ChatMessageShortTapIntent tapIntent = this.flag ? ChatMessageShortTapIntent.TOGGLE_SELECTION : hasCallback ? ChatMessageShortTapIntent.OPEN_ACTIONS : ChatMessageShortTapIntent.NONE;
                // The branches go by ordinal, so they depend on the enum's declaration order:
                // ordinal 0 sets the holder in extra to TRUE, 1 hands the message to target, and 2
                // does nothing.
                int ordinal = tapIntent.ordinal();
                if (ordinal == 0) {
                    ((E0.Z_2) this.extra).setValue(Boolean.TRUE);
                    return unit;
                }
                if (ordinal == 1) {
                    ChatMessage chatMessage = (ChatMessage) this.argument;
                    ((H6.c_2) this.target).c(chatMessage);
                    return unit;
                }
                if (ordinal != 2) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                return unit;
            default:
                ((kotlin.jvm.functions.Function0) this.callback).invoke();
                ((RenbeRoApp) this.target).getPeerStateStore().setBookmark((String) this.argument, (String) this.extra, !this.flag);
                return unit;
        }
    }

    /**
     * Variant 0 form, with the message in argument and the holder in extra.
     */
    public MessageTapAction(boolean z, H6.g function, H6.c_2 function1, ChatMessage chatMessage, E0.Z_2 mutableState) {
        this.variant = 0;
        this.flag = z;
        this.callback = function;
        this.target = function1;
        this.argument = chatMessage;
        this.extra = mutableState;
    }
}

/*
 * Schedules the current draft as a delayed message when invoked with a delay in minutes, then
 * reports the outcome through a status state. It trims the input and refuses empty text, private
 * chats and disabled sending. On success it clears the input, the stored draft for the peer and
 * the sent flag.
 */
package app.renbero.ui;

import android.content.Context;

import app.chat.ScheduledConversationMessage;
import app.renbero.RenbeRoApp;
import app.renbero.internal.ResultUtils;
import app.renbero.protocol.HexKt;
import app.renbero.regex.StringUtils;
import app.renbero.trust.MutableState;

import functions.Function1;

import lang.Failure;
import lang.Unit;

public final class SendMessageAction2 implements Function1 {
    public final Context context;
    public final RenbeRoApp chatApp;
    public final MutableState inputField;
    public final boolean isPrivate;
    public final boolean isEnabled;
    public final MutableState statusField;
    public final String peerHex;
    public final MutableState sentFlag;
    public SendMessageAction2(boolean isPrivate, boolean isEnabled, RenbeRoApp chatApp, String peerHex, Context context, MutableState inputField, MutableState statusField, MutableState sentFlag) {
        this.isPrivate = isPrivate;
        this.isEnabled = isEnabled;
        this.chatApp = chatApp;
        this.peerHex = peerHex;
        this.context = context;
        this.inputField = inputField;
        this.statusField = statusField;
        this.sentFlag = sentFlag;
    }

    @Override
    public final Object invoke(Object minuteObj) {
        // The argument must be a Long; it goes unchanged into the scheduled message.
        long minutes = ((Long) minuteObj).longValue();

        String currentInput = ((String) inputField.getValue()).toString();
        boolean myBoolean = false;
        String trimmed = StringUtils.trim(currentInput).toString();
        String result = null;
        // Example: input "  hi  " with isPrivate false and isEnabled true trims to "hi" and is
        // scheduled; whitespace-only input skips scheduling and ends with the failure status.
        if (trimmed.length() > 0 && !isPrivate && isEnabled) {
            long now = System.currentTimeMillis();
            // Eight random bytes from the app's random source give a 16-character hex id for the
            // message.
            byte[] idBytes = new byte[8];
            chatApp.random.nextBytes(idBytes);
            String hexId = HexKt.toHex(idBytes);

            ScheduledConversationMessage scheduled = new ScheduledConversationMessage(hexId, peerHex, now, minutes, trimmed);
            Object fallback;
            try {
                // Any throwable from schedule becomes a Failure, which maps to false; any other
                // result is cast to Boolean.
                fallback = chatApp.scheduledMessages().schedule(scheduled);
            } catch (Throwable e) {
                fallback = ResultUtils.failure(e);
            }
            Object finalResult = fallback instanceof Failure ? Boolean.FALSE : fallback;

            if (!((Boolean) finalResult).booleanValue()) {
                hexId = null;
            } else {
                // Only a successful schedule emits on scheduleUpdates.
                chatApp.scheduleUpdates.tryEmit(Unit.INSTANCE);
            }
            result = hexId;
        }
        if (result != null) {
            myBoolean = true;
        }
        // The status text is set on every call, success or not; the input, draft and sent flag
        // change only on success.
        int messageRes = myBoolean ? 2131820828 : 2131820824;
        String statusMsg = context.getString(messageRes);
        statusField.setValue(statusMsg);
        if (myBoolean) {
            inputField.setValue("");
            chatApp.drafts().setDraft(peerHex, "");
            sentFlag.setValue(false);
        }
        return myBoolean;
    }
}

/*
 * Send handler for the message input. It trims the typed text and then either edits the message
 * being edited or sends a new one, optionally as a reply with a preview and an expiry. On success
 * it clears the text state, the edit or reply state and the saved draft for this chat. On failure
 * all of them stay as they were.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.shared.chat.ChatActionKind;
import app.renbero.ui.screens.MessageIds;
import base.UnitValue;
import functions.Function0;
import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.renbero.trust.MutableState;
import sequences.Sequences;
import strings.Encoding;
import app.renbero.regex.StringUtils;

import java.util.Map;

public final class SendMessageAction implements Function0 {
    public final ChatMessage editingMessage;
    public final RenbeRoApp app;
    public final String chatKey;
    public final ChatMessage replyTarget;
    public final long expirySeconds;
    public final MutableState textState;
    public final MutableState editingState;
    public final Map resolvedMessages;
    public final MutableState replyState;

    public SendMessageAction(ChatMessage chatMessage, RenbeRoApp renbeRoApp, String str, ChatMessage chatMessage2, long j, MutableState mutableState, MutableState mutableState2, Map map, MutableState mutableState3) {
        this.editingMessage = chatMessage;
        this.app = renbeRoApp;
        this.chatKey = str;
        this.replyTarget = chatMessage2;
        this.expirySeconds = j;
        this.textState = mutableState;
        this.editingState = mutableState2;
        this.resolvedMessages = map;
        this.replyState = mutableState3;
    }

    @Override
    public final Object invoke() {
        MutableState mutableState = this.textState;
        // Whitespace-only input trims to empty and does nothing.
        String s = StringUtils.trim((String) mutableState.getValue()).toString();
        int length = s.length();
        RenbeRoApp renbeRoApp = this.app;
        String key = this.chatKey;
        ChatMessage editing;
        // When editing, a failed id parse or a rejected edit neither clears any state nor falls
        // back to sending a new message.
        if (length > 0 && (editing = this.editingMessage) != null) {
            byte[] bytes = MessageIds.parse(editing.hexId);
            if (bytes != null && renbeRoApp.applyAction(key, bytes, ChatActionKind.EDIT_TEXT, Encoding.toBytes(s))) {
                mutableState.setValue("");
                this.editingState.setValue(null);
                renbeRoApp.getDrafts().put(key, "");
            }
        } else if (s.length() > 0) {
            ChatMessage chatMessage = this.replyTarget;
            // replyId stays null when no reply target is set, and so does the preview.
            String replyId = chatMessage != null ? chatMessage.hexId : null;
            String preview;
            if (chatMessage != null) {
                String id = chatMessage.id;
                ResolvedChatMessage resolvedChatMessage = (ResolvedChatMessage) this.resolvedMessages.get(id);
                String text;
                if (resolvedChatMessage == null || (text = resolvedChatMessage.text) == null) {
                    text = chatMessage.text;
                }
                // The preview prefers the resolved text, takes its first line and keeps at most
                // 160 characters; text with no lines gives an empty preview.
                String firstLine = (String) Sequences.firstOrNull(StringUtils.lineSequence(text));
                preview = StringUtils.take(160, firstLine == null ? "" : firstLine);
            } else {
                preview = null;
            }
            long j = this.expirySeconds;
            Number expiry = j;
            // A zero or negative expiry means no expiry. Otherwise the seconds become an absolute
            // time in milliseconds; for example, 60 gives the current time plus 60000.
            if (j <= 0L) {
                expiry = null;
            }
            if (RenbeRoApp.sendText(renbeRoApp, key, s, replyId, preview, expiry != null ? Long.valueOf(expiry.longValue() * 1000L + System.currentTimeMillis()) : null, 32)) {
                // The reply target is cleared only after a successful send, so a failed send keeps
                // it.
                mutableState.setValue("");
                this.replyState.setValue(null);
                renbeRoApp.getDrafts().put(key, "");
            }
        }
        return UnitValue.INSTANCE;
    }
}

/*
 * Writes a conversation to a plain-text file in the app cache and returns a share chooser intent
 * pointing at it through a FileProvider URI. createExportIntent rejects empty, overlong or
 * oversized input, prunes old exports, and strips control characters from names and text. Only
 * then does it write the file and grant the receiving app read access.
 */
package app.renbero.chat;

import app.galrabex.Sanitizer;

import app.chat.ChatMessage;
import app.chat.SortComparator;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

public final class ChatExportIntents {
    public static Intent createExportIntent(Context context, String conversationName, List list, String chooserTitle) throws IOException {
        // The time is taken once, so every age check in the pruning loop uses the same reference
        // point.
        long now = System.currentTimeMillis();
        if (list.isEmpty()) {
            throw new IllegalArgumentException("conversation is empty");
        }
        File file = new File(context.getCacheDir(), "external-share/chat-exports");
        file.mkdirs();
        // Drop earlier exports that are at least ten minutes old.
        File[] oldFiles = file.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                // Only plain files are removed. The bound is inclusive, so a file exactly 600000
                // ms old is deleted.
                if (oldFile.isFile() && now - oldFile.lastModified() >= 600000L) {
                    oldFile.delete();
                }
            }
        }
        StringBuilder fileName = new StringBuilder("renbero-chat-");
        fileName.append(UUID.randomUUID());
        fileName.append(".txt");
        File exportFile = new File(file, fileName.toString());
        int size = list.size();
        // The count limit is checked after pruning, so a rejected call still clears old files; at
        // 501 messages, nothing is written.
        if (size > 500) {
            throw new IllegalArgumentException("too many messages");
        }
        // The sanitized name is used both in the header and as the fallback sender for incoming
        // messages with no nickname.
        String safeDisplay = Sanitizer.sanitize(conversationName);
        String safeLocal = Sanitizer.sanitize("Me");
        StringBuilder builder = new StringBuilder("RenbeRo conversation: ".concat(safeDisplay));
        builder.append("\nExported copy is not protected by RenbeRo encryption.\n\n");
        // Messages are ordered by SortComparator(2) through t6.m_2.T before being written.
        for (ChatMessage chatMessage : (List<ChatMessage>) t6.m_2.T(list, new SortComparator(2))) {
            String sender;
            if (chatMessage.outgoing) {
                sender = safeLocal;
            } else {
                String nickname = chatMessage.nickname;
                if (nickname == null) {
                    nickname = safeDisplay;
                }
                StringBuilder nicknameBuilder = new StringBuilder();
                int length = nickname.length();
                for (int i = 0; i < length; i++) {
                    char ch = nickname.charAt(i);
                    // Characters below 32 and DEL are dropped from nicknames. Unlike message text,
                    // this also drops newlines and tabs, so a sender stays on one line.
                    if (kotlin.jvm.internal.Intrinsics.compare(ch, 32) >= 0 && ch != 127) {
                        nicknameBuilder.append(ch);
                    }
                }
                String filteredNickname = nicknameBuilder.toString();
                sender = Q6.l_2.Z(80, Q6.l_2.b0(filteredNickname).toString());
                // A nickname made only of removed characters ends up empty and is shown as
                // Unknown.
                if (sender.length() == 0) {
                    sender = "Unknown";
                }
            }
            String text = chatMessage.text;
            // CRLF is replaced before lone CR, so "a\r\nb\rc" becomes "a\nb\nc" without doubled
            // breaks.
            String normalizedText = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(text, "\r\n", "\n", false), '\r', '\n', false);
            StringBuilder textBuilder = new StringBuilder();
            int length2 = normalizedText.length();
            for (int i2 = 0; i2 < length2; i2++) {
                char ch2 = normalizedText.charAt(i2);
                if (ch2 == '\n' || ch2 == '\t' || (kotlin.jvm.internal.Intrinsics.compare(ch2, 32) >= 0 && ch2 != 127)) {
                    textBuilder.append(ch2);
                }
            }
            String filteredText = textBuilder.toString();
            String cleanText = Q6.l_2.b0(filteredText).toString();
            builder.append('[');
            // Each line has the form [instant] sender: text, with the instant in Instant's
            // ISO-8601 UTC form.
            builder.append(Instant.ofEpochMilli(chatMessage.timestampMs));
            builder.append("] ");
            builder.append(sender);
            builder.append(": ");
            builder.append(cleanText);
            builder.append('\n');
        }
        String export = builder.toString();
        // The one-million-character limit is checked before writing, so an oversized export leaves
        // no file behind.
        if (export.length() > 1000000) {
            throw new IllegalArgumentException("export is too large");
        }
        E6.j_2.d(exportFile, export, kotlin.text.Charsets.UTF_8);
        Uri uri = FileProvider.getUriForFile(context, "app.renbero.fileprovider", exportFile);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.putExtra("android.intent.extra.SUBJECT", "RenbeRo · ".concat(conversationName));
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. Also setting the URI as ClipData lets the
        // grant carry through the chooser to the app the user picks.
        intent.addFlags(1);
        intent.setClipData(ClipData.newRawUri("RenbeRo chat export", uri));
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(chooser, "createChooser(...)");
        return chooser;
    }
}

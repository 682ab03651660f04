/*
 * Holds one chat message as its id bytes, send time in milliseconds and structured content, with
 * equality and hashing that look at the id's bytes rather than its array reference.
 */
package app.browser;

import app.chat.action.StructuredChatText;

import java.util.Arrays;

public final class BrowserNativeChatMessage {
    public final byte[] messageId;
    public final long sentAtMs;
    public final StructuredChatText content;

    public BrowserNativeChatMessage(byte[] messageId, long sentAtMs, StructuredChatText content) {
        super();
        // The caller's array is kept as is, so changing it afterwards changes what equals and
        // hashCode return.
        this.messageId = messageId;
        this.sentAtMs = sentAtMs;
        this.content = content;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof BrowserNativeChatMessage)) {
            return false;
        }
        BrowserNativeChatMessage browserNativeChatMessage = (BrowserNativeChatMessage)other;
        return Arrays.equals(this.messageId, browserNativeChatMessage.messageId) && this.sentAtMs == browserNativeChatMessage.sentAtMs && I6.m_2.a(this.content, browserNativeChatMessage.content);
    }

    @Override
    public final int hashCode() {
        // content must be non-null, since its hashCode is called directly.
        return com.google.crypto.tink.shaded.protobuf.a_2.e(this.sentAtMs, Arrays.hashCode(this.messageId) * 31, 31) + this.content.hashCode();
    }

    @Override
    public final String toString() {
        return "BrowserNativeChatMessage(messageId=" + Arrays.toString(this.messageId) + ", sentAtMs=" + this.sentAtMs + ", content=" + this.content + ")";
    }
}

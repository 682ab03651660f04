/*
 * Value holder for message text plus optional reply and thread ids as raw bytes, an optional
 * expiry and an optional content policy. equals and hashCode compare the byte arrays by content
 * rather than by reference. Two instances built from separate but equal arrays are therefore equal
 * and hash alike. toString prints the arrays' contents as well.
 */
package app.chat.action;

import app.renbero.internal.DigestMixer;
import app.renbero.internal.ListUtils;
import app.renbero.runtime.Intrinsics;

import app.renbero.shared.chat.ChatContentPolicy;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class StructuredChatText {
    public final String text;
    /**
     * The arrays are stored as passed, so later changes to them change this object's equality and
     * hash.
     */
    public final byte[] replyToMessageId;
    public final byte[] threadRootMessageId;
    public final Long expiresAtMillis;
    public final ChatContentPolicy contentPolicy;

    /**
     * Short constructor: thread root and content policy are always null. Bit 8 of defaults
     * discards expiresAtMillis, so defaults=8 gives a null expiry whatever is passed; other bits
     * are ignored.
     */
    public StructuredChatText(String text, byte[] replyToMessageId, Long expiresAtMillis, int defaults) {
        this(text, replyToMessageId, null, (defaults & 8) != 0 ? null : expiresAtMillis, null);
    }

    public StructuredChatText(String text, byte[] replyToMessageId, byte[] threadRootMessageId, Long expiresAtMillis, ChatContentPolicy chatContentPolicy) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.replyToMessageId = replyToMessageId;
        this.threadRootMessageId = threadRootMessageId;
        this.expiresAtMillis = expiresAtMillis;
        this.contentPolicy = chatContentPolicy;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean replyEqual;
        boolean threadEqual;
        boolean restEqual;
        if (!(obj instanceof StructuredChatText)) {
            return false;
        }
        StructuredChatText structuredChatText = (StructuredChatText) obj;
        if (!Intrinsics.areEqual(this.text, structuredChatText.text)) {
            return false;
        }
        byte[] reply = this.replyToMessageId;
        byte[] otherReply = structuredChatText.replyToMessageId;
        boolean result = true;
        // A null id equals only a null id; a null array and an empty array are unequal.
        if (reply == null || otherReply == null) {
            replyEqual = reply == null && otherReply == null;
        } else {
            replyEqual = Arrays.equals(reply, otherReply);
        }
        if (replyEqual) {
            byte[] threadRoot = this.threadRootMessageId;
            byte[] otherThreadRoot = structuredChatText.threadRootMessageId;
            if (threadRoot == null || otherThreadRoot == null) {
                threadEqual = threadRoot == null && otherThreadRoot == null;
            } else {
                threadEqual = Arrays.equals(threadRoot, otherThreadRoot);
            }
            if (threadEqual && Intrinsics.areEqual(this.expiresAtMillis, structuredChatText.expiresAtMillis)) {
                restEqual = true;
            } else {
                restEqual = false;
            }
            // The policy is compared with ==, by identity.
            if (restEqual && this.contentPolicy == structuredChatText.contentPolicy) {
                return result;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Integer replyHash;
        Integer threadHash;
        Integer expiryHash;
        Integer policyHash;
        Integer partValue;
        int hashCode = this.text.hashCode();
        byte[] reply = this.replyToMessageId;
        if (reply != null) {
            replyHash = Integer.valueOf(Arrays.hashCode(reply));
        } else {
            replyHash = 0;
        }
        byte[] threadRoot = this.threadRootMessageId;
        if (threadRoot != null) {
            threadHash = Integer.valueOf(Arrays.hashCode(threadRoot));
        } else {
            threadHash = 0;
        }
        Long expires = this.expiresAtMillis;
        if (expires != null) {
            expiryHash = Integer.valueOf(Long.hashCode(expires.longValue()));
        } else {
            expiryHash = 0;
        }
        ChatContentPolicy chatContentPolicy = this.contentPolicy;
        if (chatContentPolicy != null) {
            policyHash = Integer.valueOf(chatContentPolicy.hashCode());
        } else {
            policyHash = 0;
        }
        // The five part hashes are folded as result = result*31 + part, starting from result=1,
        // with null parts counting 0. Example: text hash h with every other field null gives (31 +
        // h) * 31^4, wrapping on int overflow.
        List hashParts = ListUtils.listOfElements(new Integer[]{Integer.valueOf(hashCode), replyHash, threadHash, expiryHash, policyHash});
        int result = 1;
        Iterator it = hashParts.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Integer num = (Integer) next;
            int shifted = result * 31;
            if (num != null) {
                partValue = Integer.valueOf(num.intValue());
            } else {
                partValue = 0;
            }
            result = shifted + partValue.intValue();
        }
        return result;
    }

    @Override
    public final String toString() {
        // Arrays.toString renders a null array as "null" and others by content, such as "[1, 2]",
        // never by identity.
        String arrays = Arrays.toString(this.replyToMessageId);
        String arrays2 = Arrays.toString(this.threadRootMessageId);
        StringBuilder sb = new StringBuilder("StructuredChatText(text=");
        DigestMixer.appendAll(sb, this.text, ", replyToMessageId=", arrays, ", threadRootMessageId=");
        sb.append(arrays2);
        sb.append(", expiresAtMillis=");
        sb.append(this.expiresAtMillis);
        sb.append(", contentPolicy=");
        sb.append(this.contentPolicy);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Value for a message queued to a peer at a chosen send time, keeping its id, creation time, send
 * time and text. Equality checks the id first, then peer, both times and text, and returns at the
 * first mismatch.
 */
package app.chat;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduledConversationMessage {

    public final String messageIdHex;
    public final String peerHex;
    public final long createdAtMs;
    /**
     * sendAtMs is kept apart from createdAtMs, so two entries with the same id but different send
     * times are unequal.
     */
    public final long sendAtMs;
    public final String text;

    /**
     * messageIdHex and peerHex must be non-null. Text is not checked, but it must be non-null
     * before hashCode is called, because hashCode dereferences it.
     */
    public ScheduledConversationMessage(String messageIdHex, String peerHex, long createdAtMs, long sendAtMs, String text) {
        Intrinsics.checkNotNullParameter(messageIdHex, "messageIdHex");
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.messageIdHex = messageIdHex;
        this.peerHex = peerHex;
        this.createdAtMs = createdAtMs;
        this.sendAtMs = sendAtMs;
        this.text = text;
    }

    public final String getPeerHex() {
        return this.peerHex;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduledConversationMessage)) {
            return false;
        }
        ScheduledConversationMessage scheduledConversationMessage = (ScheduledConversationMessage) obj;
        if (!Intrinsics.areEqual(this.messageIdHex, scheduledConversationMessage.messageIdHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.peerHex, scheduledConversationMessage.peerHex)) {
            return false;
        }
        if (this.createdAtMs != scheduledConversationMessage.createdAtMs) {
            return false;
        }
        if (this.sendAtMs != scheduledConversationMessage.sendAtMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, scheduledConversationMessage.text)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The id hash times 31 seeds the mix, followed by peer, createdAtMs and sendAtMs, with the
        // text hash added last.
        return this.text.hashCode() + app.renbero.internal.DigestMixer.mixLong(this.sendAtMs, app.renbero.internal.DigestMixer.mixLong(this.createdAtMs, app.renbero.internal.DigestMixer.mix(this.messageIdHex.hashCode() * 31, 31, (Object) this.peerHex), 31), 31);
    }

    public final String toString() {
        // Field order in the output matches the constructor order.
        return DigestMixer.appendAndBuild(new StringBuilder("ScheduledConversationMessage(messageIdHex=").append(this.messageIdHex).append(", peerHex=").append(this.peerHex).append(", createdAtMs=").append(this.createdAtMs).append(", sendAtMs=").append(this.sendAtMs).append(", text="), this.text, ")");
    }
}

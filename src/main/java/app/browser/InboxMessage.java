package app.browser;

import java.util.Arrays;

/** A message read from a rendezvous channel: its id (the signal id, hex), ciphertext and expiry. */
public final class InboxMessage {
    public final String messageId;
    public final byte[] ciphertext;
    public final long expiresAtMs;

    public InboxMessage(String messageId, byte[] ciphertext, long expiresAtMs) {
        this.messageId = messageId;
        this.ciphertext = ciphertext;
        this.expiresAtMs = expiresAtMs;
    }

    /** The relay's id and expiry must be the ones sealed inside. */
    public boolean matches(OpenedSignal opened) {
        // The relay's id must equal the lowercase hex of the sealed id, so an uppercase id never
        // matches.
        return messageId.equals(Hex.encode(opened.id)) && expiresAtMs == opened.endFrame;
    }

    /** The id to acknowledge, as bytes (wiped once sent). */
    public byte[] ackToken() {
        // Throws IllegalArgumentException unless the id is lowercase hex of even length.
        return Hex.decode(messageId);
    }

    @Override
    public String toString() {
        return "InboxMessage(<redacted>)";
    }
}

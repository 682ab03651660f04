package app.renbero.lan;

/** Canonical on-wire LAN chat frame. */
public interface LanChatMessage {
    /**
     * Implemented by the plain text, ack, action and text frame classes; the encoder handles only
     * these four.
     */
    long getTimestampMillis();

    byte[] getSenderPeerId();

    byte[] getMessageId();

    byte[] getRecipientPeerId();

    byte[] getSignature();

}

package app.renbero.shared.delivery;

/** What a person delivery carries: a chat message or a file. */
public enum PersonDeliveryKind {
    /**
     * Only two kinds: a delivery carries either a message or a file.
     */
    MESSAGE,
    FILE
}

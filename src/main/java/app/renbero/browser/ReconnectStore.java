package app.renbero.browser;

/** Where the browser reconnect registry keeps its state; [key] is the lock every access holds. */
public final class ReconnectStore {
    /**
     * The field is final, so every access locks the same object.
     */
    public final Object key = new Object();
    public final SecureValueStore storage;

    public ReconnectStore(SecureValueStore storage) {
        this.storage = storage;
    }
}

package app.renbero.api;

/**
 * Callback interface for connection lifecycle events: established or suspended.
 */
public interface ConnectionCallbacks {
    void onConnected();
    void onConnectionSuspended(int cause);
}

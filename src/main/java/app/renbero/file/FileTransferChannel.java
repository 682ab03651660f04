package app.renbero.file;

/** The link a file transfer moves over: mesh packets, a BLE L2CAP channel, or none yet (waiting for a link). */
public enum FileTransferChannel {
    BLE_MESH,
    L2CAP_COC,
    /**
     * No link yet; the transfer waits until one comes up.
     */
    WAITING
}

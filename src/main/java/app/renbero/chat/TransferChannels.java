/*
 * Holds a fixed set of three file transfer channels, built once when the class loads.
 */
package app.renbero.chat;

import app.renbero.file.FileTransferChannel;

import java.util.Set;

public abstract class TransferChannels {

    public static final Set<FileTransferChannel> channels;

    static {
        channels = kotlin.collections.SetsKt.setOf(new FileTransferChannel[]{FileTransferChannel.BLE_MESH, FileTransferChannel.L2CAP_COC, FileTransferChannel.WAITING});
    }
}

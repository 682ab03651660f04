package app.renbero.transfer;

import android.content.ContentResolver;
import app.renbero.file.FileTransferManager;

/**
 * The built {@link FileTransferManager} under the name the later version's code uses for it; only
 * the members that code calls and the manager does, each handing on to it.
 */
public final class FileTransferService {
    /** The manager this service hands on to. */
    public final FileTransferManager manager;

    /** The app's resolver, which the later code reads selected files and their metadata through. */
    public final ContentResolver contentResolver;

    /**
     * Both are kept as given; each method below makes one manager call and adds nothing.
     */
    public FileTransferService(FileTransferManager manager, ContentResolver contentResolver) {
        this.manager = manager;
        this.contentResolver = contentResolver;
    }

    /** startTransfer: accepts an incoming offer, so its chunks start coming; false when it can't. */
    public boolean startTransfer(String fileId) {
        return manager.acceptIncoming(fileId);
    }

    /** retrySend: offers an outgoing transfer to its peer again; false when nothing was sent. */
    public boolean retrySend(String fileId) {
        return manager.retryOffer(fileId);
    }

    /** cancelFile: cancels an outgoing transfer still in progress and tells the peer. */
    public boolean cancelFile(String fileId) {
        return manager.cancelOutgoing(fileId);
    }

    /** deleteFile: removes an outgoing transfer and its vault data. */
    public void deleteFile(String fileId) {
        manager.delete(fileId);
    }

    /** removeFile: removes an incoming transfer and its vault data. */
    public void removeFile(String fileId) {
        // Unlike deleteFile, this goes to deleteIncoming.
        manager.deleteIncoming(fileId);
    }

    /** receiveFileMessage: one encoded file-protocol message from a peer (signing key null: mesh peer's). */
    public boolean receiveFileMessage(String peerHex, byte[] encoded, byte[] signingPublicKey) {
        return manager.handle(peerHex, encoded, signingPublicKey);
    }

    /** readPreparedPayload: a received media file decrypted and verified into memory, for its in-app preview. */
    public MediaPayload readPreparedPayload(String fileId) {
        // The top-level function is reached through its file class, with the manager as first
        // argument.
        return app.renbero.file.PreparedMediaPayloadKt.readPreparedPayload(manager, fileId);
    }
}

/*
 * Decrypts a stored file fully into memory and returns it as a MediaPayload carrying the display
 * name, descriptor fields and plaintext. m requires a media descriptor and caps the size at
 * 33554432 bytes. It decrypts every chunk in order into one buffer sized from byteCount, then
 * checks the total length and SHA-256 against the offer. For view-once media the id is claimed in
 * manager.pendingIds before reading. After a successful read the file is removed from the vault
 * and store, and transferStateFlow gets a rebuilt state list.
 */
package app.renbero.transfer;

import P5.E7_2;
import app.renbero.internal.ChunkCipher;
import media.MediaAttachmentDescriptor;
import filetransfer.FileId;
import filetransfer.FileOffer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrivatePreviewLoader extends z6.i implements H6.e_2 {
    public final FileTransferService manager;
    public final String fileId;

    public PrivatePreviewLoader(FileTransferService manager, String fileId, x6.c_2 continuation) {
        super(2, continuation);
        this.manager = manager;
        this.fileId = fileId;
    }

    @Override
    public final Object f(Object object, Object object2) {
        return ((PrivatePreviewLoader) j((T6.y_2) object, (x6.c_2) object2)).m(s6.x_2.a);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new PrivatePreviewLoader(manager, fileId, continuation);
    }

    @Override
    public final Object m(Object obj) {
        try {
            y6.a_2 coroutineSingletons = y6.a_2.COROUTINE_SUSPENDED;
            E7_2.b(obj);
            StoredIncomingTransfer outgoingTransfer = manager.transferStore.getOutgoingTransfer(fileId);
            if (outgoingTransfer == null) {
                throw new IllegalArgumentException("incoming file not found");
            }
            MediaAttachmentDescriptor mediaAttachmentDescriptor = outgoingTransfer.mediaDescriptor;
            if (mediaAttachmentDescriptor == null) {
                throw new IllegalArgumentException("media descriptor unavailable");
            }
            // pendingIds.add works as a one-time claim: if the id is already present, the open is
            // refused. Nothing here removes it after success, so a later call for the same id
            // fails at this point.
            if (mediaAttachmentDescriptor.viewOnce && !manager.pendingIds.add(fileId)) {
                throw new IllegalArgumentException("view-once media has already been opened");
            }
            FileOffer fileOffer = outgoingTransfer.offer;
            long j = fileOffer.byteCount;
            // Negative sizes are rejected, and 33554432 bytes is 32 MiB, the most this method will
            // decrypt into memory.
            if (j < 0 || j > 33554432) {
                throw new IllegalArgumentException("file is too large for private preview");
            }
            if (j > 2147483647L) {
                throw new IllegalArgumentException("file is too large for memory");
            }
            byte[] bArr = outgoingTransfer.contentKey;
            if (bArr == null) {
                throw new IllegalArgumentException("file key is unavailable");
            }
            int i = (int) j;
            // The buffer is exactly byteCount long, so the plaintext must fill it with no bytes
            // left over or missing.
            byte[] bArr2 = new byte[i];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            try {
                int i5 = 0;
                for (int size2 = 0; size2 < fileOffer.chunkCount; size2++) {
                    FileVault fileVault = manager.fileVault;
                    byte[] bArr3 = fileOffer.contentSha256;
                    FileId fileId = fileOffer.fileId;
                    byte[] chunk = fileVault.readChunk(fileId, size2);
                    if (chunk == null) {
                        throw new IllegalArgumentException("missing encrypted chunk");
                    }
                    byte[] bArrA = ChunkCipher.decryptChunk(bArr, fileId, size2, bArr3, chunk);
                    try {
                        // i5 is the write offset. A chunk that would run past the buffer is
                        // rejected before being copied; for example, with byteCount 10 and
                        // decrypted chunks of 6 and 6, the second gives 12 > 10 and throws.
                        if (bArrA.length + i5 > i) {
                            throw new IllegalArgumentException("preview length overflow");
                        }
                        t6.l_2.i(i5, 0, 0, 12, bArrA, bArr2);
                        messageDigest.update(bArrA);
                        i5 += bArrA.length;
                    } finally {
                        // Each decrypted chunk is passed to t6.l_2.o whether or not it was
                        // accepted.
                        t6.l_2.o(bArrA);
                    }
                }
                // A short total also fails here: chunks adding up to 8 for byteCount 10 leave i5
                // at 8.
                if (i5 != i || !Arrays.equals(messageDigest.digest(), fileOffer.contentSha256)) {
                    throw new IllegalArgumentException("preview integrity check failed");
                }
                // The waveform array is copied, but the decrypted buffer goes into the payload as
                // it is.
                MediaPayload mediaPayload = new MediaPayload(fileOffer.displayName, mediaAttachmentDescriptor.detectedMime, mediaAttachmentDescriptor.kind, mediaAttachmentDescriptor.durationMs, Arrays.copyOf(mediaAttachmentDescriptor.waveformPeaks, mediaAttachmentDescriptor.waveformPeaks.length), bArr2);
                if (mediaAttachmentDescriptor.viewOnce) {
                    // A view-once file is discarded as soon as it has been opened
                    manager.fileVault.remove(fileOffer.fileId);
                    manager.transferStore.removeOutgoing(fileId);
                    // The record is now gone from the store, so the state list rebuilt by
                    // buildTransferStates no longer includes it when it is published.
                    W6.G_2 stateFlow = manager.transferStateFlow;
                    ArrayList listBuildTransferStates = manager.buildTransferStates();
                    stateFlow.i(null, listBuildTransferStates);
                }
                return mediaPayload;
            } catch (Exception e2) {
                // On any Exception during the read, the buffer is passed to t6.l_2.o and a
                // view-once claim is released, so the file can be opened again.
                t6.l_2.o(bArr2);
                if (mediaAttachmentDescriptor.viewOnce) {
                    this.manager.pendingIds.remove(fileId);
                }
                throw e2;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Decrypts a received file from the vault and writes its plaintext to a destination Uri, then
 * returns the number of bytes written as a Long. FileTransferService supplies the transfer store,
 * the content resolver and the vault. m looks up the stored transfer and refuses view-once media,
 * records that fail verifyFileDigest and records with no key. It then streams each chunk in index
 * order through ChunkCipher.decryptChunk into the output while hashing it. The total length and
 * SHA-256 are compared with the offer only after the stream has gone to O5.d0_2.a, so a mismatch
 * throws after the destination has already been written.
 */
package app.renbero.transfer;

import P5.E7_2;
import app.renbero.internal.ChunkCipher;
import media.MediaAttachmentDescriptor;
import filetransfer.FileId;
import filetransfer.FileOffer;

import android.net.Uri;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public final class FileExporter extends z6.i implements H6.e_2 {
    public final FileTransferService manager;
    public final String fileId;
    public final Uri destination;

    /**
     * manager, fileId and destination are kept so that j can build an identical instance for
     * another continuation.
     */
    public FileExporter(FileTransferService manager, String fileId, Uri destination, x6.c_2 continuation) {
        super(2, continuation);
        this.manager = manager;
        this.fileId = fileId;
        this.destination = destination;
    }

    @Override
    public final Object f(Object object, Object object2) {
        // f builds a fresh instance bound to the given continuation through j and runs m on it at
        // once; m has no suspension point, so it either returns the byte count or throws.
        return ((FileExporter) j((T6.y_2) object, (x6.c_2) object2)).m(s6.x_2.a);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new FileExporter(manager, fileId, destination, continuation);
    }

    @Override
    public final Object m(Object obj) {
        try {
            y6.a_2 coroutineSingletons = y6.a_2.COROUTINE_SUSPENDED;
            FileTransferService fileTransferService = this.manager;
            E7_2.b(obj);
            StoredIncomingTransfer outgoingTransfer = fileTransferService.transferStore.getOutgoingTransfer(fileId);
            if (outgoingTransfer == null) {
                throw new IllegalArgumentException("incoming file not found");
            }
            FileOffer fileOffer = outgoingTransfer.offer;
            MediaAttachmentDescriptor mediaAttachmentDescriptor = outgoingTransfer.mediaDescriptor;
            if (mediaAttachmentDescriptor != null && mediaAttachmentDescriptor.viewOnce) {
                throw new IllegalArgumentException("view-once media cannot be exported");
            }
            if (!fileTransferService.verifyFileDigest(outgoingTransfer)) {
                throw new IllegalArgumentException("incoming file is incomplete or failed authentication");
            }
            byte[] bArr = outgoingTransfer.contentKey;
            if (bArr == null) {
                throw new IllegalArgumentException("file key is unavailable");
            }
            // The key is copied before use, so the array handed to decryptChunk is not the one
            // held by the stored transfer.
            byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // A null return from the resolver is turned into an error just below, before any chunk
            // is read.
            OutputStream outputStreamOpenOutputStream = fileTransferService.contentResolver.openOutputStream(this.destination, "w");
            if (outputStreamOpenOutputStream == null) {
                throw new IllegalArgumentException("cannot open destination");
            }
            byte[] bArr2 = fileOffer.contentSha256;
            long j = 0;
            try {
                int i3 = fileOffer.chunkCount;
                FileId fileId = fileOffer.fileId;
                // Chunks go from index 0 to chunkCount - 1 in order. A chunk missing from the
                // vault stops the export with earlier chunks already written. decryptChunk
                // receives the key copy, the file id, the index and the offer's digest.
                for (int i5 = 0; i5 < i3; i5++) {
                    byte[] chunk = fileTransferService.fileVault.readChunk(fileId, i5);
                    if (chunk == null) {
                        throw new IllegalArgumentException("missing encrypted chunk");
                    }
                    byte[] bArrA = ChunkCipher.decryptChunk(bArrCopyOf, fileId, i5, bArr2, chunk);
                    try {
                        outputStreamOpenOutputStream.write(bArrA);
                        messageDigest.update(bArrA);
                        // j counts plaintext bytes written; for example, chunks of 65536 and 1000
                        // bytes give 66536, which must equal byteCount in the final check.
                        long length = j + bArrA.length;
                        t6.l_2.o(bArrA);
                        j = length;
                    } catch (Throwable th) {
                        t6.l_2.o(bArrA);
                        throw th;
                    }
                }
                outputStreamOpenOutputStream.flush();
            } catch (Throwable th) {
                O5.d0_2.a(outputStreamOpenOutputStream, th);
                throw th;
            }
            O5.d0_2.a(outputStreamOpenOutputStream, null);
            if (j != fileOffer.byteCount || !Arrays.equals(messageDigest.digest(), bArr2)) {
                throw new IllegalArgumentException("export integrity check failed");
            }
            return new Long(j);
        } catch (Throwable th) {
            // sneakyThrow throws by itself, so this throw only satisfies the compiler; checked
            // exceptions such as NoSuchAlgorithmException or stream I/O failures leave m without
            // being declared.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

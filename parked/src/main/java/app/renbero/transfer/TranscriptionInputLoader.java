/*
 * Loads a stored audio or video attachment fully into memory for transcription. It returns
 * SensitiveTransferKeys holding the file id, a copy of the content SHA-256, the resolved media
 * kind and the plaintext. The outgoing flag picks where the record comes from: getIncomingTransfer
 * when set, getOutgoingTransfer otherwise. A record from getOutgoingTransfer must also be
 * COMPLETED and carry a key. m then resolves the kind and rejects anything other than audio or
 * video, view-once media and sizes outside 1 to 33554432 bytes. It decrypts the chunks in order
 * into one buffer and verifies length and digest before returning.
 */
package app.renbero.transfer;

import P5.E7_2;
import app.renbero.internal.ChunkCipher;
import app.renbero.shared.file.TransferLifecycle;
import app.renbero.shared.media.MediaKind;
import media.MediaAttachmentDescriptor;
import media.MediaKindResolver;
import filetransfer.FileId;
import filetransfer.FileOffer;

import java.security.MessageDigest;
import java.util.Arrays;

public final class TranscriptionInputLoader extends z6.i implements H6.e_2 {
    public final boolean outgoing;
    public final FileTransferService manager;
    public final String fileId;

    /**
     * z is stored as the outgoing flag, fileTransferService as the manager and str as the transfer
     * id that m looks up.
     */
    public TranscriptionInputLoader(boolean z, FileTransferService fileTransferService, String str, x6.c_2 continuation) {
        super(2, continuation);
        this.outgoing = z;
        this.manager = fileTransferService;
        this.fileId = str;
    }

    @Override
    public final Object f(Object object, Object object2) {
        return ((TranscriptionInputLoader) j((T6.y_2) object, (x6.c_2) object2)).m(s6.x_2.a);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new TranscriptionInputLoader(outgoing, manager, fileId, continuation);
    }

    @Override
    public final Object m(Object obj) {
        try {
            y6.a_2 coroutineSingletons = y6.a_2.COROUTINE_SUSPENDED;
            E7_2.b(obj);
            MediaAttachmentDescriptor mediaAttachmentDescriptor = null;
            FileTransferService fileTransferService = this.manager;
            boolean z = this.outgoing;
            String str = this.fileId;
            TransferStateStore transferStateStore = fileTransferService.transferStore;
            byte[] bArr2;
            FileOffer fileOffer;
            if (z) {
                StoredOutgoingTransfer incomingTransfer = transferStateStore.getIncomingTransfer(str);
                if (incomingTransfer == null) {
                    throw new IllegalArgumentException("outgoing file not found");
                }
                byte[] bArr = incomingTransfer.contentKey;
                // Both branches work on a copy of the key, so the stored array is not the one
                // later passed to t6.l_2.o.
                byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
                fileOffer = incomingTransfer.offer;
                mediaAttachmentDescriptor = incomingTransfer.mediaDescriptor;
                bArr2 = bArrCopyOf;
            } else {
                StoredIncomingTransfer outgoingTransfer = transferStateStore.getOutgoingTransfer(str);
                if (outgoingTransfer == null) {
                    throw new IllegalArgumentException("incoming file not found");
                }
                if (outgoingTransfer.state.lifecycle != TransferLifecycle.COMPLETED) {
                    throw new IllegalArgumentException("incoming media is not complete");
                }
                byte[] bArr3 = outgoingTransfer.contentKey;
                if (bArr3 == null) {
                    throw new IllegalArgumentException("file key is unavailable");
                }
                byte[] bArrCopyOf3 = Arrays.copyOf(bArr3, bArr3.length);
                bArr2 = bArrCopyOf3;
                fileOffer = outgoingTransfer.offer;
                mediaAttachmentDescriptor = outgoingTransfer.mediaDescriptor;
            }
            MediaKind mediaKind = mediaAttachmentDescriptor != null ? mediaAttachmentDescriptor.kind : null;
            // The descriptor's kind wins. Only when there is no descriptor, or its kind is null,
            // is the kind resolved from the offer's display name and detected MIME type.
            MediaKind mediaKind2 = mediaKind != null ? mediaKind : MediaKindResolver.resolve(fileOffer.displayName, fileOffer.detectedMime);
            // Only AUDIO, VIDEO and VIDEO_CIRCLE pass; for example, a file resolved as IMAGE
            // throws here.
            if (mediaKind2 != MediaKind.AUDIO && mediaKind2 != MediaKind.VIDEO && mediaKind2 != MediaKind.VIDEO_CIRCLE) {
                throw new IllegalArgumentException("attachment has no transcribable audio");
            }
            if (mediaAttachmentDescriptor != null && mediaAttachmentDescriptor.viewOnce) {
                // This check runs after the kind check, so view-once audio is refused here while a
                // view-once image fails one step earlier.
                throw new IllegalArgumentException("view-once media cannot create a persistent transcript");
            }
            byte[] bArr4 = fileOffer.contentSha256;
            long j = fileOffer.byteCount;
            // A zero-byte file is rejected as well as anything above 32 MiB, so the buffer below
            // holds between 1 and 33554432 bytes.
            if (1 > j || j > 33554432 || j > 2147483647L) {
                throw new IllegalArgumentException("media is too large for private in-memory transcription");
            }
            int i = (int) j;
            byte[] bArr5 = new byte[i];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            try {
                int i5 = 0;
                for (int size2 = 0; size2 < fileOffer.chunkCount; size2++) {
                    FileId fileId = fileOffer.fileId;
                    byte[] chunk = fileTransferService.fileVault.readChunk(fileId, size2);
                    if (chunk == null) {
                        throw new IllegalArgumentException("missing encrypted chunk");
                    }
                    byte[] bArrA = ChunkCipher.decryptChunk(bArr2, fileId, size2, bArr4, chunk);
                    try {
                        // i5 is the write offset into the buffer, and a chunk that would end past
                        // byteCount is rejected before copying. For example, 20 bytes already
                        // placed in a 25-byte buffer plus a 10-byte chunk gives 30 > 25.
                        if (bArrA.length + i5 > i) {
                            throw new IllegalArgumentException("transcription media length overflow");
                        }
                        t6.l_2.i(i5, 0, 0, 12, bArrA, bArr5);
                        messageDigest.update(bArrA);
                        i5 += bArrA.length;
                    } catch (Throwable th) {
                        t6.l_2.o(bArrA);
                        // Both the plaintext and the encrypted chunk are passed to t6.l_2.o after
                        // each chunk, on failure here and on success just below.
                        t6.l_2.o(chunk);
                        throw th;
                    }
                    t6.l_2.o(bArrA);
                    t6.l_2.o(chunk);
                }
                // A short total also fails: if the chunks add up to 24 for byteCount 25, i5 ends
                // at 24.
                if (i5 != i || !Arrays.equals(messageDigest.digest(), bArr4)) {
                    throw new IllegalArgumentException("transcription media integrity check failed");
                }
                byte[] bArrCopyOf4 = Arrays.copyOf(bArr4, bArr4.length);
                // The digest is copied, but the plaintext buffer goes into the result without a
                // copy.
                SensitiveTransferKeys sensitiveTransferKeys = new SensitiveTransferKeys(fileOffer.fileId, bArrCopyOf4, mediaKind2, bArr5);
                t6.l_2.o(bArr2);
                return sensitiveTransferKeys;
            } catch (Throwable e2) {
                // A failure during the read passes both the plaintext buffer and the key copy to
                // t6.l_2.o before rethrowing.
                t6.l_2.o(bArr5);
                t6.l_2.o(bArr2);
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

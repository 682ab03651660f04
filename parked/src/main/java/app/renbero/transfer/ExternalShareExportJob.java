/*
 * Exports a completed stored transfer as a plain copy for sharing outside the app. The job looks
 * up the transfer by id and refuses view-once media, incomplete or unauthenticated transfers and a
 * missing key. It then decrypts each stored chunk in index order into a uniquely named staging
 * file, counting and hashing the bytes as it goes. The copy is returned only when its length and
 * SHA-256 match the offer; otherwise it is deleted. The content key is wiped on every exit from
 * the copy phase.
 */
package app.renbero.transfer;

import app.renbero.internal.ChunkCipher;
import app.renbero.internal.ResultUtils;

import app.renbero.regex.StringUtils;

import app.renbero.shared.file.TransferLifecycle;

import app.galrabex.Closeables;

import media.MediaAttachmentDescriptor;

import filetransfer.FileId;
import filetransfer.FileOffer;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import collections.ByteArrays;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

// The decrypted bytes are written and digest-verified in app-private storage;
// the stored chunks remain encrypted.
public final class ExternalShareExportJob extends SuspendLambda implements Function2 {

    public final FileTransferService manager;

    public final String sourceId;

    public ExternalShareExportJob(FileTransferService fileTransferService, String sourceId, Continuation continuation) {
        super(2, continuation);
        this.manager = fileTransferService;
        this.sourceId = sourceId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance for the given continuation and runs the body at once. The body
        // has no suspension point, so the result is the exported File or a thrown exception.
        return ((ExternalShareExportJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ExternalShareExportJob(this.manager, this.sourceId, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            FileTransferService fileTransferService = this.manager;
            String id = this.sourceId;
            StoredIncomingTransfer transfer = fileTransferService.transferStore.getOutgoingTransfer(id);
            if (transfer == null) {
                throw new IllegalArgumentException("incoming file not found");
            }
            MediaAttachmentDescriptor mediaAttachmentDescriptor = transfer.mediaDescriptor;
            if (mediaAttachmentDescriptor != null && mediaAttachmentDescriptor.viewOnce) {
                throw new IllegalArgumentException("view-once media cannot be shared externally");
            }
            // The lifecycle must be COMPLETED and verifyFileDigest must pass; the digest check is
            // skipped when the lifecycle test already fails.
            if (transfer.state.lifecycle != TransferLifecycle.COMPLETED || !fileTransferService.verifyFileDigest(transfer)) {
                throw new IllegalArgumentException("incoming file is incomplete or failed authentication");
            }
            byte[] fileKey = transfer.contentKey;
            if (fileKey == null) {
                throw new IllegalArgumentException("file key is unavailable");
            }
            File stagingDir = fileTransferService.externalShareDir;
            // mkdirs returns false when the directory already exists, so isDirectory tells that
            // case apart from a real failure to create it.
            if (!stagingDir.mkdirs() && !stagingDir.isDirectory()) {
                throw new IllegalArgumentException("cannot create private share staging");
            }
            FileOffer fileOffer = transfer.offer;
            String displayName = fileOffer.displayName;
            // Every character outside letters, digits, dot, underscore, space and hyphen becomes
            // an underscore before truncate is applied with 96. For example, "my photo (1).jpg"
            // becomes "my photo _1_.jpg".
            Pattern patternCompile = Pattern.compile("[^A-Za-z0-9._ -]");
            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
            String safeName = StringUtils.truncate(96, patternCompile.matcher(displayName).replaceAll("_"));
            // A name left blank after sanitizing falls back to file.bin.
            if (StringUtils.isBlank(safeName)) {
                safeName = "file.bin";
            }
            // The random UUID prefix keeps two exports of the same display name from overwriting
            // each other.
            File outFile = new File(stagingDir, UUID.randomUUID() + "-" + safeName);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                long written = 0;
                try {
                    int chunkCount = fileOffer.chunkCount;
                    for (int index = 0; index < chunkCount; index++) {
                        byte[] contentSha256 = fileOffer.contentSha256;
                        FileVault fileVault = fileTransferService.fileVault;
                        FileId fileId = fileOffer.fileId;
                        // A chunk absent from the vault aborts the export, and the outer catch
                        // then deletes the partial file.
                        byte[] encryptedChunk = fileVault.readChunk(fileId, index);
                        if (encryptedChunk == null) {
                            throw new IllegalArgumentException("missing encrypted chunk");
                        }
                        byte[] plaintext = ChunkCipher.decryptChunk(fileKey, fileId, index, contentSha256, encryptedChunk);
                        try {
                            fileOutputStream.write(plaintext);
                            messageDigest.update(plaintext);
                            written += plaintext.length;
                        } finally {
                            ByteArrays.wipe(plaintext);
                            ByteArrays.wipe(encryptedChunk);
                        }
                    }
                    // Forces the written bytes to the device before closing, so the returned copy
                    // is complete on disk.
                    fileOutputStream.getFD().sync();
                } catch (Throwable th) {
                    // On any failure during the copy, the stream is closed and the original
                    // throwable is rethrown.
                    Closeables.closeSuppressed(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
                // Both the byte total and the SHA-256 of what was written must equal the offer. A
                // shortfall of even one byte, or any altered chunk, throws here and the file is
                // removed.
                if (written != fileOffer.byteCount || !Arrays.equals(messageDigest.digest(), fileOffer.contentSha256)) {
                    throw new IllegalArgumentException("external share integrity check failed");
                }
                return outFile;
            } catch (Exception e) {
                // Removes the partial or unverified copy before the exception propagates.
                outFile.delete();
                throw e;
            } finally {
                // Runs after success or failure alike, so the key is wiped once the copy phase
                // ends either way.
                ByteArrays.wipe(fileKey);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked ones included, since
            // invokeSuspend declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

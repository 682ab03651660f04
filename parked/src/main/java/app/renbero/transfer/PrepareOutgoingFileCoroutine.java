package app.renbero.transfer;

import app.renbero.internal.ResultUtils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.file.FilePreparationStage;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;
import app.galrabex.Closeables;
import app.galrabex.FileLimits;
import app.galrabex.FileMessageCodec;
import arrays.ArrayUtils;
import core.ResultFailure;
import core.Unit;
import coroutines.Continuation;
import filetransfer.FileId;
import filetransfer.FileOffer;
import functions.Function1;
import functions.Function2;
import lambdas.SuspendLambda;
import media.MediaAttachmentDescriptor;
import runtime.Intrinsics;
import scope.CoroutineScope;
import sender.FileSender;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

public final class PrepareOutgoingFileCoroutine extends SuspendLambda implements Function2 {

    public final byte[] logicalFileId;

    public final FileSender dependencies;

    public final Uri sourceUri;

    public final Function1 progressListener;

    public final MediaAttachmentDraft attachmentDraft;

    public final String peerHex;

    public PrepareOutgoingFileCoroutine(byte[] logicalFileId, FileSender dependencies, Uri sourceUri, Function1 progressListener, MediaAttachmentDraft attachmentDraft, String peerHex, Continuation continuation) {
        super(2, continuation);
        this.logicalFileId = logicalFileId;
        this.dependencies = dependencies;
        this.sourceUri = sourceUri;
        this.progressListener = progressListener;
        this.attachmentDraft = attachmentDraft;
        this.peerHex = peerHex;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PrepareOutgoingFileCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PrepareOutgoingFileCoroutine(this.logicalFileId, this.dependencies, this.sourceUri, this.progressListener, this.attachmentDraft, this.peerHex, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            SelectedMetadata metadata;
            ResultUtils.throwOnFailure(obj);
            byte[] logicalFileId = this.logicalFileId;
            if (logicalFileId == null || logicalFileId.length == 16) {
                FileSender fileSender = this.dependencies;
                fileSender.getClass();
                Uri uri = this.sourceUri;
                boolean isFileScheme = Intrinsics.areEqual(uri.getScheme(), "file");
                ContentResolver contentResolver = (ContentResolver) fileSender.contentResolver;
                if (isFileScheme) {
                    String path = uri.getPath();
                    if (path != null) {
                        File file = new File(path);
                        String name = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        String lowerCase = StringUtils.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        String displayName = file.getName();
                        Intrinsics.checkNotNullExpressionValue(displayName, "getName(...)");
                        metadata = new SelectedMetadata(displayName, MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCase), Long.valueOf(file.length()));
                    } else {
                        throw new IllegalArgumentException("missing file path");
                    }
                } else {
                    Cursor query = contentResolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                    String displayName = null;
                    Long size = null;
                    if (query != null) {
                        try {
                            if (query.moveToFirst()) {
                                int columnIndex = query.getColumnIndex("_display_name");
                                int sizeColumnIndex = query.getColumnIndex("_size");
                                if (columnIndex >= 0 && !query.isNull(columnIndex)) {
                                    displayName = query.getString(columnIndex);
                                }
                                if (sizeColumnIndex >= 0 && !query.isNull(sizeColumnIndex)) {
                                    long rawSize = query.getLong(sizeColumnIndex);
                                    // negative sizes are treated as unknown
                                    if (rawSize >= 0) {
                                        size = Long.valueOf(rawSize);
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            Closeables.closeFinally(query, th);
                            throw th;
                        }
                        query.close();
                    }
                    if (displayName == null) {
                        displayName = "file.bin";
                    }
                    metadata = new SelectedMetadata(displayName, contentResolver.getType(uri), size);
                }
                FilePreparationStage stage = FilePreparationStage.HASHING;
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                InputStream openInputStream = contentResolver.openInputStream(uri);
                if (openInputStream != null) {
                    long byteCount = 0;
                    try {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = openInputStream.read(buffer);
                            if (read < 0) {
                                break;
                            } else if (read != 0) {
                                byteCount += read;
                                if (byteCount <= 2147483648L) {
                                    instance.update(buffer, 0, read);
                                    Long reported = metadata.reportedSize;
                                    this.progressListener.invoke(new FilePreparationProgress(byteCount, reported != null ? reported.longValue() : byteCount, stage));
                                } else {
                                    throw new IllegalArgumentException("file exceeds 2 GiB beta limit");
                                }
                            }
                        }
                    } catch (Throwable th) {
                        Closeables.closeFinally(openInputStream, th);
                        throw th;
                    }
                    openInputStream.close();
                    byte[] digest = instance.digest();
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    if (digest.length == 32) {
                        if (byteCount <= 2147483648L) {
                            NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
                            FileId fileId = new FileId(noiseCrypto.secureRandomBytes(16));
                            byte[] fileKey = noiseCrypto.secureRandomBytes(32);
                            long currentTimeMillis = System.currentTimeMillis();
                            IdentityKeys identityKeys = (IdentityKeys) fileSender.identityKeys;
                            byte[] ephemeralPeerId = identityKeys.ephemeralPeerId();
                            // strip path separators and NUL, keep at most 120 characters
                            String fileName = StringUtils.take(120, StringUtils2.replace(StringUtils2.replace(StringUtils2.replace(metadata.displayName, "/", "_"), "\\", "_"), "\u0000", "_"));
                            if (StringUtils.isBlank(fileName)) {
                                fileName = "file.bin";
                            }
                            if (fileName.equals(".") || fileName.equals("..")) {
                                fileName = "file.bin";
                            }
                            // names and types that fail validation fall back to defaults
                            Object checkedName = fileName;
                            try {
                                FileLimits.validateFileName(fileName);
                            } catch (Throwable th2) {
                                checkedName = ResultUtils.createFailure(th2);
                            }
                            String safeName = (String) (!(checkedName instanceof ResultFailure) ? checkedName : "file.bin");
                            String mime = metadata.mime;
                            if (mime == null) {
                                mime = "application/octet-stream";
                            }
                            Object checkedMime = mime;
                            try {
                                FileLimits.validateMime(mime);
                            } catch (Throwable th3) {
                                checkedMime = ResultUtils.createFailure(th3);
                            }
                            String safeMime = (String) (!(checkedMime instanceof ResultFailure) ? checkedMime : "application/octet-stream");
                            int chunkCount = FileLimits.chunkCount(8192, byteCount);
                            // offers expire seven days after creation
                            long expiresAtMs = currentTimeMillis + 604800000L;
                            byte[] logicalFileIdCopy = logicalFileId != null ? Arrays.copyOf(logicalFileId, logicalFileId.length) : null;
                            FileOffer fileOffer = new FileOffer(fileId, ephemeralPeerId, safeName, safeMime, byteCount, 8192, chunkCount, currentTimeMillis, expiresAtMs, digest, new byte[0], logicalFileIdCopy);
                            // copy of the offer with the signature filled in
                            FileOffer signedOffer = FileOffer.copy(fileOffer, null, null, 0L, 0L, Ed25519Keys.INSTANCE.sign(identityKeys.signingPrivateKey(), FileMessageCodec.encodeOffer(fileOffer, false)), null, 3071);
                            try {
                                FileSender.stageFile(fileSender, uri, signedOffer, fileKey, this.progressListener);
                                MediaAttachmentDraft attachment = this.attachmentDraft;
                                MediaAttachmentDescriptor mediaAttachmentDescriptor;
                                if (attachment != null) {
                                    mediaAttachmentDescriptor = new MediaAttachmentDescriptor(fileId, attachment.kind, signedOffer.mime, attachment.durationMs, attachment.pixelWidth, attachment.pixelHeight, attachment.hasAudio, attachment.metadataStripped, attachment.waveformPeaks, attachment.caption, attachment.batchId, attachment.batchIndex, attachment.batchCount, attachment.viewOnce);
                                } else {
                                    mediaAttachmentDescriptor = null;
                                }
                                OutgoingTransfers.register((OutgoingTransfers) fileSender.transfers, this.peerHex, signedOffer, fileKey, mediaAttachmentDescriptor, null, 240);
                                return signedOffer;
                            } catch (Exception e) {
                                // drop the staged file when the offer cannot be set up
                                ((StagedFileStore) fileSender.stagedFiles).delete(fileId);
                                throw e;
                            } finally {
                                ArrayUtils.wipe(fileKey);
                            }
                        } else {
                            throw new IllegalArgumentException("file exceeds 2 GiB beta limit");
                        }
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } else {
                    throw new IllegalArgumentException("cannot open selected file");
                }
            } else {
                throw new IllegalArgumentException("invalid logical file id");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

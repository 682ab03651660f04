/*
 * Re-shares a fully received file with another peer as a new signed outgoing transfer, running as
 * a coroutine body. It first checks the peer id, the recipient's authentication, file permission
 * and block state, and that the incoming transfer completed and its digest verifies. It then
 * either returns a matching outgoing offer that is still live, or makes a new file id and content
 * key, signs a fresh offer, hands both offers and keys to the file assembler, and stores the
 * outgoing record as waiting for a route. The copied keys and logical id are wiped once assembly
 * finishes or fails.
 */
package app.renbero.transfer;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.file.TransferLifecycle;
import app.renbero.shared.trust.TrustCapability;
import base.Unit;
import app.galrabex.FileMessageCodec;
import windowing.ByteArrays;
import windowing.SetFactory;
import continuation.Continuation;
import coroutines.SuspendLambda;
import filetransfer.DurableTransferState;
import filetransfer.FileId;
import filetransfer.FileOffer;
import functions.Function1;
import functions.Function2;
import media.MediaAttachmentDescriptor;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PeerRegistry;
import scope.CoroutineScope;
import suspension.CoroutineSingletons;
import app.renbero.internal.Encoding;
import app.renbero.internal.ResultUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

public final class FileShareCoroutine extends SuspendLambda implements Function2 {
    public final Function1 $onProgress;
    public final byte[] $recipientLogicalFileId;
    public final String $recipientPeerId;
    public final boolean $requireRecipientAuthenticated;
    public final boolean $reuseExisting;
    public final String $senderRecordId;
    public final FileTransferService this$0;

    /**
     * Captures the call's arguments. create rebuilds an identical instance with a new
     * continuation, so every run starts from the same captured values.
     */
    public FileShareCoroutine(String recipientPeerId, byte[] recipientLogicalFileId, FileTransferService fileTransferService, boolean requireRecipientAuthenticated, String senderRecordId, boolean reuseExisting, Function1 onProgress, Continuation continuation) {
        super(2, continuation);
        this.$recipientPeerId = recipientPeerId;
        this.$recipientLogicalFileId = recipientLogicalFileId;
        this.this$0 = fileTransferService;
        this.$requireRecipientAuthenticated = requireRecipientAuthenticated;
        this.$senderRecordId = senderRecordId;
        this.$reuseExisting = reuseExisting;
        this.$onProgress = onProgress;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh instance through create and runs the body at once. The body has no
        // suspension point, so the value returned is the offer itself.
        return ((FileShareCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FileShareCoroutine(this.$recipientPeerId, this.$recipientLogicalFileId, this.this$0, this.$requireRecipientAuthenticated, this.$senderRecordId, this.$reuseExisting, this.$onProgress, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        // The peer id must match the service's pattern before it is lowercased and used for
        // registry, trust and block lookups.
        if (!FileTransferService.peerIdPattern.matches(this.$recipientPeerId)) {
            throw new IllegalArgumentException("invalid peer id");
        }
        byte[] requestedLogicalFileId = this.$recipientLogicalFileId;
        // A supplied logical id must be exactly 16 bytes; null means the id is taken from the
        // incoming offer below.
        if (requestedLogicalFileId != null && requestedLogicalFileId.length != 16) {
            throw new IllegalArgumentException("invalid logical file id");
        }
        FileShareCoroutine fileShareCoroutine = this;
        String peerHex = fileShareCoroutine.$recipientPeerId.toLowerCase(Locale.ROOT);
        Preconditions.Intrinsics.checkNotNullExpressionValue(peerHex, "toLowerCase(...)");
        MeshNode meshNode = fileShareCoroutine.this$0.mesh;
        MediaAttachmentDescriptor sharedMediaDescriptor = null;
        // A missing mesh or registry leaves peerInfo null, and a null peerInfo fails the
        // authentication check when that check is required.
        PeerRegistry peerRegistry = meshNode != null ? meshNode.peerRegistry : null;
        PeerInfo peerInfo = peerRegistry != null ? peerRegistry.find(HexKt.hexToBytes(peerHex)) : null;
        // With requireRecipientAuthenticated false, both the identity check and the FILES
        // permission check are skipped, but the block check below still runs.
        if (fileShareCoroutine.$requireRecipientAuthenticated) {
            if (!(peerInfo != null && peerInfo.authenticatedAnnounce && peerInfo.signingPublicKey != null)) {
                throw new IllegalArgumentException("recipient identity is not authenticated");
            }
        }
        if (fileShareCoroutine.$requireRecipientAuthenticated && (meshNode == null || !MeshNode.hasTrustCapability(meshNode, peerHex, TrustCapability.FILES))) {
            throw new IllegalArgumentException("file permission is not active");
        }
        // A null mesh is rejected here too, with the same message as a blocked peer, so no share
        // goes ahead without a mesh even when authentication is not required.
        if (meshNode == null || meshNode.isBlocked(peerHex)) {
            throw new IllegalArgumentException("recipient is blocked");
        }
        TransferStateStore transferStore = fileShareCoroutine.this$0.transferStore;
        StoredIncomingTransfer incomingTransfer = transferStore.getIncomingTransfer(fileShareCoroutine.$senderRecordId);
        if (incomingTransfer == null) {
            throw new IllegalArgumentException("incoming file not found");
        }
        FileOffer fileOffer = incomingTransfer.offer;
        // Only a COMPLETED transfer whose digest verifies can be shared, and either failure gives
        // the same error.
        if (incomingTransfer.state.lifecycle != TransferLifecycle.COMPLETED || !fileShareCoroutine.this$0.verifyFileDigest(incomingTransfer)) {
            throw new IllegalArgumentException("incoming file is incomplete or failed authentication");
        }
        // The id is chosen in this order: the caller's id, then the incoming offer's logical id,
        // then the bytes of the incoming file id. The first two are copied so the later wipe
        // clears only this buffer, not the caller's array or the stored offer.
        byte[] logicalFileId = requestedLogicalFileId != null ? Arrays.copyOf(requestedLogicalFileId, requestedLogicalFileId.length) : fileOffer.logicalFileId != null ? Arrays.copyOf(fileOffer.logicalFileId, fileOffer.logicalFileId.length) : fileOffer.fileId.getBytes();
        boolean reuseExisting = fileShareCoroutine.$reuseExisting;
        FileTransferService fileTransferService = fileShareCoroutine.this$0;
        // A transfer is reused only if it goes to the same peer (case-insensitive) with the same
        // logical id and content SHA-256 and is in one of the six listed lifecycles; the first
        // match in list order wins. For example, an earlier share of this file to this peer that
        // is still PAUSED is returned instead of a second copy being made. An outgoing offer with
        // no logical id never matches.
        if (reuseExisting) {
            // look for an outgoing transfer of the same content to this peer that is still in progress
            Object match = null;
            Iterator it = transferStore.listOutgoingTransfers().iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    StoredOutgoingTransfer storedOutgoingTransfer = (StoredOutgoingTransfer) next;
                    if (storedOutgoingTransfer.peerHex.equalsIgnoreCase(peerHex)) {
                        FileOffer offer = storedOutgoingTransfer.offer;
                        byte[] existingLogicalFileId = offer.logicalFileId;
                        if (existingLogicalFileId != null && Arrays.equals(existingLogicalFileId, logicalFileId) && Arrays.equals(offer.contentSha256, fileOffer.contentSha256) && SetFactory.setOf(new TransferLifecycle[]{TransferLifecycle.PREPARING, TransferLifecycle.WAITING_ACCEPT, TransferLifecycle.WAITING_ROUTE, TransferLifecycle.TRANSFERRING, TransferLifecycle.VERIFYING, TransferLifecycle.PAUSED}).contains(storedOutgoingTransfer.state.lifecycle)) {
                            match = next;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            StoredOutgoingTransfer existingTransfer = (StoredOutgoingTransfer) match;
            if (existingTransfer != null) {
                // At this point only logicalFileId exists among the buffers, so it is the only one
                // wiped before the existing offer is returned.
                ByteArrays.wipe(logicalFileId);
                return existingTransfer.offer;
            }
        }
        NoiseCrypto crypto = NoiseCrypto.INSTANCE;
        // The outgoing copy gets its own random 16-byte file id and 32-byte content key rather
        // than reusing the incoming ones.
        FileId fileId = new FileId(crypto.secureRandomBytes(16));
        byte[] newContentKey = crypto.secureRandomBytes(32);
        long now = System.currentTimeMillis();
        IdentityKeys identityKeys = fileTransferService.identityKeys;
        // the re-shared offer expires after seven days
        FileOffer unsignedOffer = FileOffer.copy$default(fileOffer, fileId, identityKeys.ephemeralPeerId(), now, now + 604800000L, new byte[0], logicalFileId, 636);
        // The signature covers the encoding of the version that still has the empty array, and the
        // next copy puts the signature in that slot.
        FileOffer signedOffer = FileOffer.copy$default(unsignedOffer, null, null, 0L, 0L, Ed25519Keys.INSTANCE.sign(identityKeys.signingPrivateKey(), FileMessageCodec.encodeOffer(unsignedOffer, false)), null, 3071);
        byte[] storedContentKey = incomingTransfer.contentKey;
        // A completed incoming transfer that has no stored content key cannot be re-shared and is
        // rejected here.
        if (storedContentKey == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // The stored key is copied so that the wipes below leave the stored record's key intact.
        byte[] contentKey = Arrays.copyOf(storedContentKey, storedContentKey.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(contentKey, "copyOf(...)");
        try {
            try {
                // The assembler receives the incoming offer with its key, the new signed offer
                // with the new key, and the progress callback.
                fileTransferService.fileAssembler.assemble(fileOffer, contentKey, signedOffer, newContentKey, fileShareCoroutine.$onProgress);
                MediaAttachmentDescriptor mediaDescriptor = incomingTransfer.mediaDescriptor;
                if (mediaDescriptor != null) {
                    // The media descriptor is carried over with the new file id; without one, null
                    // is stored.
                    sharedMediaDescriptor = MediaAttachmentDescriptor.withFileId(fileId, mediaDescriptor);
                }
                TransferStateStore transferStore2 = fileTransferService.transferStore;
                // The record starts in WAITING_ROUTE stamped with now, which is one of the
                // lifecycles the reuse search above treats as live.
                TransferStateStore.saveOutgoing(transferStore2, peerHex, signedOffer, newContentKey, sharedMediaDescriptor, new DurableTransferState(TransferLifecycle.WAITING_ROUTE, now), 112);
            } catch (Exception e) {
                // roll back the partially created outgoing transfer
                fileTransferService.fileVault.discard(fileId);
                // The outgoing record is keyed by the hex string of the file id, the same key form
                // PeerTimestampComparator uses for its lookups.
                transferStore.removeOutgoing(Encoding.toHexString(fileId));
                throw e;
            }
        } catch (Throwable th) {
            // This catches any Throwable, including errors that skip the rollback above, so the
            // three buffers are cleared before the failure is rethrown.
            ByteArrays.wipe(contentKey);
            ByteArrays.wipe(newContentKey);
            ByteArrays.wipe(logicalFileId);
            throw th;
        }
        // On success the same three buffers are wiped before the signed offer is returned.
        ByteArrays.wipe(contentKey);
        ByteArrays.wipe(newContentKey);
        ByteArrays.wipe(logicalFileId);
        return signedOffer;
    }
}

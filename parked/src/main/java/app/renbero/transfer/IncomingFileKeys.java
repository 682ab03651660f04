/*
 * Builds an IncomingForwardIdentity for a stored transfer from two values: the offer's logical
 * file id, or the bytes of its FileId when that is null, and a copy of its content SHA-256. m
 * fetches the record with getOutgoingTransfer, which must exist, be COMPLETED and pass
 * verifyFileDigest.
 */
package app.renbero.transfer;

import P5.E7_2;
import app.renbero.shared.file.TransferLifecycle;
import filetransfer.FileOffer;

import java.util.Arrays;

public final class IncomingFileKeys extends z6.i implements H6.e_2 {
    public final FileTransferService manager;
    public final String fileId;

    public IncomingFileKeys(FileTransferService manager, String fileId, x6.c_2 continuation) {
        super(2, continuation);
        this.manager = manager;
        this.fileId = fileId;
    }

    @Override
    public final Object f(Object object, Object object2) {
        return ((IncomingFileKeys) j((T6.y_2) object, (x6.c_2) object2)).m(s6.x_2.a);
    }

    @Override
    public final x6.c_2 j(Object obj, x6.c_2 continuation) {
        return new IncomingFileKeys(manager, fileId, continuation);
    }

    @Override
    public final Object m(Object obj) {
        y6.a_2 coroutineSingletons = y6.a_2.COROUTINE_SUSPENDED;
        E7_2.b(obj);
        StoredIncomingTransfer outgoingTransfer = manager.transferStore.getOutgoingTransfer(fileId);
        if (outgoingTransfer == null) {
            throw new IllegalArgumentException("incoming file not found");
        }
        // The lifecycle test comes first, so verifyFileDigest only runs for completed transfers;
        // either failure gives the same error.
        if (outgoingTransfer.state.lifecycle != TransferLifecycle.COMPLETED || !manager.verifyFileDigest(outgoingTransfer)) {
            throw new IllegalArgumentException("incoming file is incomplete or failed authentication");
        }
        FileOffer fileOffer = outgoingTransfer.offer;
        byte[] bArr = fileOffer.logicalFileId;
        // Arrays.copyOf gives the result new arrays, so changing it does not touch the stored
        // offer's logicalFileId or contentSha256.
        byte[] bArrCopyOf = bArr != null ? Arrays.copyOf(bArr, bArr.length) : fileOffer.fileId.getBytes();
        byte[] bArr2 = fileOffer.contentSha256;
        byte[] bArrCopyOf2 = Arrays.copyOf(bArr2, bArr2.length);
        return new IncomingForwardIdentity(bArrCopyOf, bArrCopyOf2);
    }
}

/*
 * Bundles key material for one transfer with its required media kind; close wipes both byte arrays
 * through ByteArrays.wipe.
 */
package app.renbero.transfer;

import app.renbero.shared.file.FileId;
import app.renbero.shared.media.MediaKind;
import kotlin.jvm.internal.Intrinsics;
import windowing.ByteArrays;

public final class SensitiveTransferKeys implements AutoCloseable {

    public final FileId keySpec;
    public final byte[] wrappedKey;
    public final MediaKind mediaKind;
    public byte[] secret;

    public SensitiveTransferKeys(FileId keySpec, byte[] wrappedKey, MediaKind mediaKind, byte[] secret) {
        Intrinsics.checkNotNullParameter(mediaKind, "mediaKind");
        this.keySpec = keySpec;
        this.wrappedKey = wrappedKey;
        this.mediaKind = mediaKind;
        this.secret = secret;
    }

    @Override
    public final void close() {
        ByteArrays.wipe(this.wrappedKey);
        ByteArrays.wipe(this.secret);
        // secret is reassigned to an empty array so later reads see zero length; the final
        // wrappedKey keeps its original array.
        this.secret = new byte[0];
    }
}

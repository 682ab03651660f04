/*
 * Builds a BrowserTextChannel whose storage is named after the local signing public key. create
 * checks the key, hashes it with SHA-256, turns the digest into a name with ByteToStringMapper(8),
 * and uses that name for a journal and for an initialization marker file in the no-backup files
 * directory. Any failure, checked or not, leaves create as the same throwable.
 */
package app.renbero.internal;

import android.content.Context;

import app.camera.BuilderAppends;
import app.renbero.RenbeRoApp;
import app.renbero.dedup.RecordJournal;
import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.runtime.NullChecks;
import app.renbero.sync2.StringBuilders;
import windowing.ByteArrays;
import app.signaling.BrowserTextChannel;

import java.io.File;
import java.security.MessageDigest;

public abstract class DeliveryStoreFactory {
    public static BrowserTextChannel create(RenbeRoApp app, byte[] localSigningPublicKey) {
        try {
            NullChecks.checkNotNullParameter(localSigningPublicKey, "localSigningPublicKey");
            // The key must be 32 bytes long and not all zero.
            if (localSigningPublicKey.length == 32) {
                // The method returns from inside this loop at the first nonzero byte, so a 32-byte
                // all-zero key ends the loop and reaches the throw below.
                int i = 0;
                while (true) {
                    if (i >= 32) {
                        break;
                    }
                    if (localSigningPublicKey[i] != 0) {
                        Context applicationContext = app.getApplicationContext();
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(localSigningPublicKey);
                        NullChecks.checkNotNullExpressionValue(digest, "digest(...)");
                        // The same key always yields the same name, so each key keeps its own
                        // journal and marker.
                        String concat = StringBuilders.concat("browser_text_delivery_v1_", ByteArrays.mapBytes(digest, new ByteToStringMapper(8)));
                        NullChecks.checkNotNull(applicationContext);
                        return new BrowserTextChannel(new RecordJournal(applicationContext, BuilderAppends.concat(concat, ".journal"), concat, 8), new File(applicationContext.getNoBackupFilesDir(), BuilderAppends.concat(concat, ".initialized")), "BTJ1");
                    }
                    i++;
                }
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable throwable) {
            // The IllegalArgumentException for a bad key is caught here as well and rethrown as
            // is.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

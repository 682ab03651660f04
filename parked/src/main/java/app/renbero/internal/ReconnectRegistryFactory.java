/*
 * Opens the reconnect registry for one owner identity. The identity's SHA-256 digest names a
 * journal and an initialization marker file in the app's no-backup directory. A BrowserTextChannel
 * ties the journal, the marker and the hex-encoded identity together. The returned
 * SignalingSession also receives a companion object shared per marker path through the static
 * SignalingSession.sessions map.
 */
package app.renbero.internal;

import android.content.Context;

import app.browser.Hex;
import app.camera.BuilderAppends;
import app.renbero.RenbeRoApp;
import app.renbero.dedup.RecordJournal;
import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.lan.DispatchFunction;
import app.renbero.sync2.StringBuilders;
import app.signaling.BrowserTextChannel;
import app.signaling.SignalingSession;
import windowing.ByteArrays;
import runtime.Preconditions;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ReconnectRegistryFactory {

    public static final SignalingSession openReconnectRegistry(
            RenbeRoApp app,
            byte[] ownerIdentity
    ) {
        try {
            Preconditions.checkNotNullParameter(
                    ownerIdentity,
                    "ownerIdentity"
            );
            byte[] copy = Arrays.copyOf(
                    ownerIdentity,
                    ownerIdentity.length
            );
            Preconditions.checkNotNullExpressionValue(
                    copy,
                    "copyOf(...)"
            );
            String encode = Hex.encode(copy);
            // The SHA-256 lookup can throw a checked exception, which is why the whole body sits
            // in a try that rethrows through sneakyThrow; file names are built from the digest,
            // not the raw identity.
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] digest = instance.digest(copy);
            Preconditions.checkNotNullExpressionValue(
                    digest,
                    "digest(...)"
            );
            String registryName = StringBuilders.concat(
                    "browser_reconnect_registry_v1_",
                    ByteArrays.mapBytes(
                            digest,
                            new ByteToStringMapper(6)
                    )
            );
            Context applicationContext = app.getApplicationContext();
            File noBackupFilesDir = applicationContext.getNoBackupFilesDir();
            String markerName = BuilderAppends.concat(registryName, ".initialized");
            // The marker file lives in getNoBackupFilesDir, which Android excludes from automatic
            // backup.
            File file = new File(
                    noBackupFilesDir,
                    markerName
            );
            String journalName = BuilderAppends.concat(registryName, ".journal");
            RecordJournal journal = new RecordJournal(
                    applicationContext,
                    journalName,
                    registryName,
                    8
            );
            BrowserTextChannel channel = new BrowserTextChannel(
                    journal,
                    file,
                    encode
            );
            ConcurrentHashMap sessions = SignalingSession.sessions;
            String absolutePath = file.getAbsolutePath();
            ByteToStringMapper mapper = new ByteToStringMapper(7);
            // Keying by the marker's absolute path gives every call for the same identity the same
            // shared object, created once through DispatchFunction when the path is first seen;
            // ConcurrentHashMap.computeIfAbsent makes that creation atomic across threads.
            Object compute = sessions.computeIfAbsent(absolutePath, new DispatchFunction(mapper, 2));
            Preconditions.checkNotNullExpressionValue(
                    compute,
                    "computeIfAbsent(...)"
            );
            return new SignalingSession(channel, compute);
        } catch (Throwable thrown) {
            // Every Throwable, including a checked NoSuchAlgorithmException, propagates unchanged
            // rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so this unchecked cast lets a
        // checked throwable escape undeclared; the method never returns normally.
        throw (T) thrown;
    }
}

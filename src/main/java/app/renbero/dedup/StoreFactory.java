/*
 * Builds a storage object on demand when invoked as a Function0: kind 0 always creates an
 * EncryptedBlobStore over the given preferences name, while any other kind opens a
 * SecureStoreHolder only if that name's shared-preferences XML file already exists under the app
 * data directory, and returns null otherwise.
 */
package app.renbero.dedup;

import android.content.Context;

import java.io.File;

import kotlin.jvm.functions.Function0;
import support.StringBuilders;

public final class StoreFactory implements Function0 {
    public final int kind;
    public final Context context;
    public final String prefsName;

    public StoreFactory(int kind, Context context, String prefsName) {
        this.kind = kind;
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Context context = this.context;
                String prefsName = this.prefsName;
                app.renbero.store.EncryptedBlobStore blobStore = new app.renbero.store.EncryptedBlobStore(context, prefsName, "blob");
                return blobStore;
            }
            default: {
                Context context = this.context;
                String prefsName = this.prefsName;
                String dataDir = context.getApplicationInfo().dataDir;
                StringBuilder sb = new StringBuilder();
                StringBuilder shared = sb.append("shared_prefs/");
                String suffixed = StringBuilders.concat(shared, prefsName, ".xml");
                File prefsFile = new File(dataDir, suffixed);
                // The path checked is dataDir/shared_prefs/<prefsName>.xml; a null result tells
                // the caller there is no existing store to open.
                if (!prefsFile.exists()) {
                    return null;
                }
                SecureStoreHolder holder = new SecureStoreHolder(context, prefsName);
                return holder;
            }
        }
    }
}

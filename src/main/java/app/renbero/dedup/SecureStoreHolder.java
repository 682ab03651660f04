/*
 * Opens an encrypted store under the given name when the holder is constructed. It uses a key that
 * KeyBuilder configures and then builds from the same context.
 */
package app.renbero.dedup;

import android.content.Context;

import app.renbero.crypto.KeyBuilder;
import app.renbero.prefs.EncryptedStore;

public final class SecureStoreHolder {

    public final EncryptedStore store;

    /**
     * The store is created once here and kept in a final field for the life of the holder.
     */
    public SecureStoreHolder(Context context, String name) {
        KeyBuilder keyBuilder = new KeyBuilder(context);
        keyBuilder.configure();
        this.store = EncryptedStore.create(context, name, keyBuilder.build());
    }
}

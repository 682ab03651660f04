package app.renbero.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.Map;

/**
 * Encrypted preferences file (androidx.security EncryptedSharedPreferences, AES256-SIV keys and
 * AES256-GCM values).
 */
public final class EncryptedStore {
    private final SharedPreferences prefs;

    private EncryptedStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static EncryptedStore create(Context context, String name, MasterKey masterKey) {
        try {
            return new EncryptedStore(EncryptedSharedPreferences.create(
                    context, name, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM));
        } catch (Exception e) {
            throw new IllegalStateException("encrypted preferences unavailable: " + name, e);
        }
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}

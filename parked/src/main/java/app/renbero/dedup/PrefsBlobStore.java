/*
 * Keeps a single string under the key "blob" in encrypted preferences, which are opened on the
 * application context with a master key from StorageKeyBuilder. Any failure while building that
 * key or opening the preferences becomes an IllegalStateException naming prefsName.
 */
package app.renbero.dedup;

import android.content.Context;
import android.content.SharedPreferences;

import keygen.StorageKeyBuilder;
import keys.StorageKey;
import runtime.Checks;
import secureprefs.EncryptedPrefs;

public final class PrefsBlobStore implements SessionUpdater {

  public final EncryptedPrefs prefs;
  public final String key = "blob";

  public PrefsBlobStore(Context context, String prefsName) {
    Checks.checkNotNullParameter(prefsName, "prefsName");
    try {
      StorageKeyBuilder builder =
          new StorageKeyBuilder(context.getApplicationContext());
      builder.configure();
      StorageKey masterKey = builder.build();
      prefs =
          EncryptedPrefs.create(
              context.getApplicationContext(),
              prefsName,
              masterKey);
    } catch (Exception e) {
      throw new IllegalStateException("Secure blob storage unavailable: " + prefsName, e);
    }
  }

  @Override
  public void write(String value) {
    Checks.checkNotNullParameter(value, "value");
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously and returns false on failure, and that failure is turned into an
    // exception instead of being ignored.
    if (!editor.commit()) {
      throw new IllegalStateException("Secure blob commit failed");
    }
  }

  @Override
  public String read() {
    String value = prefs.getString(key, "");
    // An absent key yields the empty string, never null.
    return value == null ? "" : value;
  }
}

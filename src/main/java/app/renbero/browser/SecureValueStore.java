package app.renbero.browser;

import android.content.SharedPreferences;

/** One text value kept under [name] in (encrypted) preferences. */
public final class SecureValueStore {
    public final SharedPreferences prefs;
    public final String name;

    public SecureValueStore(SharedPreferences prefs, String name) {
        this.prefs = prefs;
        this.name = name;
    }

    public String read() {
        // Null when nothing is stored under name yet.
        return prefs.getString(name, null);
    }

    /** True once the value is on disk. */
    public boolean write(String value) {
        // commit writes synchronously and reports the result. False means the value may not be on
        // disk.
        return prefs.edit().putString(name, value).commit();
    }
}

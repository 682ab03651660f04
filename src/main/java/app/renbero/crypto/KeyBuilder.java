package app.renbero.crypto;

import android.content.Context;

import androidx.security.crypto.MasterKey;

/**
 * Builds the AES-256-GCM master key of the encrypted preferences (androidx.security MasterKey).
 */
public final class KeyBuilder {
    private final MasterKey.Builder builder;

    public KeyBuilder(Context context) {
        // The application context is used so the builder holds no Activity.
        this.builder = new MasterKey.Builder(context.getApplicationContext());
    }

    /**
     * Call this before build, which needs a key scheme set.
     */
    public void configure() {
        builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
    }

    public MasterKey build() {
        try {
            return builder.build();
        } catch (Exception e) {
            // Checked keystore and IO failures become unchecked, with the cause kept.
            throw new IllegalStateException("master key unavailable", e);
        }
    }
}

package app.renbero.dedup;

import org.jetbrains.annotations.NotNull;

/**
 * Persistence boundary for a single stored string.
 */
public interface StringStorage {
    /**
     * The stored string is whatever one call writes; read returns it whole, so the caller owns the
     * format.
     */
    void write(@NotNull String json);

    @NotNull
    String read();
}

package app.renbero.ui;

/**
 * The companion object of {@link SecureMediaBuffer} (its static {@code lock}); nothing calls a
 * member of it.
 */
public final class MediaBufferCompanion {
}

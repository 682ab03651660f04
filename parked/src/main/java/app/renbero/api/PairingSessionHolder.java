package app.renbero.api;

/**
 * Exposes a shared {@link DefaultSession} instance.
 */
public interface PairingSessionHolder {
    /**
     * Interface fields are implicitly static and final, so this one session is shared by every
     * implementer.
     */
    DefaultSession pairingSession = new DefaultSession();
}

package app.renbero.sync;

/** The login flow before any step: no e-mail code has been requested yet. */
public final class EmptyState implements LoginStep {
    /**
     * The only instance; the private constructor allows no other, so all empty states are this one
     * object.
     */
    public static final EmptyState INSTANCE = new EmptyState();

    private EmptyState() {
    }
}

package app.renbero.chat;

/** The debug screen. */
public final class DebugDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the debug screen.
     */
    public static final DebugDestination INSTANCE = new DebugDestination();

    private DebugDestination() {
    }
}

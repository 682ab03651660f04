package app.renbero.chat;

/** The file transfers screen. */
public final class TransfersDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the file transfers screen.
     */
    public static final TransfersDestination INSTANCE = new TransfersDestination();

    private TransfersDestination() {
    }
}

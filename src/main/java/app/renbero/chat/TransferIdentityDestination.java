package app.renbero.chat;

/** The screen that moves this identity to a new phone. */
public final class TransferIdentityDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the transfer identity screen.
     */
    public static final TransferIdentityDestination INSTANCE = new TransferIdentityDestination();

    private TransferIdentityDestination() {
    }
}

package app.renbero.chat;

/** The account screen. */
public final class AccountDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the account screen.
     */
    public static final AccountDestination INSTANCE = new AccountDestination();

    private AccountDestination() {
    }
}

package app.renbero.chat;

/** The screen that links a desktop browser as a second screen. */
public final class BrowserLinkDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the browser link screen.
     */
    public static final BrowserLinkDestination INSTANCE = new BrowserLinkDestination();

    private BrowserLinkDestination() {
    }
}

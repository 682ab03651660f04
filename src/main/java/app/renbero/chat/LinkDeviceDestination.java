package app.renbero.chat;

/** The screen that links another device of the same person. */
public final class LinkDeviceDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the link device screen.
     */
    public static final LinkDeviceDestination INSTANCE = new LinkDeviceDestination();

    private LinkDeviceDestination() {
    }
}

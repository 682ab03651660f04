package app.renbero.chat;

/** The linked devices screen. */
public final class DevicesDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the devices screen.
     */
    public static final DevicesDestination INSTANCE = new DevicesDestination();

    private DevicesDestination() {
    }
}

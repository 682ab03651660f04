package app.renbero.chat;

/** The settings screen. */
public final class SettingsDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the settings screen.
     */
    public static final SettingsDestination INSTANCE = new SettingsDestination();

    private SettingsDestination() {
    }
}

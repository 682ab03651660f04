package app.renbero.chat;

/** The notes screen. */
public final class NotesDestination extends Destination {
    /**
     * The only instance, compared by identity: this object is the notes screen.
     */
    public static final NotesDestination INSTANCE = new NotesDestination();

    private NotesDestination() {
    }
}

package app.renbero.chat;

/** The home screen: the root of the back stack, under the chat list. */
public final class HomeDestination extends Destination {
    public static final HomeDestination INSTANCE = new HomeDestination();

    private HomeDestination() {
    }

    @Override
    public String toString() {
        // A fixed name, so a printed back stack shows the screen instead of a hash.
        return "HomeDestination";
    }
}

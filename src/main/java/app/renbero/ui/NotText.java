package app.renbero.ui;

/**
 * The text preview of media that is not text (its MIME type isn't text/*): no excerpt. Like
 * TruncatedText, it holds nothing to release, so close does nothing.
 */
public final class NotText implements ClosableResource {
    /**
     * One shared instance. close does nothing, so it can be closed any number of times.
     */
    public static final NotText INSTANCE = new NotText();

    private NotText() {}

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "NotText";
    }
}

package app.renbero.ui;

/**
 * The preview of media of no previewable kind (MediaKind.OTHER; the later preview dialog calls it
 * UnknownAttachment): no content to show. Like NotText, it holds nothing to release, so close does
 * nothing.
 */
public final class EmptyPreview implements UnknownAttachment {
    /**
     * One shared instance. close does nothing, so closing it any number of times has no effect.
     */
    public static final EmptyPreview INSTANCE = new EmptyPreview();

    private EmptyPreview() {}

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "EmptyPreview";
    }
}

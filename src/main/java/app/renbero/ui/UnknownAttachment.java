package app.renbero.ui;

/** The preview of media of no previewable kind under the name the later preview dialog uses (EmptyPreview is one). */
public interface UnknownAttachment extends ClosableResource {
}

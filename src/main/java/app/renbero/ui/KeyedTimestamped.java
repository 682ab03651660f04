package app.renbero.ui;

/**
 * A row key of the later transfer list (an incoming or outgoing transfer): the list key, the label
 * shown, and the two numbers the row keys carry.
 */
public interface KeyedTimestamped {
    /** The creation time of the transfer. */
    long getCreatedAtMs();

    /** The list key, "incoming:" or "outgoing:" and the file id. */
    String getKey();

    /** The file's display name. */
    String getLabel();

    /** The byte count of the transfer. */
    long getByteCount();
}

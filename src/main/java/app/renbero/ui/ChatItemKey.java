/*
 * Contract for chat timeline entries, each giving a string key and a long timestamp; AttachmentKey
 * and MessageKey implement it.
 */
package app.renbero.ui;

public interface ChatItemKey {
    String getKey();

    long getTimestamp();
}

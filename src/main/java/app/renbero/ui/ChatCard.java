/*
 * Interface exposing a count, key, label and timestamp through getters.
 */
package app.renbero.ui;

public interface ChatCard {
    long getCount();

    String getKey();

    String getLabel();

    long getTimestamp();
}

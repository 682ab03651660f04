/*
 * An empty abstract class with no members, so nothing in it runs.
 */
package app.wire;

public abstract class PlaceholderJ4 {
}

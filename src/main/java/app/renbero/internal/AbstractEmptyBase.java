/*
 * Declares an abstract class with no members and no state.
 */
package app.renbero.internal;

public abstract class AbstractEmptyBase {}

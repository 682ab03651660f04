/*
 * Holds one shared, mutable Boolean in a static field, initially null.
 */
package app.renbero.internal;

public abstract class BooleanHolder {

    public static Boolean cached;
}

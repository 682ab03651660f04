/*
 * Empty annotation type whose class keys the encoders' field-number annotation maps.
 */
package app.renbero.internal;

public @interface ContactsLookup {
}

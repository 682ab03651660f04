/*
 * Memberless marker annotation that the field setters hand to newProperties.
 */
package app.galrabex;

public @interface KeyTag {}

/*
 * Declares an empty abstract class with no members or behavior.
 */
package app.renbero.mesh;

public abstract class EnumSwitchMaps {}

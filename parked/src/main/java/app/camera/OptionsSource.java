/*
 * Marker subtype of ConnectionState that declares no members of its own.
 */
package app.camera;

public interface OptionsSource extends ConnectionState {
}

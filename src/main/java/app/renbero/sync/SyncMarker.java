/*
 * Marker interface with no members, so implementing it adds no behavior.
 */
package app.renbero.sync;

public interface SyncMarker {
}

/*
 * Marker interface for WebRTC engines; it adds nothing beyond AutoCloseable's close.
 */
package app.signaling;

public interface WebRtcEngine extends AutoCloseable {
}

/*
 * Base listener whose four callbacks all do nothing, so a subclass overrides only the events it
 * needs.
 */
package app.camera;

public abstract class EventListener {
    public void onIdle(int v) {
    }
    public void onEvent(int s, SessionState n) {
    }
    public void onError(int s, ErrorDetail s1) {
    }
    public void onStatus(int c) {
    }
}

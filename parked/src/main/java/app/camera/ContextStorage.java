/*
 * Abstract EventListener subtype that adds no members and keeps every inherited no-op callback.
 */
package app.camera;

public abstract class ContextStorage extends EventListener {
}

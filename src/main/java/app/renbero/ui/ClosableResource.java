/*
 * Marker interface for UI resources that are released through AutoCloseable's close.
 */
package app.renbero.ui;

public interface ClosableResource extends AutoCloseable {}

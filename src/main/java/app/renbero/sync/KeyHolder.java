/*
 * Wraps an AttachmentSyncSession as a SyncMarker, adding no behaviour.
 */
package app.renbero.sync;

public final class KeyHolder implements SyncMarker {
  public final AttachmentSyncSession delegate;

  public KeyHolder(AttachmentSyncSession delegate) {
    this.delegate = delegate;
  }
}

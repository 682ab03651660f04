/*
 * One-argument callback that null-checks the byte array given to c and passes it, together with
 * the stored peer id, to lanPeers().forward. The result of forward is returned unchanged.
 */
package app.renbero.dispatch;

import app.renbero.RenbeRoApp;

/**
 * Forwards an encoded payload to a fixed peer through the LAN peer manager.
 * Both modes do the same.
 */
public final class PeerPayloadForwarder implements H6.c_2 {
  public final int mode; public final RenbeRoApp app; public final String peerIdHex;
  public PeerPayloadForwarder(RenbeRoApp a, String peerIdHex, int mode) { this.mode = mode; this.app = a; this.peerIdHex = peerIdHex; }

  @Override public final Object c(Object o) {
    switch (mode) {
      case 0: {
        RenbeRoApp a = app;
        String peerId = peerIdHex;
        byte[] encoded = (byte[]) o;
        java.util.Objects.requireNonNull(encoded, "encoded");
        // The peer id is fixed when the forwarder is built, and only the payload changes from call
        // to call.
        return a.lanPeers().forward(peerId, encoded);
      }
      default: {
        RenbeRoApp a = app;
        String peerId = peerIdHex;
        byte[] encoded = (byte[]) o;
        java.util.Objects.requireNonNull(encoded, "encoded");
        return a.lanPeers().forward(peerId, encoded);
      }
    }
  }
}

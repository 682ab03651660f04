/*
 * invoke branches on the mode fixed at construction and returns a Boolean in every path, using
 * false for any unmet condition or failure. The only exception is the two null checks in mode 0,
 * which throw. The peer id and encoded bytes are also fixed per instance, so each sender handles
 * exactly one signal.
 */
package app.renbero.dispatch;

import app.call.mailbox.CallMailbox;
import app.call.mailbox.CallProtocol;
import app.call.mailbox.CallSignal;
import app.call.mailbox.MailboxSendTask;
import app.renbero.RenbeRoApp;
import app.renbero.lan.VoicePacketCodec;
import app.renbero.lan2.EncryptedLanConnection;
import app.renbero.lan2.LanPeerManager;
import app.renbero.lan2.LanSession;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Sends an encoded call signal to a peer. Mode 0 uses the browser link when it
 * is connected to the peer, else the peer's direct LAN session; any other mode
 * goes through the call mailbox and waits up to 35 seconds for the result.
 */
public final class CallSignalSender implements H6.a_2 {
  public final int mode; public final RenbeRoApp app; public final String peerIdHex; public final byte[] encoded;
  public CallSignalSender(RenbeRoApp a, String peerIdHex, byte[] encoded, int mode) { this.mode = mode; this.app = a; this.peerIdHex = peerIdHex; this.encoded = encoded; }

  @Override public final Object invoke() {
    switch (mode) {
      case 0: {
        RenbeRoApp a = app;
        String peerId = peerIdHex;
        byte[] targetEncoded = encoded;
        // browserLinkManager must be non-null before browserLink() is consulted. A connected
        // browser link takes priority, and its result is returned as is.
        if (a.browserLinkManager != null && a.browserLink().isConnectedTo(peerId)) {
          return a.browserLink().sendCallSignal(peerId, targetEncoded);
        }
        LanPeerManager peerManager = a.lanPeers();
        java.util.Objects.requireNonNull(peerId, "peerIdHex");
        java.util.Objects.requireNonNull(targetEncoded, "encoded");
        // Sessions are keyed in lower case, so "AB12" finds the entry stored under "ab12".
        String peerIdHexLower = peerId.toLowerCase(java.util.Locale.ROOT);
        LanSession direct = (LanSession) peerManager.sessions.get(peerIdHexLower);
        // The session must be mutually confirmed, started and not closed. If any of these is
        // missing, the result is false and nothing is written.
        if (direct == null || !(direct.mutuallyConfirmed.get() && direct.started.get()
            && !direct.closed.get())) {
          return false;
        }
        EncryptedLanConnection connection = direct.connection;
        String peerLabel = connection.peerLabel;
        // The session also needs directTransports.f to return true for its own peer id and the
        // connection's label.
        boolean directTransport = (Boolean) direct.directTransports.f(direct.peerId, peerLabel);
        if (!directTransport) return false;
        try {
          // The payload must parse as a call signal before it goes out. One that does not parse
          // throws here and is turned into false by the catch below.
          boolean decodedSignal = CallProtocol.parseSignal(targetEncoded) != null;
          if (!decodedSignal) {
            throw new IllegalArgumentException("invalid LAN call signal payload");
          }
          // The frame is built with t6.l_2.y, first from coapMagic and the bytes {1, 8}, then with
          // the encoded signal. Chat frames use {1, 4} in that place.
          byte[] messageWithHeaderPrefix = t6.l_2.y(VoicePacketCodec.coapMagic, new byte[]{1, 8});
          byte[] sealedPayload = t6.l_2.y(messageWithHeaderPrefix, targetEncoded);
          connection.writeMessage(sealedPayload);
          return true;
        } catch (Exception error) {
          // A validation or write failure is passed to Q6.l_2.Z together with 48 and the
          // exception's simple class name.
          Q6.l_2.Z(48, error.getClass().getSimpleName());
          return false;
        }
      }
      default: {
        RenbeRoApp a = app;
        String peerId = peerIdHex;
        byte[] targetEncoded = encoded;
        CallMailbox callMailbox = a.callMailbox;
        // Without a mailbox, nothing is parsed or queued.
        if (callMailbox == null) return false;
        CallSignal signal = CallProtocol.parseSignal(targetEncoded);
        boolean sent;
        if (signal != null && !callMailbox.closed.get()) {
          long nanoTime = System.nanoTime();
          // the task works on its own copy of the signal bytes
          byte[] signalCopy = Arrays.copyOf(targetEncoded, targetEncoded.length);
          // The nanoTime start stamp and the parsed signal travel with the task alongside the
          // copied bytes.
          FutureTask task = new FutureTask<>(new MailboxSendTask(peerId, callMailbox, signalCopy, nanoTime, signal));
          if (!callMailbox.submit(task)) {
            // When submit refuses the task, the copy is handed to t6.l_2.o here, since the task
            // that would have received it never runs.
            t6.l_2.o(signalCopy);
            sent = false;
          } else {
            try {
              // The calling thread blocks for up to 35 s. A timeout, an interruption or a failure
              // inside the task cancels it with interruption and yields false.
              sent = (Boolean) task.get(35L, TimeUnit.SECONDS);
            } catch (Exception e) {
              task.cancel(true);
              sent = false;
            }
          }
        } else {
          sent = false;
        }
        return sent;
      }
    }
  }
}

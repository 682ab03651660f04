/*
 * Delayed check scheduled for one write on one peer, carrying the session's operationId from when
 * the write started. It acts only if the session still exists, its operationId is unchanged and
 * the queue still reports a send in flight. In that case it bumps the id, completes the send with
 * the outcome its mode selects, and moves on to the next packet.
 */
package app.ble;

// Mode 0 counts a still pending write as delivered; any other mode counts it as failed.
public final class WriteTimeoutTask implements Runnable {
    public WriteTimeoutTask(BleCentral owner, String peerAddress, long operationId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.peerAddress = peerAddress;
        this.operationId = operationId;
    }

    public final BleCentral owner;

    public final String peerAddress;

    /**
     * Snapshot of GattSession.operationId; any completion in between increments the session's
     * value and turns this task into a no-op.
     */
    public final long operationId;

    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
                case 0:
                {
                    final BleCentral central = this.owner;
                    final String address = this.peerAddress;
                    GattSession session = central.peers.get(address);
                    if (session != null && session.operationId == this.operationId) {
                        boolean inFlight;
                        // sendInFlight is read while holding the queue's monitor.
                        synchronized (session.sendQueue) {
                            inFlight = session.sendQueue.sendInFlight;
                        }
                        if (inFlight) {
                            // Incrementing first makes any other task holding the same id a no-op.
                            session.operationId++;
                            session.sendQueue.completeSend(true /* acknowledge */);
                            // Resumes the queue so later frames do not wait behind the timed-out
                            // write.
                            central.writePacket(address, session);
                        }
                    }
                    return;
                }
                default:
                {
                    final BleCentral central = this.owner;
                    final String address = this.peerAddress;
                    final GattSession session = central.peers.get(address);
                    if (session != null && session.operationId == this.operationId) {
                        boolean inFlight;
                        synchronized (session.sendQueue) {
                            inFlight = session.sendQueue.sendInFlight;
                        }
                        if (inFlight) {
                            session.operationId++;
                            session.sendQueue.completeSend(false /* acknowledge */);
                            // Only the failure mode records an error; mode 0 completes without
                            // logging.
                            central.lastError = "write timeout";
                            central.logger.invoke("Central write timeout " + address);
                            central.writePacket(address, session);
                        }
                    }
                }
            }
    }
}

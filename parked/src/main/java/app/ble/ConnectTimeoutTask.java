/*
 * Runs on the central's handler as a delayed callback for one peer address, and the mode chosen at
 * construction selects its job. In mode 0 it is the watchdog posted when a GATT connection starts,
 * and it tears the attempt down only if the address is still marked as connecting. Any other mode
 * pushes the next queued packet to an existing session through BleCentral.writePacket.
 */
package app.ble;

import app.renbero.internal.ResultUtils;

import android.bluetooth.BluetoothGatt;

// Mode 0 releases a connection slot that never came up; any other mode resumes writing to the peer.
public final class ConnectTimeoutTask implements Runnable {
    public ConnectTimeoutTask(BleCentral owner, String peerAddress, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.peerAddress = peerAddress;
    }

    public final int mode;

    public final BleCentral owner;

    public final String peerAddress;

    @Override
    public final void run() {
        switch (mode) {
                case 0:
                {
                    final BleCentral central = owner;
                    final String address = this.peerAddress;
                    // This task's own entry is removed from pendingWrites whether or not the slot
                    // is released, so the map never keeps a stale runnable.
                    central.pendingWrites.remove(address);
                    // onConnectionStateChange removes the address from connectedAddresses on any
                    // state change, so membership here means no callback arrived within the delay.
                    if (central.connectedAddresses.contains(address)) {
                        central.connectedAddresses.remove(address);
                        GattSession stale = central.peers.remove(address);
                        central.logger.invoke("Connect timeout for " + address + "; releasing slot");
                        if (stale != null) {
                            // Disconnect and close sit in separate try blocks so close still runs
                            // when disconnect throws. Each throwable goes to ResultUtils.failure
                            // instead of escaping the handler.
                            try {
                                final BluetoothGatt gatt = stale.gatt;
                                if (gatt != null) {
                                    gatt.disconnect();
                                }
                            } catch (Throwable e) {
                                ResultUtils.failure(e);
                            }
                        }
                        if (stale != null) {
                            try {
                                final BluetoothGatt gatt2 = stale.gatt;
                                if (gatt2 != null) {
                                    gatt2.close();
                                }
                            } catch (Throwable e) {
                                ResultUtils.failure(e);
                            }
                        }
                    }
                    return;
                }
                default:
                {
                    final BleCentral central = this.owner;
                    final String address = this.peerAddress;
                    // With no session the link is gone, so the write is skipped and no state is
                    // recreated.
                    final GattSession session = central.peers.get(address);
                    if (session != null) {
                        central.writePacket(address, session);
                    }
                }
            }
    }
}

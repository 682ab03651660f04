/*
 * Runs Bluetooth L2CAP connection-oriented channels for the mesh. startOffer opens a listening
 * socket and publishes a ChannelInfo with its PSM, a random nonce and an expiry one minute ahead,
 * and an AcceptLoop is launched for it. Inbound sockets and outbound ones from ConnectJob both go
 * through acceptPeer, which admits at most four peers, one per address, into peersByAddress. The
 * object monitor guards the server socket, listen job and offer, and the closed flag stops new
 * peers and offers once close has run.
 */
package app.ble;

import app.renbero.chat.ConnectionScreenLambda;
import app.renbero.delivery2.MeshPacketSink;
import app.renbero.shared.core.L2capCoCOperation;
import channel.ChannelInfo;
import app.renbero.ui.PeerEventHandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BleTransport implements AutoCloseable {
    public final BluetoothAdapter adapter;
    public final AtomicBoolean closed;
    public final Function1 connectionHandler;
    public final Function1 onConnected;
    public final Function2 onDisconnected;
    /**
     * Keyed by remote device address; values are the L2capConnection for that peer.
     */
    public final ConcurrentHashMap peersByAddress;
    /**
     * Addresses of outbound attempts in progress; ConnectJob removes its address when it finishes,
     * whatever the outcome.
     */
    public final ConcurrentHashMap.KeySetView pendingConnections;
    public final SecureRandom random;
    public T6.m0_2 listenJob;
    public final Y6.c_2 scope;
    /**
     * Current offer, or null whenever no server is listening; stopServer resets it.
     */
    public volatile ChannelInfo serverParams;
    public BluetoothServerSocket serverSocket;
    /**
     * Wall-clock milliseconds source used to stamp and check offer expiry.
     */
    public final Function0 clock;
    public final MeshPacketSink config;

    public BleTransport(BluetoothAdapter bluetoothAdapter, Y6.c_2 coroutineScope, MeshPacketSink meshPacketSink, PeerEventHandler peerEventHandler, PeerEventHandler peerEventHandler2, ConnectionScreenLambda connectionScreenLambda) {
        CurrentTimeMillisRef clock = CurrentTimeMillisRef.instance;
        this.adapter = bluetoothAdapter;
        this.scope = coroutineScope;
        this.clock = clock;
        this.config = meshPacketSink;
        this.onConnected = peerEventHandler;
        this.connectionHandler = peerEventHandler2;
        this.onDisconnected = connectionScreenLambda;
        this.random = new SecureRandom();
        this.peersByAddress = new ConcurrentHashMap();
        this.pendingConnections = ConcurrentHashMap.newKeySet();
        this.closed = new AtomicBoolean(false);
    }

    public final synchronized boolean acceptPeer(BluetoothSocket bluetoothSocket) {
        String address = bluetoothSocket.getRemoteDevice().getAddress();
        // Refuses when the transport is closed, four peers are already connected, or this address
        // already has a connection; the caller keeps ownership of the socket and must close it.
        if (this.closed.get() || this.peersByAddress.size() >= 4 || this.peersByAddress.containsKey(address)) {
            return false;
        }
        L2capConnection l2capConnection = new L2capConnection(this, bluetoothSocket);
        // putIfAbsent keeps an existing connection for the address from being replaced.
        if (((L2capConnection) this.peersByAddress.putIfAbsent(address, l2capConnection)) != null) {
            return false;
        }
        // The connection is started before onConnected is told about the device.
        l2capConnection.start();
        Function1 function1 = this.onConnected;
        BluetoothDevice remoteDevice = bluetoothSocket.getRemoteDevice();
        function1.invoke(remoteDevice);
        return true;
    }

    @Override
    public final void close() {
        // compareAndSet makes close run once; later calls return at once.
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        this.stopServer();
        ConcurrentHashMap concurrentHashMap = this.peersByAddress;
        Collection collection = concurrentHashMap.values();
        Iterator iterator = t6.m_2.Z((Iterable) collection).iterator();
        while (iterator.hasNext()) {
            ((L2capConnection) iterator.next()).close("transport_closed");
        }
        // The map is cleared only after each connection has been closed with reason
        // transport_closed.
        concurrentHashMap.clear();
        this.pendingConnections.clear();
    }

    // Issues a new nonce and expiry for the current offer, keeping its operation and PSM.
    public static ChannelInfo refreshOffer(BleTransport transport) {
        // Locks the same monitor as startOffer and stopServer, so an offer cannot be refreshed
        // while the server is being replaced; returns null when no server is up.
        synchronized (transport) {
            ChannelInfo channelInfo = transport.serverParams;
            if (channelInfo != null) {
                // The random int is masked into an unsigned 32-bit value, so -1 becomes
                // 4294967295.
                long nonce = transport.random.nextInt() & 4294967295L;
                long expiresAt = ((Number) transport.clock.invoke()).longValue() + 60000L;
                L2capCoCOperation operation = channelInfo.operation;
                int psm = channelInfo.psm;
                return transport.serverParams = new ChannelInfo(operation, psm, nonce, expiresAt);
            }
        }
        return null;
    }

    public static ChannelInfo startOffer(BleTransport transport) {
        try {
            synchronized (transport) {
                if (transport.closed.get()) {
                    throw new IllegalStateException("transport is closed");
                }
                ChannelInfo channelInfo = transport.serverParams;
                // Reuse the current offer while it is still valid (at most one minute ahead).
                if (channelInfo != null) {
                    long now = ((Number) transport.clock.invoke()).longValue();
                    long expiresAt = channelInfo.expiresAt;
                    // An offer is reused only if it has not expired and expires no more than 60
                    // seconds from now; an expiry further ahead, as after the clock moves back,
                    // forces a new socket.
                    if (expiresAt >= now && expiresAt - now <= 60000L) {
                        return channelInfo;
                    }
                }
                // Closes any previous socket and cancels its accept job before a new one is
                // opened.
                transport.stopServer();
                BluetoothServerSocket listenUsingInsecureL2capChannel = transport.adapter.listenUsingInsecureL2capChannel();
                long issuedAt = ((Number) transport.clock.invoke()).longValue();
                ChannelInfo channelInfo2 = new ChannelInfo(L2capCoCOperation.OFFER, listenUsingInsecureL2capChannel.getPsm(), (long) transport.random.nextInt() & 4294967295L, issuedAt + 60000L);
                transport.serverSocket = listenUsingInsecureL2capChannel;
                transport.serverParams = channelInfo2;
                Y6.c_2 scope = transport.scope;
                a7.e_2 defaultDispatcher = T6.H_2.a;
                // The accept job is kept so stopServer can cancel it.
                transport.listenJob = T6.A_2.t(scope, a7.d_2.q, new AcceptLoop(transport, listenUsingInsecureL2capChannel, null), 2);
                return channelInfo2;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void stopServer() {
        // Clearing the offer first makes refreshOffer return null from here on.
        this.serverParams = null;
        T6.f0_2 job = this.listenJob;
        if (job != null) {
            job.c(null);
        }
        this.listenJob = null;
        // A failure to close the socket is caught here and not propagated, so serverSocket is
        // still reset below.
        try {
            BluetoothServerSocket bluetoothServerSocket = this.serverSocket;
            if (bluetoothServerSocket != null) {
                bluetoothServerSocket.close();
            }
        }
        catch (Throwable throwable) {
            P5.E7_2.a(throwable);
        }
        this.serverSocket = null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Single callback type whose behaviour is chosen by kind, each kind feeding one LanPeerManager
 * event. Kind 0 handles a service that has gone, 1 posts a status text, 2 records whether
 * publishing succeeded and 3 reports a direct-transport error. Any other kind decides whether an
 * accepted socket may be used. Kinds 0 to 3 each post a status string to the manager.
 */
package app.renbero.lan2;

import java.net.NetworkInterface;
import java.net.Socket;

import app.renbero.delivery2.InterfaceFilter;

public final class PeerRegistry implements H6.c_2 {
    public final int kind;
    public final LanPeerManager manager;

    /**
     * kind fixes the branch for the object's whole lifetime, so each callback role needs its own
     * instance.
     */
    public PeerRegistry(LanPeerManager lanPeerManager, int i) {
        this.kind = i;
        this.manager = lanPeerManager;
    }

    @Override
    public final Object c(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    String str = (String) obj;
                    I6.m_2.e(str, "serviceName");
                    LanPeerManager lanPeerManager = this.manager;
                    // Example: services A and B both map to peer P. Removing A leaves P known
                    // through B, and removing B then drops P.
                    String str2 = (String) lanPeerManager.serviceToPeerId.remove(str);
                    // forget the peer only when no other service still maps to it
                    if (str2 != null && !lanPeerManager.serviceToPeerId.values().contains(str2)) {
                        lanPeerManager.peersById.remove(str2);
                    }
                    lanPeerManager.postStatus("LAN: устройство вышло из сети");
                    return s6.x_2.a;
                case 1:
                    String str3 = (String) obj;
                    I6.m_2.e(str3, "it");
                    this.manager.postStatus(str3);
                    return s6.x_2.a;
                case 2:
                    LanPeerManager lanPeerManager2 = this.manager;
                    boolean isPublished = ((Boolean) obj).booleanValue();
                    // The flag is set and announced under the manager's monitor, so other code
                    // synchronized on the manager cannot run between the two steps.
                    synchronized (lanPeerManager2) {
                        lanPeerManager2.lanPublished = isPublished;
                        lanPeerManager2.postStatus(isPublished ? "LAN включён · устройство видно в локальной сети" : "LAN: публикация недоступна");
                    }
                    return s6.x_2.a;
                case 3:
                    Exception exc = (Exception) obj;
                    I6.m_2.e(exc, "error");
                    String message = exc.getMessage();
                    LanPeerManager lanPeerManager3 = this.manager;
                    // A null exception message falls back to "connection error".
                    lanPeerManager3.postStatus("Direct transport: ".concat(message == null ? "connection error" : message));
                    return s6.x_2.a;
                default:
                    Socket socket = (Socket) obj;
                    I6.m_2.e(socket, "socket");
                    // getByInetAddress returns null when no interface owns the local address; name
                    // is then null and goes to InterfaceFilter.isPeerId as it is.
                    NetworkInterface networkInterfaceByInetAddress = NetworkInterface.getByInetAddress(socket.getLocalAddress());
                    String name = networkInterfaceByInetAddress != null ? networkInterfaceByInetAddress.getName() : null;
                    LanPeerManager lanPeerManager4 = this.manager;
                    boolean hasTransport = lanPeerManager4.directTransport != null;
                    boolean allowSpecial = lanPeerManager4.allowSpecialInterfaces;
                    // When isPeerId accepts the interface name, the answer is
                    // allowSpecialInterfaces; otherwise the socket is allowed only if a direct
                    // transport exists.
                    return InterfaceFilter.isPeerId(name) ? allowSpecial : hasTransport;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

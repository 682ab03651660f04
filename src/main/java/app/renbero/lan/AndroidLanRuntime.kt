/*
 * Runs a local-network endpoint for chat, "circle" payloads and file sessions. start() opens a
 * listening server and then a discovery component that advertises it and reports peers into
 * discovered. Both outgoing connect() calls and the server's incoming connections pass through
 * attach(), which keeps one session per remote peer id in sessions. Send methods use only
 * authenticated sessions, and text also needs chat consent. Every state change goes through
 * publish(), which rebuilds the snapshot StateFlow from discovered and sessions; stop() tears
 * everything down and publishes an "off" snapshot.
 */
package app.renbero.lan

import android.content.Context
import app.renbero.crypto.IdentityKeys
import app.renbero.file.FileTransferManager
import java.io.Closeable
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Application-scoped LAN runtime. It keeps discovery, the listener and
 * authenticated sessions alive until [stop] is called.
 */
class AndroidLanRuntime(
    context: Context,
    private val identityKeys: IdentityKeys,
    private val transfers: FileTransferManager,
    private val onIncomingText: (String, String, Long, String) -> Boolean = { _, _, _, _ -> true },
    private val onOutgoingText: (String, String, Long, String) -> Unit = { _, _, _, _ -> },
    private val onChatAck: (String, String) -> Unit = { _, _ -> },
    private val onIncomingCircle: (String, ByteArray, ByteArray, ByteArray) -> Boolean = { _, _, _, _ -> false },
    private val hasChatConsent: (String) -> Boolean = { false },
    private val hasFilesConsent: (String) -> Boolean = { false },
    private val onAuthenticatedPeer: (String, ByteArray, ByteArray) -> Boolean = { _, _, _ -> true },
    private val onAuthenticatedSession: (String) -> Unit = {},
) : Closeable {
    private val appContext = context.applicationContext
    private val identity = AndroidLanIdentity(identityKeys)
    // Keyed by the peer's hex id as discovery reports it; connect() looks peers up by the
    // lowercased id, and publish() matches these keys against sessions.
    private val discovered = ConcurrentHashMap<String, AndroidLanPeer>()
    // Keyed by remotePeerId.toLanHex(); an entry leaves the map when its session reports closing,
    // or all at once in stop().
    private val sessions = ConcurrentHashMap<String, AndroidLanFileSession>()
    private var server: AndroidLanServer? = null
    private var discovery: AndroidLanDiscovery? = null
    // Written by the discovery registration callback, reset by start() and stop(), and reported in
    // every snapshot.
    private var advertisingReady = false
    private val _snapshot = MutableStateFlow(AndroidLanSnapshot(localPeerIdHex = identity.peerId.toLanHex()))
    val snapshot: StateFlow<AndroidLanSnapshot> = _snapshot.asStateFlow()

    @Synchronized
    fun start() {
        // A running server makes start() a no-op, so repeated calls don't open a second listener.
        if (server != null) return
        advertisingReady = false
        val listener = AndroidLanServer(identity, ::attach) { error -> publish("LAN: " + (error.message ?: "ошибка соединения")) }
        // If the first start throws, it retries with start(0); the advertised port is read from
        // listener.port afterwards, so it matches whichever start succeeded.
        try { listener.start() } catch (_: Exception) { listener.start(0) }
        server = listener
        // The registration callback locks this, the same monitor as the @Synchronized methods, so
        // the flag update and publish cannot interleave with start, stop or attach.
        val mdns = AndroidLanDiscovery(appContext, identity,
            "ChatOffline · ${identityKeys.nickname()} · ${identityKeys.deviceName()}", listener.port,
            onPeer = { peer -> discovered[peer.peerIdHex] = peer; publish("LAN: найдено устройств — ${discovered.size}") },
            onPeerRemoved = { id -> discovered.remove(id); publish("LAN: устройство вышло из сети") },
            onError = ::publish,
            onRegistrationChanged = { ready -> synchronized(this) { advertisingReady = ready; publish(if (ready) "LAN включён · устройство видно в локальной сети" else "LAN: публикация недоступна") } }
        )
        // discovery is assigned only after mdns.start() succeeds; on failure the discovery object
        // is closed but the server stays up, so incoming connections still work.
        try {
            mdns.start(); discovery = mdns
            publish("LAN включён · Wi‑Fi/Ethernet без интернета")
        } catch (e: Exception) {
            mdns.close()
            publish("LAN сервер включён; поиск недоступен: ${e.message}")
        }
    }

    fun connect(peerIdHex: String): Boolean {
        val normalized = peerIdHex.lowercase(Locale.ROOT)
        // An existing session counts as success even before authentication, so no second
        // connection is opened.
        if (sessions.containsKey(normalized)) return true
        val device = discovered[normalized] ?: return false
        return try {
            // attach() may close this new connection if a session for the same peer appeared
            // meanwhile; the call still returns true.
            attach(AndroidLanConnection.connect(device.socketAddress(), identity)); true
        } catch (e: Exception) {
            publish("LAN: не удалось подключиться — ${e.message ?: "нет адреса"}"); false
        }
    }

    fun confirm(peerIdHex: String, displayedSas: String? = null): Boolean {
        val normalized = peerIdHex.lowercase(Locale.ROOT)
        val session = sessions[normalized] ?: return false
        // When the caller gives no displayed code, the session's own pairingSas is passed in its
        // place.
        val confirmed = session.confirmPairing(displayedSas ?: session.pairingSas)
        if (confirmed) {
            publish("LAN: подтверждение отправлено; ожидаем второе устройство")
        }
        return confirmed
    }

    fun sendText(peerIdHex: String, text: String): Boolean {
        val normalized = peerIdHex.lowercase(Locale.ROOT)
        if (!hasChatConsent(normalized)) return false
        val session = sessions[normalized]?.takeIf { it.isAuthenticated } ?: return false
        // A fresh 16-byte random id; its hex form goes to onOutgoingText only when the session
        // reports the send succeeded.
        val messageId = ByteArray(16).also(SecureRandom()::nextBytes)
        val timestamp = System.currentTimeMillis()
        return session.sendText(messageId, timestamp, text).also { sent ->
            if (sent) onOutgoingText(normalized, messageId.toLanHex(), timestamp, text)
        }
    }

    /**
     * Sends a text under an existing message id and timestamp.
     */
    fun sendText(peerIdHex: String, messageId: ByteArray, timestampMs: Long, text: String): Boolean {
        // Unlike the other overload, this one does not call onOutgoingText.
        val normalized = peerIdHex.lowercase(Locale.ROOT)
        if (!hasChatConsent(normalized)) return false
        val session = sessions[normalized]?.takeIf { it.isAuthenticated }
        return session?.sendText(messageId, timestampMs, text) == true
    }

    fun hasAuthenticatedSession(peerIdHex: String): Boolean =
        sessions[peerIdHex.lowercase(Locale.ROOT)]?.isAuthenticated == true

    // Only authentication is checked here; no consent callback is consulted.
    fun sendCircle(peerIdHex: String, encoded: ByteArray): Boolean {
        val normalized = peerIdHex.lowercase(Locale.ROOT)
        val session = sessions[normalized]?.takeIf { it.isAuthenticated }
        return session?.sendCircle(encoded) == true
    }

    @Synchronized
    internal fun attach(connection: AndroidLanConnection) {
        val key = connection.remotePeerId.toLanHex()
        // Duplicate connections for a peer already in sessions are closed, and the existing
        // session is kept.
        if (sessions.containsKey(key)) { connection.close(); return }
        val session = AndroidLanFileSession(
            connection,
            identity,
            transfers,
            onIncomingText,
            onChatAck,
            onIncomingCircle,
            hasChatConsent,
            hasFilesConsent,
            onAuthenticatedPeer,
            onAuthenticated = {
                publish("LAN: код подтверждён · сообщения и файлы могут передаваться");
                onAuthenticatedSession(key)
            },
            onClosed = { closed, error ->
                sessions.remove(closed.peerIdHex, closed)
                closed.close()
                publish("LAN: соединение закрыто${error?.message?.let { " — $it" } ?: ""}")
            }
        )
        // Stored before start() so the publish below already shows the peer as connected.
        sessions[key] = session
        session.start()
        publish("LAN: защищённое соединение · сверьте код ${connection.pairingSas}")
    }

    @Synchronized
    private fun publish(status: String) {
        // Discovered peers come first, sorted by lowercased display name. Example: discovered peer
        // A with no session and an incoming session B unknown to discovery give [A (not
        // connected), B shown as "RenbeRo computer"].
        val peers = discovered.values.map { peer ->
            val session = sessions[peer.peerIdHex]
            AndroidLanPeerView(peer.peerIdHex, peer.displayName, peer.address.hostAddress ?: peer.address.hostName, session != null, session?.isAuthenticated == true, session?.pairingSas)
        }.sortedBy { it.displayName.lowercase(Locale.ROOT) }.toMutableList()
        for ((key, session) in sessions) {
            if (peers.any { it.peerIdHex == key }) continue
            peers.add(AndroidLanPeerView(key, "RenbeRo computer", "входящее LAN-соединение", true, session.isAuthenticated, session.pairingSas))
        }
        // Port is reported as 0 whenever no server is running.
        _snapshot.value = AndroidLanSnapshot(server != null, advertisingReady, server?.port ?: 0, status, identity.peerId.toLanHex(), peers)
    }

    @Synchronized
    fun stop() {
        // Discovery is closed first, then sessions, then the server; each session close is wrapped
        // in runCatching so one failure does not stop the rest.
        discovery?.close(); discovery = null; advertisingReady = false
        sessions.values.forEach { runCatching { it.close() } }
        sessions.clear()
        server?.close(); server = null
        discovered.clear()
        _snapshot.value = AndroidLanSnapshot(false, false, 0, "Локальная сеть выключена; BLE/курьер остаются доступны", identity.peerId.toLanHex())
    }

    // Delegates to stop(), so the runtime can be used with use {} or any Closeable handling.
    override fun close() = stop()
}

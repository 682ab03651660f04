/*
 * Advertises this device as a DNS-SD service through NsdManager and browses for the same service
 * type, reporting each resolved remote peer through the constructor callbacks. start() acquires a
 * Wi-Fi multicast lock, registers a service whose TXT record carries the local peer id in hex,
 * then begins discovery. close() stops discovery, unregisters the service and releases the lock.
 * Each found service is resolved, parsed into an AndroidLanPeer, dropped if it carries the local
 * id, and recorded by service name so a later loss can report which peer id disappeared.
 */
package app.renbero.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap

internal class AndroidLanDiscovery(
    context: Context,
    private val identity: AndroidLanIdentity,
    private val displayName: String,
    private val port: Int,
    private val onPeer: (AndroidLanPeer) -> Unit,
    private val onPeerRemoved: (String) -> Unit = {},
    private val onError: (String) -> Unit = {},
    private val onRegistrationChanged: (Boolean) -> Unit = {},
) : Closeable {
    private val manager = context.applicationContext.getSystemService(NsdManager::class.java)!!
    private val wifiManager = context.applicationContext.getSystemService(WifiManager::class.java)!!
    // Maps a DNS-SD service name to the peer id hex it resolved to. onServiceLost only supplies
    // the service name, so this map is how onPeerRemoved gets an id. Entries are written from
    // listener callbacks and cleared by close().
    private val peerByServiceName = ConcurrentHashMap<String, String>()
    private var registrationRequested = false
    private var discoveryStarted = false
    private var registeredService: NsdServiceInfo? = null
    private var multicastLock: WifiManager.MulticastLock? = null

    @Synchronized
    fun start() {
        // start() may run only once before close(). A repeat call throws IllegalStateException
        // before a second lock is created.
        check(!discoveryStarted)
        // Wi-Fi drops multicast packets unless a multicast lock is held.
        val lock = wifiManager.createMulticastLock("renbero-lan-discovery")
        // Without reference counting, the single release() in close() or in the failure path frees
        // the lock regardless of how often it was acquired.
        lock.setReferenceCounted(false)
        lock.acquire()
        multicastLock = lock
        val service = NsdServiceInfo().apply {
            serviceName = safeInstanceName(displayName, identity.peerId.toLanHex())
            serviceType = SERVICE_TYPE
            port = this@AndroidLanDiscovery.port
            setAttribute(PEER_ID_PROPERTY, identity.peerId.toLanHex())
            setAttribute("v", "2")
            setAttribute("cap", "file-v1,chat-v1,circle-v1,noise-xx,sas-confirm-v1")
        }
        try {
            manager.registerService(service, NsdManager.PROTOCOL_DNS_SD, registrationListener)
            // This is set right after registerService returns, so close() knows it must unregister
            // even if the registration callback has not arrived yet.
            registrationRequested = true
            manager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
            discoveryStarted = true
        } catch (failure: Exception) {
            // Rolls back the flag and the lock before rethrowing, so a failed start() does not
            // leave multicast held.
            registrationRequested = false
            multicastLock = null
            if (lock.isHeld) lock.release()
            throw failure
        }
    }

    // Safe to call without start(): each step checks its flag or runs in runCatching.
    // onRegistrationChanged(false) is still reported every time.
    override fun close() {
        if (discoveryStarted) runCatching { manager.stopServiceDiscovery(discoveryListener) }
        discoveryStarted = false
        if (registrationRequested) runCatching { manager.unregisterService(registrationListener) }
        registrationRequested = false
        registeredService = null
        onRegistrationChanged(false)
        peerByServiceName.clear()
        multicastLock?.takeIf { it.isHeld }?.release()
        multicastLock = null
    }

    private val registrationListener = object : NsdManager.RegistrationListener {
        override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
            registeredService = serviceInfo
            onRegistrationChanged(true)
        }

        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            onRegistrationChanged(false)
            onError("DNS-SD registration failed: $errorCode")
        }

        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
            onRegistrationChanged(false)
        }

        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            onRegistrationChanged(true)
            onError("DNS-SD unregistration failed: $errorCode")
        }
    }

    private val discoveryListener = object : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String) = Unit

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            if (serviceInfo.serviceType != SERVICE_TYPE) return
            manager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                override fun onResolveFailed(failed: NsdServiceInfo, errorCode: Int) {
                    onError("DNS-SD resolve failed: $errorCode")
                }

                override fun onServiceResolved(resolved: NsdServiceInfo) {
                    val peer = parse(resolved) ?: return
                    // Discovery also returns this device's own advertisement, which carries the
                    // same id, so it is skipped.
                    if (peer.peerIdHex == identity.peerId.toLanHex()) return
                    peerByServiceName[resolved.serviceName] = peer.peerIdHex
                    onPeer(peer)
                }
            })
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            // Only services that resolved successfully were recorded, so losing an unresolved or
            // invalid service triggers no callback.
            peerByServiceName.remove(serviceInfo.serviceName)?.let(onPeerRemoved)
        }

        override fun onDiscoveryStopped(serviceType: String) = Unit

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            discoveryStarted = false
            // A failed start still has the listener on record, and stopping it with errors ignored
            // releases it.
            runCatching { manager.stopServiceDiscovery(this) }
            onError("DNS-SD discovery failed: $errorCode")
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            onError("DNS-SD stop failed: $errorCode")
        }
    }

    // Returns null unless the TXT "id" decodes to 16 hex digits, a host is known, and the port is
    // in 1..65535. For example, "0123456789ABCDEF" is lowercased and accepted, but "0123" is
    // rejected.
    internal fun parse(info: NsdServiceInfo): AndroidLanPeer? {
        // The peer id comes from the TXT record and must be 16 lowercase hex digits.
        val peerId = info.attributes[PEER_ID_PROPERTY]?.let { String(it, Charsets.UTF_8) }?.lowercase()
            ?.takeIf { PEER_ID.matches(it) } ?: return null
        val host = info.host ?: return null
        if (info.port !in 1..65535) return null
        // The service name is cut to 63 characters, the length of one DNS label.
        return AndroidLanPeer(peerId, info.serviceName.take(63), host, info.port)
    }

    companion object {
        const val SERVICE_TYPE = "_renbero._tcp."
        private const val PEER_ID_PROPERTY = "id"
        private val PEER_ID = Regex("[0-9a-f]{16}")

        /**
         * Drops control characters and dots, then caps the name at 40 chars. With the dash and 8
         * hex digits the result is at most 49 chars, within the 63-byte DNS label. For example,
         * "Ann.Phone" with id "0123456789abcdef" becomes "AnnPhone-01234567", and a blank name
         * becomes "RenbeRo-01234567".
         */
        internal fun safeInstanceName(raw: String, peerIdHex: String): String {
            val cleaned = raw.filter { it >= ' ' && it != '.' }.trim().take(40)
            return (cleaned.ifBlank { "RenbeRo" }) + "-" + peerIdHex.take(8)
        }
    }
}

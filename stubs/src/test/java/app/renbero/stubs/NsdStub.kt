// Stand-in for the local network's service discovery (NSD, DNS-SD) between starts on this machine
// (stub, not part of the app): a service one start registers is found and resolved by the others
// over the [Air], at 127.0.0.1 and the registered port.
package app.renbero.stubs

import android.net.Network
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNsdManager

/**
 * NsdManager on the [Air]: Robolectric's own shadow records the listeners and reports registration;
 * on top, a registered service is held on the air (its type, port and TXT attributes), discovery
 * listeners hear services of their type found and lost (the other starts' and this start's own, as
 * real NSD reports them) and a resolve answers with host 127.0.0.1. Callbacks run on the main looper.
 * The walk hands it the air with [install]; services registered before that are held then.
 */
@Implements(NsdManager::class)
class NsdStub : ShadowNsdManager() {
    @Implementation(minSdk = 33)
    override fun registerService(info: NsdServiceInfo, protocol: Int, executor: Executor, listener: NsdManager.RegistrationListener) {
        super.registerService(info, protocol, executor, listener)
        val text = listOf(info.serviceType, info.port.toString()).plus(
            info.attributes.map { (k, v) -> k + "=" + Base64.getEncoder().encodeToString(v) }).joinToString(" ")
        val key = keyOf(info.serviceName)
        mine[key] = text
        air?.hold(key, text)
        heard("hold", key, text)
    }

    @Implementation
    override fun unregisterService(listener: NsdManager.RegistrationListener) {
        val key = getRegisteredServiceInfo(listener)?.let { keyOf(it.serviceName) }
        super.unregisterService(listener)
        if (key != null && mine.remove(key) != null) {
            air?.drop(key)
            heard("drop", key, "")
        }
    }

    @Implementation(minSdk = 33)
    override fun discoverServices(type: String, protocol: Int, network: Network?, executor: Executor, listener: NsdManager.DiscoveryListener) {
        super.discoverServices(type, protocol, network, executor, listener)
        discovering[listener] = type
        services.forEach { (key, text) -> post { found(listener, key, text) } }
    }

    @Implementation
    override fun stopServiceDiscovery(listener: NsdManager.DiscoveryListener) {
        discovering.remove(listener)
        super.stopServiceDiscovery(listener)
    }

    @Implementation
    override fun resolveService(info: NsdServiceInfo, listener: NsdManager.ResolveListener) {
        val text = services[keyOf(info.serviceName)]
        post {
            if (text == null) return@post listener.onResolveFailed(info, NsdManager.FAILURE_INTERNAL_ERROR)
            val parts = text.split(' ')
            listener.onServiceResolved(NsdServiceInfo().apply {
                serviceName = info.serviceName
                serviceType = parts[0]
                port = parts[1].toInt()
                host = InetAddress.getByName("127.0.0.1")
                // Each value passes through a UTF-8 string before setAttribute, so bytes that are
                // not valid UTF-8 come out changed, unlike real NSD, which passes the TXT record's
                // bytes through unchanged.
                parts.drop(2).forEach { setAttribute(it.substringBefore('='), String(Base64.getDecoder().decode(it.substringAfter('=')))) }
            })
        }
    }

    companion object {
        private const val NSD = "nsd:"
        @Volatile private var air: Air? = null
        /** This start's services, by air key. */
        private val mine = ConcurrentHashMap<String, String>()
        /** All services on the network (this start's and the others'), by air key. */
        private val services = ConcurrentHashMap<String, String>()
        private val discovering = ConcurrentHashMap<NsdManager.DiscoveryListener, String>()

        /** Puts this start's network on [air]: its services are held there, the others' are heard. */
        fun install(air: Air) {
            air.listen { kind, key, text -> if (key.startsWith(NSD)) heard(kind, key, text) }
            // What the others held before this listener was added.
            air.held().forEach { (key, text) -> if (key.startsWith(NSD)) heard("hold", key, text) }
            this.air = air
            mine.forEach(air::hold)
        }

        // Keys hold no spaces, service names may.
        private fun keyOf(name: String) = NSD + URLEncoder.encode(name, Charsets.UTF_8)

        private fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

        private fun heard(kind: String, key: String, text: String) {
            when (kind) {
                "hold" -> { services[key] = text; post { discovering.keys.forEach { found(it, key, text) } } }
                "drop" -> services.remove(key)?.let { was ->
                    post { discovering.forEach { (listener, type) -> if (sameType(was, type)) listener.onServiceLost(info(key, was)) } }
                }
            }
        }

        private fun found(listener: NsdManager.DiscoveryListener, key: String, text: String) {
            if (sameType(text, discovering[listener] ?: return)) listener.onServiceFound(info(key, text))
        }

        private fun sameType(text: String, type: String) = text.substringBefore(' ').trimEnd('.') == type.trimEnd('.')

        private fun info(key: String, text: String) = NsdServiceInfo().apply {
            serviceName = URLDecoder.decode(key.removePrefix(NSD), Charsets.UTF_8)
            serviceType = text.substringBefore(' ')
        }
    }
}

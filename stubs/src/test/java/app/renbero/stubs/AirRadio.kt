// Stand-in for the BLE radio between starts on this machine (stub, not part of the app): carries
// GATT subscriptions and frames between the starts' radio stand-ins over the [Air].
package app.renbero.stubs

import android.bluetooth.BluetoothManager
import android.os.Handler
import android.os.Looper
import java.util.Base64
import org.robolectric.RuntimeEnvironment

/**
 * This start's radio, at [address], in reach of the other starts' radios while both meshes run:
 * when this start's GATT server opens, it is held on the [air] and each other running server gets
 * it as a subscribed central (and it gets theirs); frames its server notifies to another start's
 * address reach that start's inbox as writes from this address. When the server closes or the
 * start quits, the others see the link drop. Runs on the main looper, as the stack's callbacks do.
 */
class AirRadio(private val air: Air, private val address: String) {
    private val main = Handler(Looper.getMainLooper())
    private val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
    private var server: BleRadioStub? = null
    private var carried = BleRadioStub.sent.size

    init {
        air.listen { kind, key, text ->
            when {
                key.startsWith(RADIO) -> main.post { heard(kind, key.removePrefix(RADIO)) }
                key.equals(FRAME + address, ignoreCase = true) -> main.post {
                    server?.receive(adapter.getRemoteDevice(text.substringBefore(' ')), Base64.getDecoder().decode(text.substringAfter(' ')))
                }
            }
        }
        main.post(::tick)
    }

    private fun tick() {
        val open = BleRadioStub.servers.lastOrNull()?.takeUnless { it.isClosed }
        if (open !== server) {
            server = open
            if (open == null) {
                air.drop(RADIO + address)
            } else {
                air.hold(RADIO + address, "")
                air.held().keys.filter { it.startsWith(RADIO) }.forEach { open.subscribe(adapter.getRemoteDevice(it.removePrefix(RADIO))) }
            }
        }
        while (carried < BleRadioStub.sent.size) {
            val note = BleRadioStub.sent[carried++]
            if (note.server === server && !note.device.address.equals(address, ignoreCase = true)) {
                air.send(FRAME + note.device.address, address + " " + Base64.getEncoder().encodeToString(note.value))
            }
        }
        main.postDelayed(::tick, 20)
    }

    private fun heard(kind: String, key: String) {
        val server = server ?: return
        when (kind) {
            "hold" -> server.subscribe(adapter.getRemoteDevice(key))
            "drop" -> server.notifyDisconnection(adapter.getRemoteDevice(key))
        }
    }

    private companion object {
        const val RADIO = "radio:"
        const val FRAME = "frame:"
    }
}

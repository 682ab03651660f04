package app.renbero.mesh

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Looper
import app.renbero.RenbeRoApp
import app.renbero.crypto.IdentityKeys
import app.renbero.dedup.SecureStringMap
import app.renbero.mesh.ble.BleFrameCodec
import app.renbero.stubs.BleRadioStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** One phone's private storage inside the shared test process: its preference files are its own. */
private class PhoneContext(base: Context, private val prefix: String) : ContextWrapper(base) {
    /**
     * This returns the wrapper itself, so code that reaches for the application context still gets
     * the prefixed preferences and data folder.
     */
    override fun getApplicationContext(): Context = this
    override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        super.getSharedPreferences(prefix + name, mode)
    // The secure stores look for their files under the data folder: the phone's is its own.
    override fun getApplicationInfo(): ApplicationInfo =
        ApplicationInfo(super.getApplicationInfo()).also { it.dataDir = File(it.dataDir, prefix).path }
}

/**
 * A phone in the test: its engine, the events it emitted and the BLE address others see it at.
 * Given [app], the phone is the running app itself, its chats committed by the app's store.
 */
class TestPhone(name: String, val address: String, app: RenbeRoApp? = null) {
    /**
     * The "$name-" prefix keeps each phone's files apart; for alice, preferences "x" become
     * "alice-x".
     */
    val context: Context = app ?: PhoneContext(RuntimeEnvironment.getApplication(), "$name-")
    // The identity store is cached per process by name; each phone opens its own.
    val identity = app?.identity ?: synchronized(SecureStringMap.CACHE) { SecureStringMap.CACHE.clear(); IdentityKeys(context) }
    val engine = app?.meshEngine ?: MeshEngine(context, identity)
    val events = CopyOnWriteArrayList<MeshEvent>()
    /**
     * UNDISPATCHED starts collecting before the constructor returns, so events from an early
     * start() are not missed.
     */
    private val collector: Job = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
        engine.events.collect { events += it }
    }
    var server: BleRadioStub? = null
        private set

    init {
        // As the app's conversation store does: private chats are committed to the timeline.
        if (app == null) engine.bindPrivateChatCommitter { true }
    }

    /**
     * This parses the hex id two digits per byte, so "0a1b" becomes [0x0a, 0x1b].
     */
    val peerId: ByteArray get() = engine.localPeerIdHex().chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    fun start() {
        // Servers created before this start are skipped, and the newest one created since is this
        // phone's.
        val before = BleRadioStub.servers.size
        engine.start()
        server = BleRadioStub.servers.drop(before).lastOrNull()
    }

    fun stop() {
        engine.stop()
        server = null
    }

    fun dispose() {
        engine.dispose()
        collector.cancel()
    }
}

/** Bluetooth on, and the frames the phones' GATT servers notify carried to the addressed phone. */
object TestRadio {
    private val adapter: BluetoothAdapter
        get() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter

    // Notes already carried; a later run goes on from here instead of carrying them again.
    private var carried = 0

    fun switchOn() {
        BleRadioStub.reset()
        carried = 0
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true)
    }

    fun device(address: String): BluetoothDevice = adapter.getRemoteDevice(address)

    /** [from] subscribes to [to]'s outbox notifications. */
    fun subscribe(from: TestPhone, to: TestPhone) {
        (to.server ?: error("phone not started")).subscribe(device(from.address))
    }

    fun disconnect(from: TestPhone, to: TestPhone) {
        to.server?.notifyDisconnection(device(from.address))
    }

    /** Writes [packet] into [to]'s inbox as BLE frames from the device at [fromAddress]. */
    fun write(fromAddress: String, to: TestPhone, packet: ByteArray) {
        val server = to.server ?: return
        // Packets are cut into frames of at most 185 bytes, as a link would deliver them.
        BleFrameCodec.split(packet, 185).forEach { frame -> server.receive(device(fromAddress), frame) }
    }

    /**
     * Runs the main looper and carries notified frames between [phones] until nothing moves and
     * [done] holds, or the time runs out.
     */
    fun run(phones: List<TestPhone>, timeoutMs: Long = 8_000, done: () -> Boolean = { false }): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            // idle() runs all main-looper work posted so far before notes are carried.
            shadowOf(Looper.getMainLooper()).idle()
            while (carried < BleRadioStub.sent.size) {
                val note = BleRadioStub.sent[carried++]
                // A note from an unknown server or to an unknown address is dropped but still
                // counts as carried.
                val sender = phones.firstOrNull { it.server === note.server } ?: continue
                val receiver = phones.firstOrNull { it.address.equals(note.device.address, ignoreCase = true) } ?: continue
                receiver.server?.receive(device(sender.address), note.value)
            }
            if (done()) return true
            // The 20 ms pause lets work on Dispatchers.Default move on between rounds.
            Thread.sleep(20)
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return done()
    }
}

fun testApplication(): Application = RuntimeEnvironment.getApplication()

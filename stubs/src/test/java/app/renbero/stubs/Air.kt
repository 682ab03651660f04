// Stand-in for the air between phones on this machine (stub, not part of the app): the starts of
// the app meet through a loopback port, as phones in reach of each other's radio and network would.
package app.renbero.stubs

import java.io.Closeable
import java.io.IOException
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The air between the starts on this machine. The first start opens [port] on the loopback and
 * carries what each start says to all the others; a later start joins it (and takes the port over
 * when the start that had it quits). A start *holds* what the others keep seeing while it is there
 * (its radio in reach, a service on the network): a start that joins later is told, and when the
 * thing is dropped or its start quits, the others hear it dropped. What a start *sends* reaches the
 * others once. Keys hold no spaces. Listeners hear on the air's own thread.
 */
class Air(private val port: Int) : Closeable {
    fun interface Listener {
        /** [kind] is hold, drop or send. */
        fun heard(kind: String, key: String, text: String)
    }

    private val mine = ConcurrentHashMap<String, String>()
    private val theirs = ConcurrentHashMap<String, String>()
    private val listeners = CopyOnWriteArrayList<Listener>()
    @Volatile private var out: PrintWriter? = null
    @Volatile private var closed = false
    private var hub: Hub? = null
    private var socket: Socket? = null

    init {
        thread(isDaemon = true, name = "air") {
            while (!closed) {
                try {
                    listen()
                } catch (_: IOException) {
                }
                // The air is lost: what the others held is gone with it, until it is joined again.
                theirs.keys.forEach { theirs.remove(it); tell("drop", it, "") }
                Thread.sleep(300)
            }
        }
    }

    /** What the other starts hold now, by key. */
    fun held(): Map<String, String> = HashMap(theirs)

    fun listen(listener: Listener) {
        listeners += listener
    }

    @Synchronized
    fun hold(key: String, text: String) {
        mine[key] = text
        out?.println("hold $key $text")
    }

    @Synchronized
    fun drop(key: String) {
        if (mine.remove(key) != null) out?.println("drop $key")
    }

    @Synchronized
    fun send(key: String, text: String) {
        out?.println("send $key $text")
    }

    private fun listen() {
        if (hub == null) hub = try { Hub(port) } catch (_: IOException) { null }
        val joined = Socket(InetAddress.getLoopbackAddress(), port)
        socket = joined
        joined.use { s ->
            synchronized(this) {
                out = PrintWriter(s.getOutputStream().writer(), true).also { w -> mine.forEach { (k, v) -> w.println("hold $k $v") } }
            }
            try {
                s.getInputStream().bufferedReader().forEachLine { line ->
                    val kind = line.substringBefore(' ')
                    val key = line.substringAfter(' ').substringBefore(' ')
                    val text = line.substringAfter(' ').substringAfter(' ', "")
                    when (kind) {
                        "hold" -> theirs[key] = text
                        "drop" -> theirs.remove(key)
                    }
                    tell(kind, key, text)
                }
            } finally {
                out = null
            }
        }
    }

    private fun tell(kind: String, key: String, text: String) = listeners.forEach { it.heard(kind, key, text) }

    override fun close() {
        closed = true
        runCatching { socket?.close() }
        hub?.close()
    }

    /** The port's far end: hands each start's lines to the others and tells a newcomer what is held. */
    private class Hub(port: Int) : Closeable {
        private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        private val starts = ConcurrentHashMap<PrintWriter, MutableMap<String, String>>()

        init {
            thread(isDaemon = true, name = "air-hub") {
                while (true) {
                    val joined = try { server.accept() } catch (_: IOException) { break }
                    thread(isDaemon = true, name = "air-hub-start") { serve(joined) }
                }
            }
        }

        private fun serve(socket: Socket) {
            val out = PrintWriter(socket.getOutputStream().writer(), true)
            val held = LinkedHashMap<String, String>()
            synchronized(this) {
                starts.values.forEach { their -> their.forEach { (k, v) -> out.println("hold $k $v") } }
                starts[out] = held
            }
            try {
                socket.getInputStream().bufferedReader().forEachLine { line ->
                    val key = line.substringAfter(' ').substringBefore(' ')
                    synchronized(this) {
                        when (line.substringBefore(' ')) {
                            "hold" -> held[key] = line.substringAfter(' ').substringAfter(' ', "")
                            "drop" -> held.remove(key)
                        }
                        starts.keys.filter { it !== out }.forEach { it.println(line) }
                    }
                }
            } catch (_: IOException) {
            }
            synchronized(this) {
                starts.remove(out)
                held.keys.forEach { key -> starts.keys.forEach { it.println("drop $key") } }
            }
            runCatching { socket.close() }
        }

        override fun close() {
            runCatching { server.close() }
            starts.keys.forEach { it.close() }
        }
    }
}

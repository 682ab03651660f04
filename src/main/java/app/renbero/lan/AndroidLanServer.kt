/*
 * Listens for TCP connections and hands each accepted socket to a worker pool. There,
 * AndroidLanConnection.accept runs with the local identity, and onConnection receives the result.
 * start binds the socket and launches a daemon accept loop. close ends that loop by closing the
 * socket, closes the tracked connections and shuts the pool down; after that, start can run again
 * with a fresh pool.
 */
package app.renbero.lan

import java.io.Closeable
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class AndroidLanServer(
    private val identity: AndroidLanIdentity,
    private val onConnection: (AndroidLanConnection) -> Unit,
    private val onError: (Exception) -> Unit = {},
) : Closeable {
    private var serverSocket: ServerSocket? = null
    private var workers: ExecutorService = newWorkers()

    private fun newWorkers(): ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "renbero-android-lan-worker").apply { isDaemon = true }
    }
    private val connections = CopyOnWriteArrayList<AndroidLanConnection>()

    val port: Int
        get() = serverSocket?.localPort ?: 0

    @Synchronized
    fun start(port: Int = 44555) {
        // Calling start twice without close fails with IllegalStateException.
        check(serverSocket == null)
        // close shuts the pool down, so a restart needs a new pool.
        if (workers.isShutdown) workers = newWorkers()
        val socket = ServerSocket().apply {
            reuseAddress = true
            bind(InetSocketAddress(port))
        }
        serverSocket = socket
        thread(name = "renbero-android-lan-accept", isDaemon = true) {
            while (!socket.isClosed) {
                try {
                    val client = socket.accept()
                    workers.execute {
                        try {
                            // Connection setup runs on a worker, so a slow client does not hold up
                            // the accept loop.
                            val connection = AndroidLanConnection.accept(client, identity)
                            connections += connection
                            onConnection(connection)
                        } catch (failure: Exception) {
                            // On a failed setup the raw socket is closed here, since no connection
                            // object owns it.
                            client.close()
                            onError(failure)
                        }
                    }
                } catch (failure: Exception) {
                    // Closing the socket in close makes accept throw; that expected error is not
                    // reported.
                    if (!socket.isClosed) onError(failure)
                }
            }
        }
    }

    override fun close() {
        serverSocket?.close()
        serverSocket = null
        connections.forEach { runCatching { it.close() } }
        connections.clear()
        workers.shutdownNow()
    }
}

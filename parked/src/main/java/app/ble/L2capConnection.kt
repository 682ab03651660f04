/*
 * Wraps one L2CAP socket with three jobs on the owner's scope. A reader parses incoming bytes into
 * frames and hands each one to owner.config.accept. A writer drains outbound with a length prefix,
 * and a watchdog closes the link when it goes idle. Both reads and writes refresh lastActivity.
 * close is the one shutdown path, used by all three jobs and open to callers.
 */
package app.ble

import android.bluetooth.BluetoothSocket
import app.crypto.adapter.MultiTypeHolder
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class L2capConnection(
    private val owner: BleTransport,
    private val socket: BluetoothSocket
) {
    /**
     * Holds at most 64 frames. close() closes this channel, which ends the for loop in writeLoop.
     */
    val outbound = Channel<ByteArray>(capacity = 64)
    private val closed = AtomicBoolean(false)
    private val lastActivity = AtomicLong(owner.clock())
    private val jobs = mutableListOf<Job>()

    fun start() {
        jobs += owner.scope.launch(Dispatchers.IO) {
            // The decoder is created once per reader job and reused for every read.
            val decoder = MultiTypeHolder()
            val buffer = ByteArray(4096)
            try {
                val input = socket.inputStream
                while (owner.scope.isActive && !closed.get()) {
                    val read = input.read(buffer)
                    if (read < 0) {
                        close("remote_eof")
                        break
                    }
                    if (read == 0) continue
                    lastActivity.set(owner.clock())
                    // copyOf(read) passes only the bytes just read, because buffer is reused on
                    // every pass.
                    val frames = decoder.parseFrames(buffer.copyOf(read))
                    // A null parse result ends the connection with reason malformed_frame.
                    if (frames == null) {
                        close("malformed_frame")
                        break
                    }
                    frames.forEach { owner.config.accept(socket.remoteDevice, it) }
                }
            } catch (error: IOException) {
                close("read_failed")
            }
        }
        jobs += owner.scope.launch(Dispatchers.IO) { writeLoop() }
        jobs += owner.scope.launch(Dispatchers.IO) { checkIdle() }
    }

    private suspend fun writeLoop() {
        try {
            val output = socket.outputStream
            for (frame in outbound) {
                if (frame.isEmpty() || frame.size > 16384) {
                    throw IllegalArgumentException("invalid L2CAP frame")
                }
                // 4-byte big-endian length prefix
                val header = ByteArray(4)
                val len = frame.size
                for (i in 0 until 4) {
                    // Example: a 300-byte frame gives shifts of 24, 16, 8 and 0, so the header is
                    // 00 00 01 2C.
                    header[i] = (len ushr (8 * (3 - i))).toByte()
                }

                val sequence = header + frame
                output.write(sequence)
                output.flush()
                lastActivity.set(owner.clock())
            }
        } catch (error: IOException) {
            close("write_failed")
        }
    }

    private suspend fun checkIdle() {
        while (owner.scope.isActive && !closed.get()) {
            delay(5000L)
            // The check runs every 5 s, so a link with no reads or writes closes between 180 and
            // 185 s after its last activity.
            if (owner.clock() - lastActivity.get() >= 180000L) {
                close("idle_timeout")
                break
            }
        }
    }

    fun close(reason: String) {
        // compareAndSet makes close run only once, even when the reader, the writer and the
        // watchdog all fail together.
        if (!closed.compareAndSet(false, true)) return
        // The two-argument remove leaves the map alone if it already maps this address to a newer
        // connection.
        owner.peersByAddress.remove(socket.remoteDevice.address, this)
        outbound.close()
        runCatching { socket.close() }
        jobs.forEach { it.cancel(null) }
        owner.connectionHandler.handleDisconnect(socket.remoteDevice, reason)
    }
}

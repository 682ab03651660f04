/*
 * Accepts sockets from one server socket while the owner's scope is active and the owner still
 * holds this server socket, and closes any socket the owner's acceptPeer rejects.
 */
package app.ble

import android.bluetooth.BluetoothServerSocket
import java.io.IOException
import kotlinx.coroutines.isActive

internal class AcceptLoop(
    private val owner: BleTransport,
    private val serverSocket: BluetoothServerSocket
) {
    suspend fun run() {
        while (owner.scope.isActive && owner.serverSocket === serverSocket) {
            val socket = try {
                serverSocket.accept(5000)
            } catch (error: IOException) {
                // A timeout or error only retries while this server socket is still current.
                if (owner.serverSocket === serverSocket) continue
                return
            }
            if (!owner.acceptPeer(socket)) {
                runCatching { socket.close() }
            }
        }
    }
}

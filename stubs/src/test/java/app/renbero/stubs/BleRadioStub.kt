// Stand-in for the Bluetooth LE radio (stub, not part of the app): Robolectric cannot send GATT
// notifications and runs write callbacks inside the write, so this records notifications and
// central writes and acknowledges them later on the main looper.
package app.renbero.stubs

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.os.Handler
import android.os.Looper
import app.renbero.mesh.ble.BleUuids
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothGattServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the BLE radio under Robolectric, whose GATT server cannot send notifications: this
 * shadow keeps every notification a server sends (device, value) and reports it delivered on the
 * main looper, as the stack's onNotificationSent would. Tests (and [AirRadio] between starts) carry
 * the kept frames to another GATT server as characteristic writes ([receive]); nothing crosses a radio. Servers opened since [reset] are
 * listed in [servers], oldest first. [Client] does the same for a central's characteristic writes.
 */
@Implements(BluetoothGattServer::class)
class BleRadioStub : ShadowBluetoothGattServer() {
    class Notification(val server: BleRadioStub?, val device: BluetoothDevice, val value: ByteArray)

    /** The service the app registered under [uuid], as a central would discover it. */
    fun service(uuid: java.util.UUID): android.bluetooth.BluetoothGattService = getService(uuid)

    /**
     * [central] subscribes to the outbox's notifications, as a central does after connecting and
     * agreeing on its 517-byte MTU (BleCentral asks for it before discovery).
     */
    fun subscribe(central: BluetoothDevice) {
        gattServerCallback.onMtuChanged(central, 517)
        val cccd = service(BleUuids.SERVICE).getCharacteristic(BleUuids.PACKET_OUTBOX).getDescriptor(BleUuids.CLIENT_CONFIG)
        gattServerCallback.onDescriptorWriteRequest(central, 1, cccd, false, false, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
    }

    /** [central] writes [frame] into the inbox. */
    fun receive(central: BluetoothDevice, frame: ByteArray) {
        notifyOnCharacteristicWriteRequest(central, 1, service(BleUuids.SERVICE).getCharacteristic(BleUuids.PACKET_INBOX), false, false, 0, frame)
    }

    override fun setGattServerCallback(callback: BluetoothGattServerCallback) {
        super.setGattServerCallback(callback)
        servers += this
    }

    @Implementation
    protected fun notifyCharacteristicChanged(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        confirm: Boolean,
        value: ByteArray,
    ): Int {
        sent += Notification(this, device, value.copyOf())
        val callback = gattServerCallback
        Handler(Looper.getMainLooper()).post { callback.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS) }
        return BluetoothGatt.GATT_SUCCESS
    }

    /**
     * A central's GATT client whose characteristic writes are kept in [written] and acknowledged
     * on the main looper, as the stack does, rather than from inside the write call.
     */
    @Implements(BluetoothGatt::class)
    class Client : ShadowBluetoothGatt() {
        @field:RealObject
        private lateinit var gatt: BluetoothGatt

        /**
         * Every write is taken and reported a success here, even one made before the last write's
         * onCharacteristicWrite; Android refuses a write while another request is still pending.
         */
        @Implementation
        override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
            written += Notification(null, gatt.device, value.copyOf())
            val callback = gattCallback
            Handler(Looper.getMainLooper()).post {
                callback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS)
            }
            return BluetoothGatt.GATT_SUCCESS
        }
    }

    companion object {
        val written = CopyOnWriteArrayList<Notification>()
        val servers = CopyOnWriteArrayList<BleRadioStub>()
        val sent = CopyOnWriteArrayList<Notification>()

        fun reset() {
            servers.clear()
            sent.clear()
            written.clear()
        }
    }
}

/*
 * Records the result of a BLE advertising start on the shared BlePeripheral: success sets its
 * advertising flag, failure clears it and stores the platform error code as text, and both
 * outcomes are logged.
 */
package app.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

/** Reports the outcome of starting BLE advertising to the peripheral. */
public final class AdvertiseStatusCallback extends AdvertiseCallback {
    public final BlePeripheral peripheral;

    public AdvertiseStatusCallback(BlePeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        // GattServerCallback.onServiceAdded reads this flag and skips starting advertising again
        // while it is set.
        peripheral.advertising = true;
        peripheral.logger.log("Advertising started");
    }

    @Override
    public void onStartFailure(int errorCode) {
        peripheral.advertising = false;
        peripheral.lastError = "advertising code=" + errorCode;
        peripheral.logger.log("Advertising failed code=" + errorCode);
    }
}

package app.renbero.internal;

import android.media.AudioDeviceInfo;

import app.renbero.call.CallAudioRoute;

/**
 * The route an AudioManager output device plays a call on; null for devices no call plays on.
 */
public final class AudioDeviceRoutes {
    private AudioDeviceRoutes() {
    }

    public static CallAudioRoute routeForDeviceType(int deviceType) {
        switch (deviceType) {
            // Callers must handle null for every unlisted type.
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return CallAudioRoute.EARPIECE;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return CallAudioRoute.SPEAKER;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            // A USB headset plays as a wired headset.
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return CallAudioRoute.WIRED_HEADSET;
            // SCO and BLE headsets count as Bluetooth; TYPE_BLUETOOTH_A2DP is not listed and gives
            // null.
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                return CallAudioRoute.BLUETOOTH;
            default:
                return null;
        }
    }
}

package app.renbero.internal;

import app.renbero.call.CallAudioRoute;

/**
 * The route a self-managed call's endpoint type (androidx.core.telecom.CallEndpointCompat) plays on.
 */
public final class AudioRoutes {
    private AudioRoutes() {
    }

    public static CallAudioRoute toCallAudioRoute(int endpointType) {
        switch (endpointType) {
            // Values 1 to 4 map as the returns show.
            case 1:
                return CallAudioRoute.EARPIECE;
            case 2:
                return CallAudioRoute.BLUETOOTH;
            case 3:
                return CallAudioRoute.WIRED_HEADSET;
            case 4:
                return CallAudioRoute.SPEAKER;
            // Any other value gives UNKNOWN, never null, unlike AudioDeviceRoutes.
            default:
                return CallAudioRoute.UNKNOWN;
        }
    }
}

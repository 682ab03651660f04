/*
 * Provides zero-argument actions that each start one request through the captured launcher.
 * Depending on the case, the request is for the Bluetooth or location permission set, the camera,
 * audio recording, the list from getRequiredPermissions, or content of any type. In case 0 the
 * argument also depends on the device API level.
 */
package app.renbero.chat;

import android.os.Build;

import app.renbero.dialog.DialogHostState;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

import kotlin.Unit;

public final class PermissionRequestAction implements Function0 {
    public final int caseIndex;
    /**
     * This field receives a String array, a single permission name or a MIME pattern depending on
     * the case, so each instance must be built with a launcher that accepts that kind of input.
     */
    public final DialogHostState launcher;

    public PermissionRequestAction(DialogHostState dialogHostState, int i) {
        this.caseIndex = i;
        this.launcher = dialogHostState;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                ArrayList arrayList = new ArrayList();
                // From API 31 the three Bluetooth runtime permissions are requested. Older
                // versions request fine location instead, which Bluetooth scanning needs on those
                // versions.
                if (Build.VERSION.SDK_INT >= 31) {
                    arrayList.add("android.permission.BLUETOOTH_SCAN");
                    arrayList.add("android.permission.BLUETOOTH_CONNECT");
                    arrayList.add("android.permission.BLUETOOTH_ADVERTISE");
                } else {
                    arrayList.add("android.permission.ACCESS_FINE_LOCATION");
                }
                Object[] array = arrayList.toArray(new String[0]);
                this.launcher.launch((String[]) array);
                return Unit.INSTANCE;
            case 1:
                this.launcher.launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            case 2:
                this.launcher.launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            case 3:
                this.launcher.launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            case 4:
                this.launcher.launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            case 5:
                this.launcher.launch(AppScreensKt.getRequiredPermissions());
                return Unit.INSTANCE;
            case 6:
                this.launcher.launch("android.permission.RECORD_AUDIO");
                return Unit.INSTANCE;
            case 7:
                this.launcher.launch("*/*");
                return Unit.INSTANCE;
            case 8:
                this.launcher.launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            // Like cases 1 to 4 and 8, any index other than 0, 5, 6 and 7 requests the camera
            // permission.
            default:
                this.launcher.launch("android.permission.CAMERA");
                return Unit.INSTANCE;
        }
    }
}

/*
 * Runs one of two permission-driven actions when invoked. Kind 0 sets the camera-granted state to
 * true when the camera permission is already held; otherwise it asks the launcher to request it
 * and leaves the state as it was. Kind 1 first resets that same state to false. It then requests
 * the permissions from AppScreensKt.getRequiredPermissions when hasBluetoothPermissions is false,
 * and starts the mesh service when it is true. The kind depends only on which constructor is used,
 * since both take the same three values in different orders.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.chat.AppScreensKt;
import app.renbero.dialog.DialogHostState;
import app.renbero.internal.MeshServiceController;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.trust.MutableState;
import app.galrabex.PermissionChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CameraPermissionAction implements Function0 {
    public final int kind;
    public final MutableState $cameraGranted$delegate;
    public final Context $context;
    public final DialogHostState $permissionLauncher;

    public CameraPermissionAction(Context context, DialogHostState dialogHostState, MutableState mutableState) {
        this.kind = 0;
        this.$context = context;
        this.$permissionLauncher = dialogHostState;
        this.$cameraGranted$delegate = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MutableState mutableState = this.$cameraGranted$delegate;
        DialogHostState dialogHostState = this.$permissionLauncher;
        Context context = this.$context;
        switch (this.kind) {
            case 0:
                // 0 is PackageManager.PERMISSION_GRANTED; any other result leads to a permission
                // request.
                if (PermissionChecker.checkPermission(context, "android.permission.CAMERA") == 0) {
                    mutableState.setValue(Boolean.TRUE);
                    break;
                } else {
                    // Only the request is started here; this branch leaves the state unchanged.
                    dialogHostState.launch("android.permission.CAMERA");
                    break;
                }
            default:
                // The reset happens before the permission check, so the state is false after
                // either branch below.
                mutableState.setValue(Boolean.FALSE);
                if (!AppScreensKt.hasBluetoothPermissions(context)) {
                    dialogHostState.launch(AppScreensKt.getRequiredPermissions());
                    break;
                } else {
                    // Reads the service's static state; the value itself is unused.
                    MeshForegroundService.Companion serviceState = MeshForegroundService.Companion;
                    MeshServiceController.startMeshService(context);
                    break;
                }
        }
        return unit;
    }

    public CameraPermissionAction(MutableState mutableState, Context context, DialogHostState dialogHostState) {
        this.kind = 1;
        this.$cameraGranted$delegate = mutableState;
        this.$context = context;
        this.$permissionLauncher = dialogHostState;
    }
}

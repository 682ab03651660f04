/*
 * Starts and stops the mesh foreground service, and starting reports success as a boolean instead
 * of throwing.
 */
package app.renbero.internal;

import android.content.Context;
import android.content.Intent;

import app.renbero.mesh.MeshForegroundService;
import kotlin.jvm.internal.Intrinsics;
import permissions.PermissionChecks;
import kotlin.Result.Failure;

public abstract class MeshServiceController {

    public static boolean startMeshService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Without the Bluetooth permissions the service is not started and false is returned.
        if (!PermissionChecks.hasBluetoothPermissions(context)) {
            return false;
        }
        Object result;
        try {
            result = context.startForegroundService(new Intent(context, MeshForegroundService.class));
        } catch (Throwable th) {
            // Any throw becomes a Failure, so the method returns false instead of propagating it.
            // A null returned component still counts as success.
            result = kotlin.ResultKt.createFailure(th);
        }
        return !(result instanceof Failure);
    }

    public static void stopMeshService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        context.stopService(new Intent(context, MeshForegroundService.class));
    }
}

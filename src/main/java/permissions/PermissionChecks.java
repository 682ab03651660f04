package permissions;

import android.content.Context;

import app.renbero.ui.MeshPermissions;

/** The later code's permission check, answered by the built MeshPermissions; only the member called. */
public final class PermissionChecks {
    private PermissionChecks() {}

    /** True when every runtime permission the mesh needs on this Android version is granted. */
    public static boolean hasBluetoothPermissions(Context context) {
        // Nothing is cached here; each call asks MeshPermissions again.
        return MeshPermissions.INSTANCE.allGranted(context);
    }
}

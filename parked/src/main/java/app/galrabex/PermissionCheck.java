package app.galrabex;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import app.compat.ContextTagUtil;

import java.util.Objects;

/**
 * Utility class for permission verification that also consults the permission's app op,
 * using checkOpNoThrow for this app on API 29+ and noteProxyOpNoThrow otherwise.
 */
public abstract class PermissionCheck {
    /**
     * Checks whether this process holds a permission and its app op allows it.
     *
     * @return `PERMISSION_GRANTED` if access is allowed,
     *         `PERMISSION_DENIED` if the permission is not held or no package is found,
     *         or -2 if the app op does not allow access.
     */
    public static int checkAppOpPermission(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String pkg = context.getPackageName();

        // A permission that is not held returns before any app op lookup.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        } else {
            String opPerm = AppOpsManager.permissionToOp(permission);
            // A held permission with no app op counts as granted.
            if (opPerm != null) {
                // Without a package name, the first package registered for this uid is used. No
                // package at all means denied.
                if (pkg == null) {
                    String[] pkgs = context.getPackageManager().getPackagesForUid(uid);
                    if (pkgs == null || pkgs.length <= 0) {
                        return PackageManager.PERMISSION_DENIED;
                    }
                    pkg = pkgs[0];
                }

                int opMode;
                if (Process.myUid() == uid &&
                        Objects.equals(context.getPackageName(), pkg)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager appOpsMgr = context.getSystemService(AppOpsManager.class);
                        int callingUid = Binder.getCallingUid();
                        // A missing AppOpsManager is treated as mode 1, which ends in -2.
                        if (appOpsMgr == null) {
                            opMode = 1;
                        } else {
                            opMode = appOpsMgr.checkOpNoThrow(opPerm, callingUid, pkg);
                        }

                        // A mode 0 for the calling uid is checked again for this uid, under the
                        // package name taken from the context.
                        if (opMode == 0) {
                            String tag = ContextTagUtil.packageNameOf(context);
                            if (appOpsMgr == null) {
                                opMode = 1;
                            } else {
                                opMode = appOpsMgr.checkOpNoThrow(opPerm, uid, tag);
                            }
                        }
                    } else {
                        opMode = context.getSystemService(AppOpsManager.class)
                                .noteProxyOpNoThrow(opPerm, pkg);
                    }
                } else {
                    opMode = context.getSystemService(AppOpsManager.class)
                            .noteProxyOpNoThrow(opPerm, pkg);
                }

                // Any mode other than 0 returns -2, which is distinct from PERMISSION_DENIED.
                if (opMode != 0) {
                    return -2;
                }
            }
            return PackageManager.PERMISSION_GRANTED;
        }
    }
}

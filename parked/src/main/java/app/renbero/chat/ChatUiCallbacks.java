/*
 * Decides whether voice, or voice plus video when withCamera is true, can start now.
 * requestPermissions walks the needed permission list and passes withCamera to onGranted when
 * every check returns 0. At the first nonzero check it instead passes withCamera to audioState and
 * hands the whole list to permissionLauncher.
 */
package app.renbero.chat;

import app.browser.LambdaDispatcher;
import app.galrabex.PermissionChecker;
import functions.Function1;
import internal.Intrinsics;

import android.content.Context;

public final class ChatUiCallbacks {
    public final Context context;
    public final Function1 onGranted;
    public final LambdaDispatcher permissionLauncher;
    public final StateSetter audioState;

    /**
     * Only context and onGranted are null-checked here; permissionLauncher and audioState are used
     * later without a check.
     */
    public ChatUiCallbacks(Context context, Function1 onGranted, LambdaDispatcher permissionLauncher, StateSetter audioState) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onGranted, "onGranted");
        this.context = context;
        this.onGranted = onGranted;
        this.permissionLauncher = permissionLauncher;
        this.audioState = audioState;
    }

    public final void requestPermissions(boolean withCamera) {
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        String[] permissions = withCamera ? new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"} : new String[]{"android.permission.RECORD_AUDIO"};
        int length = permissions.length;
        int i = 0;
        // Launch the request as soon as one permission is missing; report success only if all are granted.
        while (true) {
            if (i >= length) {
                this.onGranted.invoke(Boolean.valueOf(withCamera));
                return;
            } else if (PermissionChecker.check(context, permissions[i]) != 0) {
                this.audioState.invoke(Boolean.valueOf(withCamera));
                // The request always carries the whole list, including entries already granted.
                // With withCamera true, audio granted and camera missing, i=0 passes, i=1 fails,
                // and both permissions are requested.
                String[] requested = withCamera ? new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"} : new String[]{"android.permission.RECORD_AUDIO"};
                this.permissionLauncher.launch(requested);
                return;
            } else {
                i++;
            }
        }
    }
}

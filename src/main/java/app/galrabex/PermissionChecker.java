package app.galrabex;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** AndroidX's ContextCompat under the name the decompiled code uses; only the members it calls. */
public final class PermissionChecker {
    private PermissionChecker() {}

    /** checkSelfPermission: 0 (PERMISSION_GRANTED) when the app holds the permission */
    public static int checkPermission(Context context, String permission) {
        // PERMISSION_DENIED (-1) when the permission is not held, so callers compare the result
        // with 0.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

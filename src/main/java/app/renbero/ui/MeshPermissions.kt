/*
 * Builds the list of runtime permissions for the running Android version and reports whether all
 * are granted.
 */
package app.renbero.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object MeshPermissions {
    fun required(): Array<String> {
        val p = mutableListOf<String>()
        // Bluetooth scan, connect and advertise are requested only on API 31 (S) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            p += Manifest.permission.BLUETOOTH_SCAN
            p += Manifest.permission.BLUETOOTH_CONNECT
            p += Manifest.permission.BLUETOOTH_ADVERTISE
        }
        p += Manifest.permission.ACCESS_FINE_LOCATION
        // Notification permission joins from API 33.
        if (Build.VERSION.SDK_INT >= 33) p += Manifest.permission.POST_NOTIFICATIONS
        return p.toTypedArray()
    }

    fun allGranted(context: Context): Boolean =
        required().all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

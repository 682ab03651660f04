package app.renbero.mesh

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.renbero.R
import app.renbero.RenbeRoApp

/**
 * The foreground service that keeps the mesh running while the app is in the background: it
 * shows the ongoing notification, starts the app's mesh engine and stops it again when the
 * service goes away.
 */
class MeshForegroundService : Service() {

    /** True from a successful engine start until the service stops it. */
    @JvmField
    @Volatile
    var running: Boolean = false

    private val engine: MeshEngine
        get() = (application as RenbeRoApp).meshEngine

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureChannel(this)
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(), FOREGROUND_TYPE)
        if (!running) {
            running = true
            // The engine reports through its running flow whether either BLE role came up; without
            // one the service leaves the foreground and stops itself.
            val engine = engine
            val started = runCatching { engine.start(); engine.running.value }.getOrDefault(false)
            if (!started) {
                running = false
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_NOT_STICKY
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        if (running) {
            running = false
            engine.stop()
        }
        super.onDestroy()
    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle(getString(R.string.mesh_notification_title))
            .setContentText(getString(R.string.mesh_notification_text))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

    companion object {
        const val CHANNEL_ID = "renbero_mesh"
        const val NOTIFICATION_ID = 4101
        private val FOREGROUND_TYPE =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else 0

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, MeshForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, MeshForegroundService::class.java))
        }

        private fun ensureChannel(context: Context) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            if (manager.getNotificationChannel(CHANNEL_ID) != null) return
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.mesh_notification_channel),
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
    }
}

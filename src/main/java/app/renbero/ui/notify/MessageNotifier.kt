package app.renbero.ui.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.renbero.MainActivity
import app.renbero.R
import app.renbero.mesh.MeshEvent
import app.renbero.prefs.AppPrefs
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import notification.IssuedOpen
import notification.NotificationDisclosure

/**
 * Posts a notification for each received private message on the renbero_messages channel. Its
 * open intent (the action and data URI of notification/NotificationPoster) carries a one-time
 * token that [consumeOpen] turns back into the peer whose chat MainActivity opens.
 */
class MessageNotifier(context: Context, private val scope: CoroutineScope) {
    private val appContext: Context = context.applicationContext
    private val prefs = AppPrefs(appContext)
    private val lock = Any()
    private var job: Job? = null

    /** Issued open tokens: token -> peer hex of the private chat the notification opens. */
    private val opens = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()

    init {
        appContext.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                appContext.getString(R.string.notification_channel_messages),
                NotificationManager.IMPORTANCE_HIGH,
            ),
        )
    }

    /** Listens to [events]; a private message from a peer that [isMuted] does not name is posted. */
    fun bind(events: SharedFlow<MeshEvent>, isMuted: (String) -> Boolean) {
        synchronized(lock) {
            job?.cancel()
            job = scope.launch {
                events.collect { event ->
                    if (event is MeshEvent.RxMessage && event.private && !isMuted(event.fromHex)) {
                        post(event)
                    }
                }
            }
        }
    }

    /** Stops listening to the engine bound last. */
    fun unbind() {
        synchronized(lock) {
            job?.cancel()
            job = null
        }
    }

    /** The peer hex a notification's open token names; each token opens once. */
    fun consumeOpen(token: String): String? = opens.remove(token)

    private fun post(event: MeshEvent.RxMessage) {
        if (!prefs.notificationsEnabled()) return
        val open = issueOpen(event.fromHex) ?: return
        // The sender and the text show only when the user turned message previews on.
        val disclosure = if (prefs.notificationPreview()) NotificationDisclosure(event.text, true) else NotificationDisclosure(null, false)
        val title = if (disclosure.revealSender) {
            event.nickname?.takeIf { it.isNotBlank() } ?: event.fromHex.take(8)
        } else {
            appContext.getString(R.string.notification_private_title)
        }
        val text = disclosure.previewText ?: appContext.getString(R.string.notification_private_hidden)
        val notification = Notification.Builder(appContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open.pendingIntent)
            .setAutoCancel(true)
            .build()
        appContext.getSystemService(NotificationManager::class.java)?.notify(open.notificationId, notification)
    }

    /** Issues a token and the PendingIntent that opens it; null (and the token dropped) if none can be made. */
    private fun issueOpen(peerHex: String): IssuedOpen? {
        val token = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        opens[token] = peerHex
        return try {
            val intent = Intent(appContext, MainActivity::class.java)
                .setAction(ACTION_OPEN_NOTIFICATION)
                .setData(Uri.parse(OPEN_URI_PREFIX + token))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The first 8 hex digits give the request code, so distinct tokens get distinct
            // PendingIntents; the last 7 give the notification id above 1000.
            val pendingIntent = PendingIntent.getActivity(
                appContext,
                token.take(8).toLong(16).toInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            IssuedOpen(token.takeLast(7).toLong(16).toInt() + 1000, pendingIntent, token)
        } catch (e: RuntimeException) {
            opens.remove(token)
            null
        }
    }

    companion object {
        const val CHANNEL_ID = "renbero_messages"
        const val ACTION_OPEN_NOTIFICATION = "app.renbero.action.OPEN_NOTIFICATION"
        const val OPEN_URI_PREFIX = "renbero-notification://open/"
    }
}

package app.renbero

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import app.renbero.ui.RenbeRoRoot
import app.renbero.ui.notify.MessageNotifier
import app.renbero.ui.theme.RenbeRoTheme

/** Shows the root screen in the app theme; a notification's intent opens the chat it names. */
class MainActivity : ComponentActivity() {
    /**
     * The peer of the chat to open. It is Compose state, so a new value recomposes the root, and
     * the root clears it once the chat is open.
     */
    private val openChat = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent is read here only once. Later intents arrive through onNewIntent.
        openChat.value = chatOf(intent)
        setContent {
            RenbeRoTheme {
                RenbeRoRoot(openChatPeerHex = openChat.value, onChatOpened = { openChat.value = null })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent that names no chat leaves a pending open in place.
        chatOf(intent)?.let { openChat.value = it }
    }

    /** The peer of a notification's open intent (action and renbero-notification://open/TOKEN), or null. */
    private fun chatOf(intent: Intent?): String? {
        if (intent?.action != MessageNotifier.ACTION_OPEN_NOTIFICATION) return null
        val data = intent.data?.toString() ?: return null
        if (!data.startsWith(MessageNotifier.OPEN_URI_PREFIX)) return null
        // The notifier is asked with the token after the prefix. The peer comes from the notifier,
        // not from the URI.
        return (application as RenbeRoApp).messageNotifier.consumeOpen(data.removePrefix(MessageNotifier.OPEN_URI_PREFIX))
    }
}

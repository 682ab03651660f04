package app.renbero.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipboardManager

/**
 * Puts the serialized identity on the system clipboard as plain text.
 */
internal suspend fun copyIdentityToClipboard(
    clipboardHost: ClipboardManager,
    identityText: String,
) {
    // The label is the clip description shown to the user; the content is the full identity text,
    // unchanged.
    val clipData = ClipData.newPlainText("RenbeRo identity transfer", identityText)
    clipboardHost.setClip(ClipEntry(clipData))
}

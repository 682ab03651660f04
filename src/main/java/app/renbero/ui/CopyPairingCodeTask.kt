package app.renbero.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipboardManager
import app.renbero.mesh.PairingOffer

/**
 * Copy the [pairingCode]'s `code` string onto the clipboard as plain text
 * labelled `"RenbeRo pairing code"`.
 */
internal class CopyPairingCodeTask(
    private val clipboard: ClipboardManager,
    private val pairingCode: PairingOffer,
) {
    /**
     * Only the code string is copied; other fields of the offer stay off the clipboard.
     */
    suspend operator fun invoke() {
        val clip = ClipData.newPlainText(PAIRING_CLIP_LABEL, pairingCode.code)
        clipboard.setClip(ClipEntry(clip))
    }

    private companion object {
        // Label of the copied clip.
        const val PAIRING_CLIP_LABEL = "RenbeRo pairing code"
    }
}

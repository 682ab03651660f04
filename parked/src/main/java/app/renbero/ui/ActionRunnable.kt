/*
 * Bundles five click handlers into one function object. The action code picks the branch, and
 * receiver, argument and target are cast to the types that branch needs. A mismatched type fails
 * with a ClassCastException only when the handler is invoked.
 */
package app.renbero.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshNode
import app.renbero.speech.TranscriptVault
import app.renbero.transfer.OutgoingTransferSummary
import app.circle.envelope.CircleMemberRef
import java.util.Locale

class ActionRunnable(

    val receiver: Any?,
    val argument: Any?,
    val target: Any?,
    val action: Int

) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                val prefix = receiver as CircleMemberRef
                val launcherState = target as MutableState<Any?>
                launcherState.value = prefix.memberId
                @Suppress("UNCHECKED_CAST")
                (argument as ActivityResultLauncher<String>).launch("*/*")
            }
            1 -> {
                val app = receiver as RenbeRoApp
                val peerId = argument as String
                val lowercaseIds = target as Set<Any?>
                // Toggles pinning by lowercase lookup. For peerId "AbC", pinned becomes true when
                // "abc" is absent from the set and false when it is present.
                app.peerStateStore().setPinned(peerId, !lowercaseIds.contains(peerId.lowercase(Locale.ROOT)))
            }
            2 -> {
                val param = receiver as MeshNode
                val state = argument as String
                // Flips the block flag and bumps the Int state only when setBlocked returns true,
                // so observers redraw only after a change took effect.
                if (param.setBlocked(state, !param.isBlocked(state))) {
                    @Suppress("UNCHECKED_CAST")
                    val blockedState = target as MutableState<Int>
                    blockedState.value++
                }
            }
            3 -> {
                val session = receiver as? TranscriptVault
                val peer = argument as TranscriptDocument
                val peerStateStore = target as ItemList
                // A null vault or a failed removal leaves the list unchanged.
                if (session != null && session.remove(peer.transcriptId)) {
                    peerStateStore.remove(peer)
                }
            }
            else -> {
                val linkFile = receiver as Context
                val linkState = argument as OutgoingTransferSummary
                val linkStore = target as MutableState<Any?>
                val manager = linkFile.getSystemService("clipboard") as ClipboardManager
                val title = linkState.displayName
                manager.setPrimaryClip(
                    ClipData.newPlainText(title, "$title\n${linkState.fileId}")
                )
                linkStore.value = linkFile.getString(R.string.link_copied)
            }
        }
    }
}

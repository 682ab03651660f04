/*
 * Packs up to three captured values and an integer selector into one callable. invoke casts each
 * captured value back to the type its branch expects and runs only that branch. Most branches are
 * small UI handlers: they write Compose state, copy text to the clipboard, or pass work to an app
 * service, coroutine scope or executor. A mismatch between kind and the captured types shows up
 * only as a ClassCastException when the callable runs. Any kind outside 0 to 25 falls to the last
 * branch, which needs both a true result from the first value and a known circle matching the
 * peer's identity key.
 */
package app.browser

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import app.call.CallUiState
import app.call.PeerSession
import app.chat.ChatMessage
import app.chat.action.ResolvedConversationPoll
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.auth.PasskeyCallback
import app.renbero.auth.PasskeyResponse
import app.renbero.auth.SessionChallenge
import app.renbero.chat.copyToClipboard
import app.renbero.concurrency.ParamRunnable
import app.renbero.concurrency.TaskRunnable
import app.renbero.core.RenbeRoRouter
import app.renbero.crypto.IdentityKeys
import app.renbero.dedup.TrustRequestRecord
import app.renbero.dialog.DialogHostState
import app.renbero.media.VoiceRecordingStage
import app.renbero.mesh.MeshNode
import app.renbero.protocol.hexToBytes
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.online.BrowserRendezvousHttpAction
import app.renbero.shared.ui.HelpTopic
import app.renbero.speech.VoiceRecordingSession
import app.renbero.store.CircleContentEnvelopeStore
import app.renbero.sync.AndroidAccountDevice
import app.renbero.transfer.FileTransferService
import app.renbero.transfer.IncomingTransferSummary
import app.renbero.transfer.OutgoingTransferSummary
import app.renbero.trust.DeviceCredentialStoreHealth
import app.renbero.ui.CopyIdentityToClipboard
import app.renbero.ui.IncomingKey
import app.renbero.ui.KeyedTimestamped
import app.renbero.ui.OutgoingKey
import app.renbero.ui.isTransferInProgress
import app.renbero.ui.setSelectedIndex
import app.renbero.ui.screens.DmFileAction
import app.renbero.ui.screens.readInt
import app.renbero.ui.screens.setExpanded
import app.circle.CircleLookup
import app.signaling.BrowserLinkManager
import java.io.File
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import dallavex.CirclePublicKey
import dallavex.DeviceCertBody

/**
 * A `() -> Any?` capturing up to three values; [kind] selects which body runs.
 */
class DispatchLambda(
    val first: Any?, val second: Any?, val third: Any?, val kind: Int,
) : () -> Any? {
    /**
     * Every branch relies on the caller having put values of the right types in the right slots.
     * Nothing is checked beyond the casts themselves.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Yields true only while the session is current. For a SEND action it also needs the
        // captured delivery to be the very one still pending and its acceptance check to return
        // true. Any other action, including null, passes on currency alone.
        0 -> {
            val session = first as RemoteBrowserSession
            val action = second as BrowserRendezvousHttpAction?
            val delivery = third as PendingDelivery?
            session.isCurrent() && if (action === BrowserRendezvousHttpAction.SEND) {
                // The pending identity check and the acceptance call both run under session.lock,
                // so they see the same pending delivery as any writer that takes that lock.
                synchronized(session.lock) {
                    delivery != null && session.pending === delivery &&
                        (delivery.deliveryAccepted as () -> Any?)() as Boolean
                }
            } else true
        }
        // Clears the third state first, then appends the record's request hex. The explicit Unit
        // keeps the list's Boolean add result from becoming the branch value.
        1 -> {
            (third as MutableState<Any?>).value = null
            val record = second as TrustRequestRecord
            (first as androidx.compose.runtime.snapshots.SnapshotStateList<String>).add(record.requestHex())
            Unit
        }
        2 -> {
            (second as MutableState<HelpTopic?>).value = first as HelpTopic
            (third as MutableState<Boolean>).value = false
        }
        // The node state is read at call time, so the fingerprint copied comes from whichever node
        // the state holds then.
        3 -> copyToClipboard(
            second as Context,
            third as androidx.compose.runtime.snapshots.SnapshotStateList<ChatMessage>,
            "fingerprint",
            (first as MutableState<MeshNode>).value.identity.fingerprint(),
        )
        // A null peer fingerprint skips the copy entirely.
        4 -> {
            (first as String?)?.let {
                copyToClipboard(
                    second as Context,
                    third as androidx.compose.runtime.snapshots.SnapshotStateList<ChatMessage>,
                    "peer-fingerprint",
                    it,
                )
            }
            // Both paths return Unit.
            Unit
        }
        5 -> {
            val selectedDevice = first as AndroidAccountDevice
            (second as MutableState<String?>).value = selectedDevice.label
            (third as MutableState<AndroidAccountDevice?>).value = selectedDevice
        }
        // Closes the flag before handing the message to the callback. The branch returns true
        // whatever the callback does.
        6 -> {
            (third as MutableState<Boolean>).value = false
            (first as (ChatMessage) -> Unit)(second as ChatMessage)
            true
        }
        // Registers the certificate's circle key and bumps the change counter only when the key
        // ends up stored. The store must be HEALTHY. A key already present counts as stored
        // without any write. A new key is added only while fewer than 512 circles are kept, and
        // only if persist returns non-null.
        7 -> {
            val app = first as RenbeRoApp
            val cert = second as DeviceCertBody
            val changed = third as MutableState<Int>
            val circle = cert.circleKey
            val wrapped = app.trustStore().circleStore as CircleContentEnvelopeStore
            // The trust store's circle store is unwrapped one level through delegate. Both levels
            // must be CircleContentEnvelopeStore or the casts throw.
            val store = wrapped.delegate as CircleContentEnvelopeStore
            // Locking the store makes the contains check, the size limit, persist and the set swap
            // one step. Two callers therefore cannot both pass the limit on the same old set.
            val stored = synchronized(store) {
                val s = store
                s.health === DeviceCredentialStoreHealth.HEALTHY && (
                    s.circles.contains(circle) ||
                        (s.circles.size < 512 && run {
                            // A copy is persisted first and swapped in only after persist
                            // succeeds, so a failed write leaves circles unchanged. Example: with
                            // 511 circles and a new key, persist receives 512 keys. On success
                            // circles holds 512 and later new keys are refused.
                            val updated = LinkedHashSet(s.circles).also { it.add(circle) }
                            s.persist(
                                s.delegate as java.util.LinkedHashMap<CirclePublicKey,
                                    CircleContentEnvelopeStore.DeviceCredentialState?>,
                                updated,
                            )?.also { s.circles = updated } != null
                        })
                    )
            }
            // Example: a counter at 3 becomes 4 when the key is stored. A refused key or an
            // unhealthy store leaves it at 3.
            if (stored) changed.value = (changed.value as Number).toInt() + 1
            Unit
        }
        8 -> {
            (second as MutableState<String?>).value = (first as ChatMessage).id
            (third as MutableState<Boolean>).value = false
        }
        // Sends POLL_CLOSE for the captured string target, with the poll id decoded from hex to
        // bytes and an empty payload.
        9 -> {
            val action = third as ResolvedConversationPoll
            (first as RenbeRoApp).sendChatAction(
                second as String,
                hexToBytes(action.pollIdHex),
                ChatActionKind.POLL_CLOSE,
                ByteArray(0),
            )
        }
        // The ArrayList is stored as the suggestion list, then the dropdown is collapsed through
        // setExpanded.
        10 -> {
            val suggestions = first as java.util.ArrayList<*>
            (second as MutableState<List<String>?>).value = suggestions as List<String>
            setExpanded(third as MutableState<Boolean>, false)
        }
        // An incoming entry is removed. An outgoing one is cancelled while its transfer is in
        // progress and deleted otherwise. Either way the selection is cleared afterwards.
        11 -> {
            when (val key = first as KeyedTimestamped) {
                is IncomingKey -> (second as FileTransferService).removeFile(key.summary.fileId)
                is OutgoingKey -> {
                    val summary = key.summary
                    if (summary.lifecycle.isTransferInProgress()) {
                        (second as FileTransferService).cancelFile(summary.fileId)
                    } else (second as FileTransferService).deleteFile(summary.fileId)
                }
            }
            (third as MutableState<KeyedTimestamped?>).value = null
        }
        // Same order as kind 6: the flag closes before the callback runs, but here the callback's
        // own result is returned.
        12 -> {
            (third as MutableState<Boolean>).value = false
            (first as (DmFileAction) -> Unit)(second as DmFileAction)
        }
        // The pending call is cleared while holding the app's monitor. Then the flag is set and
        // the tick goes up by one, for example 4 to 5, with readInt supplying the current value.
        13 -> {
            val app = first as RenbeRoApp
            synchronized(app) {
                app.setPendingCall(null)
            }
            (second as MutableState<Boolean>).value = true
            val tick = third as MutableState<Int>
            tick.value = readInt(tick) + 1
        }
        // Launches CopyIdentityToClipboard in the captured scope and returns Unit rather than the
        // Job.
        14 -> {
            (first as CoroutineScope).launch(
                block = CopyIdentityToClipboard(second as RenbeRoRouter, third as String),
            )
            Unit
        }
        // Toggles mute. Muting saves the player's current volume, then zeroes it. Unmuting
        // restores the saved volume but never below 0.1. Example: at 0.6, mute saves 0.6 and plays
        // at 0, and unmute restores 0.6. A saved 0.05 comes back as 0.1.
        15 -> {
            val muted = (second as MutableState<Boolean>).value
            val player = first as ExoPlayer
            val volume = third as MutableFloatState
            if (muted) {
                val restored = volume.floatValue
                player.volume = if (restored < 0.1f) 0.1f else restored
                (second as MutableState<Boolean>).value = false
            } else {
                volume.floatValue = player.volume
                player.volume = 0f
                (second as MutableState<Boolean>).value = true
            }
            Unit
        }
        16 -> {
            (first as RenbeRoApp).fileTransfer().removeFile((second as IncomingTransferSummary).fileId)
            (third as MutableState<IncomingTransferSummary?>).value = null
        }
        // Selects the summary before showing the dialog, which receives the file's display name.
        17 -> {
            (third as MutableState<IncomingTransferSummary?>).value = first as IncomingTransferSummary
            (second as DialogHostState).show(
                (first as IncomingTransferSummary).displayName,
            )
        }
        18 -> {
            val context = first as Context
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val summary = second as IncomingTransferSummary
            val subject = summary.displayName
            // The clip label is the display name. The text has three lines: the name, the file id,
            // and the SHA-256 hex after a "SHA-256: " prefix.
            cm.setPrimaryClip(
                ClipData.newPlainText(
                    subject,
                    subject + "\n" + summary.fileId + "\nSHA-256: " + summary.contentSha256Hex,
                ),
            )
            (third as MutableState<String?>).value = context.getString(R.string.transfer_info_copied)
        }
        // Same cancel-or-delete rule as outgoing entries in kind 11, followed by clearing the
        // selection.
        19 -> {
            val out = first as OutgoingTransferSummary
            if (out.lifecycle.isTransferInProgress()) {
                (second as RenbeRoApp).fileTransfer().cancelFile(out.fileId)
            } else (second as RenbeRoApp).fileTransfer().deleteFile(out.fileId)
            (third as MutableState<OutgoingTransferSummary?>).value = null
        }
        20 -> {
            // Claims a READY recording at most once: the session's file handle is cleared
            // before the file is handed to the callback.
            val recording = first as VoiceRecordingSession
            val onFile = second
            val surges = third as androidx.compose.runtime.MutableIntState
            val ready = synchronized(recording) {
                // Any stage other than READY yields null. A second call after HANDED_OFF hands
                // over nothing.
                if (recording.stage !== VoiceRecordingStage.READY) return@synchronized null
                // A file that is missing, not a regular file, or empty counts as gone, and the
                // session is failed instead.
                val file = recording.outputFile?.takeIf { it.isFile && it.length() > 0L }
                if (file == null) {
                    recording.fail(IllegalStateException("voice recording disappeared"))
                    null
                } else {
                    recording.outputFile = null
                    recording.stage = VoiceRecordingStage.HANDED_OFF
                    file
                }
            }
            // The callback runs outside the session lock.
            ready?.let { (onFile as ((File) -> Unit)).invoke(it) }
            // The counter increments on every call, whether or not a file was handed over.
            setSelectedIndex(surges, surges.intValue + 1)
            Unit
        }
        // True only if every check passes: the identity keys are the same instance captured at
        // start, and internet calls are enabled in prefs (false when unset). The app must also be
        // online and connected. Finally, either WebRTC messages must be pending or the call
        // state's lifetimeForTeardownGate must return true.
        21 -> {
            val service = first as RenbeRoApp
            val keysAtStart = second as IdentityKeys
            val peer = third as PeerSession
            service.identityKeys() === keysAtStart &&
                service.settings().prefs.getBoolean("internet_calls_enabled_v1", false) &&
                service.settings().isOnline() &&
                (service.pendingWebRtcMessages.get() > 0 ||
                    ((peer.callController.uiState as StateFlow<*>).value as CallUiState)
                        .lifetimeForTeardownGate()) &&
                service.isConnected()
        }
        // Forwards the string and bytes to the session handler and casts its result to Boolean.
        22 -> (first as PeerSession).handler.handle(
            second as String,
            third as ByteArray,
        ) as Boolean
        // Runs the callback work on the captured executor. The third value is passed uncast here,
        // while kind 24 requires a PasskeyResponse.
        23 -> (first as Executor).execute(
            TaskRunnable(
                27, (second as PasskeyCallback), third,
            ),
        )
        24 -> (first as Executor).execute(
            TaskRunnable(
                28, (second as PasskeyCallback), third as PasskeyResponse,
            ),
        )
        // Same hand-off to the executor, with a SessionChallenge wrapped in ParamRunnable.
        25 -> (first as Executor).execute(
            ParamRunnable(
                (second as PasskeyCallback), third as SessionChallenge, 1,
            ),
        )
        else -> (first as () -> Boolean)() &&
            CircleLookup.matching(
                (second as BrowserLinkManager).knownCircles,
                (third as BrowserReconnectPeer).getIdentityKey(),
            ).isNotEmpty()
    }
}

/*
 * Acts as a one-argument function whose body is chosen by kind: 0 to 11, plus a fallback branch
 * for any other value. Each branch casts the untyped argument and the three stored fields to the
 * types it expects. The creator must therefore pair each kind with matching values, or the call
 * fails at runtime with a ClassCastException. Most branches return Unit; kind 7 returns a
 * PlayerView and the fallback branch returns a Boolean.
 */
package app.renbero.chat

import android.content.Context
import android.view.LayoutInflater
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.hexToBytes
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.identity.IdentityTransferFailure
import app.renbero.shared.identity.IdentityTransferState
import app.renbero.delivery.RenbeRoTask
import app.renbero.internal.MeshServiceController
import app.renbero.mesh.MeshNode
import app.renbero.ui.MediaOutlineProvider
import app.renbero.ui.SecureMediaBuffer
import app.renbero.ui.TempFileCleaner
import app.chat.ChatMessage
import app.sorting.ContactScreenParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

// Several small callbacks sharing one class; [kind] selects which one runs.
class RenbeRoCallback(
    @JvmField val third: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * Maps the arguments into the primary constructor's (third, first, second) order, so the
     * Context ends up in first and the state ends up in third.
     */
    constructor(context: Context, second: Any?, third: MutableState<*>, kind: Int) :
        this(third, context, second, kind)

    /**
     * Stores the same fields as the primary constructor, only in a different parameter order and
     * with third typed as MutableState.
     */
    constructor(first: Any?, third: MutableState<*>, second: Any?, kind: Int) :
        this(third, first, second, kind)

    override operator fun invoke(arg: Any?): Any? {
        val unit = Unit

        when (kind) {
            0 -> {
                val results = arg as Map<String, Boolean>
                val anyGranted = third as MutableState<Boolean?>
                // The old value is read before the state is cleared, so both callbacks receive
                // what the state held before this result. A null state counts as false.
                val wasAnyGranted = anyGranted.value ?: false
                anyGranted.value = null

                // Counts as all granted only if the map is non-empty and every value is true. For
                // example, {a=true, b=false} goes to second, and so does an empty map.
                if (
                    results.values.isNotEmpty() &&
                    results.values.all { it }
                ) {
                    (first as (Boolean) -> Unit).invoke(wasAnyGranted)
                } else {
                    (second as (Boolean) -> Unit).invoke(wasAnyGranted)
                }

                return unit
            }
            1 -> {
                val results = arg as Map<String, Boolean>
                // Collects the keys that were refused. The message keeps only the text after each
                // key's last dot, so android.permission.CAMERA is shown as CAMERA.
                val denied = results
                    .filterValues { !it }
                    .keys

                (third as MutableState<String?>).value = if (denied.isNotEmpty()) {
                    "Denied: " + denied.joinToString { it.substringAfterLast('.') }
                } else {
                    null
                }

                // The service starts only when nothing was denied, which includes an empty result
                // map. The log line is inserted at index 0, so the newest entry comes first.
                if (denied.isEmpty()) {
                    val context = first as Context
                    MeshServiceController.startMeshService(context)
                    (second as MutableList<String>).add(0, "Mesh FGS start requested")
                }

                return unit
            }
            2 -> {
                val hiddenBelow = arg as LazyListScope
                val items = first as List<Triple<Any, Any, Any>>
                val showTransportIds = second as MutableState<Boolean>
                val lastSeenMs = third as MutableState<Long>

                // Emits one lazy item per triple, keyed by the triple's first element, so those
                // values must be unique within the list. The content type is null for every item.
                hiddenBelow.items(
                    items.size,
                    { index -> items[index].first },
                    { null },
                ) { index ->
                    items[index].let {
                        // The two states are read inside each item's content, so a change to
                        // either one updates every visible row.
                        UniqueDeviceListItem(
                            node = it.first,
                            profile = it.second,
                            showTransportIds = showTransportIds.value,
                            lastSeenMs = lastSeenMs.value,
                            trustColor = it.third,
                        )
                    }
                }

                return unit
            }
            3 -> {
                // Updates the shown text first, then saves it under the key held in second.
                val drafts = arg as String
                (third as MutableState<String>).value = drafts
                (first as RenbeRoApp).draftStore().save(second as String, drafts)
                return unit
            }
            4 -> {
                // Records the message's id and resets the other two states: first becomes null and
                // second an empty set.
                val src = arg as ChatMessage
                (third as MutableState<String?>).value = src.id
                (first as MutableState<Any?>).value = null
                (second as MutableState<Set<Any>>).value = emptySet()
                return unit
            }
            5 -> {
                // The argument is the chosen option index. It is encoded as a vote and sent
                // through the app for the target in first, addressed to the poll whose hex id is
                // decoded to bytes.
                val state = arg as Int
                second as ResolvedConversationPoll

                val cipherPacket = ChatWireCodec.encodePollPayload(
                    ChatPollVoteAction(PollOptionIndex(state)),
                )

                (third as RenbeRoApp).sendChatAction(
                    first as String,
                    second.pollIdHex.hexToBytes(),
                    ChatActionKind.POLL_VOTE,
                    cipherPacket,
                )

                return unit
            }
            6 -> {
                val peerIdentityKey = arg as String
                val machine = third as ContactScreenParams

                // Any state other than AWAITING_PEER fails with WRONG_STEP. On every path,
                // including failures, both callbacks still run before returning.
                if (machine.state != IdentityTransferState.AWAITING_PEER) {
                    machine.fail(IdentityTransferFailure.WRONG_STEP)
                } else {
                    val remote = IdentityCodec.decode(
                        peerIdentityKey,
                        "renbero-identity-offer-v1:",
                        "COT1",
                    )

                    // Accepts only a 53-byte payload. Bytes 0 to 4 form the header, bytes 5 to 36
                    // become the static key, and bytes 37 to 52 become the ephemeral key. A null
                    // decode or any other size yields MALFORMED_PAYLOAD.
                    val deviceId = remote
                        ?.takeIf { it.size == 53 }
                        ?.let { bytes ->
                            KeyPair2(
                                staticPublic = bytes.copyOfRange(5, 37),
                                ephemeral = bytes.copyOfRange(37, bytes.size),
                            )
                        }

                    if (deviceId == null) {
                        machine.fail(IdentityTransferFailure.MALFORMED_PAYLOAD)
                    } else {
                        val handshake = machine.handshake

                        val sourceEphemeral = handshake.ephemeralPublicKey()
                        val staticPublic = deviceId.staticPublic
                        val ephemeral = deviceId.ephemeral

                        // The transcript combines the peer's static key, this side's ephemeral key
                        // and the peer's ephemeral key in that order. The key and the confirm code
                        // below are both derived from it.
                        val payload = IdentityCodec.transcript(
                            staticPublic,
                            sourceEphemeral,
                            ephemeral,
                        )

                        machine.transcript = payload

                        // Diffie-Hellman between this side's ephemeral private key and the peer's
                        // static public key.
                        val dh1 = NoiseCrypto.dh(
                            handshake.ephemeralKeyPair.privateKey,
                            staticPublic,
                        )

                        machine.sharedKey = handshake.deriveKey(
                            dh1,
                            payload,
                            ephemeral,
                        )

                        machine.confirmCode = handshake.codeFor(payload)

                        val acceptSource = handshake.ephemeralPublicKey()

                        // Accept frame: 5-byte header followed by the 32-byte source ephemeral key.
                        val accept = ByteArray(37).also { frame ->
                            IdentityCodec.writeMagic("COT2", frame)
                            // Throws IllegalArgumentException unless the key is exactly 32 bytes,
                            // so the 5-byte header plus the key fills all 37 bytes.
                            require(acceptSource.size == 32) { "source ephemeral must be 32 bytes" }
                            System.arraycopy(acceptSource, 0, frame, 5, 32)
                        }

                        machine.acceptCode = "renbero-identity-accept-v1:" +
                            IdentityCodec.encode(accept)

                        // The state advances only after the transcript, key, codes and accept
                        // string have all been set.
                        machine.state = IdentityTransferState.AWAITING_CODE_MATCH
                    }
                }

                (first as (Boolean) -> Unit).invoke(false)
                (second as () -> Unit).invoke()

                return unit
            }
            7 -> {
                val context = arg as Context
                // Inflated with a null parent and without attaching, so the view is returned
                // unparented for the caller to place.
                val player = LayoutInflater.from(context)
                    .inflate(R.layout.secure_media_player_view, null, false)
                    as PlayerView
                player.contentDescription =
                    (third as Context).getString(R.string.secure_media_view)
                // Clipping is enabled on the next line, so the player draws only within the
                // outline computed from the buffer.
                player.outlineProvider =
                    MediaOutlineProvider(second as SecureMediaBuffer)
                player.clipToOutline = true
                player.player = first as ExoPlayer
                // This branch returns the view itself instead of Unit.
                return player
            }
            8 -> {
                val callback = third as MutableState<File?>
                val localTempFile = callback.value
                // When the state holds no file, nothing is launched. Otherwise a TempFileCleaner
                // runs in the scope with the app, the file and the state.
                if (localTempFile != null) {
                    (first as CoroutineScope).launch(
                        block = TempFileCleaner(
                            second as RenbeRoApp,
                            localTempFile,
                            callback,
                            null,
                        ),
                    )
                }

                return unit
            }
            9 -> {
                val sent = arg as Boolean
                val mesh = third as MeshNode

                // The counter is bumped only when setPeerFlag reports true, so readers of the
                // counter see a new value only on those calls.
                if (mesh.setPeerFlag(first as String, sent)) {
                    val counter = second as MutableIntState
                    counter.intValue = counter.intValue + 1
                }

                return unit
            }
            10 -> {
                val granted = arg as Boolean
                (third as MutableState<Boolean?>).value = granted

                if (granted) {
                    (first as VoiceRecordingSession).start()
                }

                // The counter is incremented whether or not permission was granted; recording
                // starts only on a grant.
                val counter = second as MutableIntState
                counter.intValue = counter.intValue + 1

                return unit
            }
            11 -> {
                val handoff = third as LanPeerManager

                handoff.setStatus("LAN: \u0437\u0430\u0449\u0438\u0449\u0451\u043d\u043d\u0430\u044f \u0441\u0432\u044f\u0437\u044c \u0433\u043e\u0442\u043e\u0432\u0430")

                val connection = second as EncryptedLanConnection

                handoff.peerLabels.save(
                    first as String,
                    connection.peerLabel,
                )

                // The label is saved before the peer is marked ready.
                handoff.readyPeers.mark(first)

                return unit
            }
            else -> {
                val message = arg as CallMailboxMessage
                val inbound = second as InboundMessage
                val gate = third as CallMailbox

                val delivery = RenbeRoTask(
                    gate,
                    first as String,
                    inbound,
                    message,
                    14,
                )

                // Short-circuits: runOnce is called only if invoking the task directly returns
                // true. Both results are cast to Boolean.
                return delivery.invoke() as Boolean &&
                    gate.clock.runOnce(first, message, delivery) as Boolean
            }
        }
    }
}

/*
 * Renders the body of a direct-message chat screen inside the padding it is given, using screen
 * state captured in the constructor. Its invoke wraps everything in DmFileTransferTimelineHost,
 * which supplies the peer's file cards and a renderer for them. The cards become timeline
 * attachments and are passed with the text messages to ChatThread. Sending is enabled only while
 * the engine is running, the peer is not blocked and chat is granted. A send trims the draft,
 * hands it to directLanTextDelivery and clears the draft, while dmChatScreenHeader builds the
 * header from the remaining state.
 */
package app.renbero.ui.screens

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.PeerInfo
import app.renbero.ui.model.ChatMessage

/**
 * Holds the state for one peer's chat. Of the mutable fields, only draft and
 * filePreparationMessage are written here; the rest are passed through to the header builder
 * unchanged.
 */
internal class DmChatPaddingContent(
    private val peerHex: String,
    private val app: RenbeRoApp,
    private val onOpenTransfers: () -> Unit,
    private val filePreparationMessage: MutableState<String?>,
    private val blocked: Boolean,
    private val chatGranted: Boolean,
    private val messages: List<ChatMessage>,
    private val draft: MutableState<String>,
    private val running: State<Boolean>,
    private val onTrust: () -> Unit,
    private val fingerprint: String?,
    private val verified: Boolean,
    private val filesGranted: Boolean,
    private val aliasDraft: MutableState<String>,
    private val engine: MeshEngine,
    private val muted: Boolean,
    private val context: Context,
    private val safetyEpoch: MutableIntState,
    private val safetyMessage: MutableState<String?>,
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onVerify: () -> Unit,
    private val peer: PeerInfo?,
    private val showingVideoCircle: MutableState<Boolean>,
) {
        /**
         * Because this is an operator, a caller can write instance(padding) to render the chat
         * within the given insets.
         */
        @Composable
        operator fun invoke(padding: PaddingValues) {
            // The file transfer manager is read from the app once per composition and handed to
            // the host, which turns its transfers into file cards for this peer.
            val fileTransferManager = app.fileTransferManager
            // Wrapping the lambda in remember keeps the same instance across recompositions, so
            // the host is not given a new callback each time. Each message replaces the previous
            // value.
            val onFilePreparationMessage =
                remember { { message: String -> filePreparationMessage.value = message } }
            // The content lambda receives the host's fileCards and its renderFileCard function.
            // Each card is mapped to an attachment by key and createdAtMs, and the same cards are
            // rendered through dmChatScreenFileCards.
            DmFileTransferTimelineHost(
                peerHex = peerHex,
                fileTransferManager = fileTransferManager,
                onOpenTransfers = onOpenTransfers,
                onPreparationMessage = onFilePreparationMessage,
                content = { fileCards, renderFileCard ->
            val text = draft.value
            val canSend = running.value && !blocked && chatGranted
            val emptyText = stringResource(R.string.dm_empty)
            val modifier = Modifier
                .fillMaxSize()
                .padding(padding)
            val attachments = fileCards.map { ChatTimelineAttachment(it.key, it.createdAtMs) }
            val onDraftChange = remember { { value: String -> draft.value = value } }
            val onSend = remember(app, peerHex) {
                {
                    // The lambda reads draft.value when it runs rather than the captured text, so
                    // it always sends the latest input. A draft of "  hi " is sent as "hi".
                    val body = draft.value.trim()
                    // Whitespace-only input trims to empty, so nothing is sent and the draft is
                    // left as it was.
                    if (body.isNotEmpty()) {
                        app.directLanTextDelivery.send(peerHex, body)
                        // The draft is cleared as soon as send returns, which empties the input
                        // field.
                        draft.value = ""
                    }
                }
            }

            ChatThread(
                messages = messages,
                draft = text,
                onDraftChange = onDraftChange,
                onSend = onSend,
                sendEnabled = canSend,
                emptyText = emptyText,
                headerContent = dmChatScreenHeader(
                    onTrust = onTrust,
                    fingerprint = fingerprint,
                    verified = verified,
                    chatGranted = chatGranted,
                    filesGranted = filesGranted,
                    aliasDraft = aliasDraft,
                    engine = engine,
                    peerHex = peerHex,
                    muted = muted,
                    context = context,
                    blocked = blocked,
                    safetyEpoch = safetyEpoch,
                    safetyMessage = safetyMessage,
                    filePicker = filePicker,
                    onVerify = onVerify,
                    peer = peer,
                    filePreparationMessage = filePreparationMessage,
                    showingVideoCircle = showingVideoCircle,
                ),
                modifier = modifier,
                attachments = attachments,
                attachmentItem = dmChatScreenFileCards(
                    fileCards = fileCards,
                    renderFileCard = renderFileCard,
                ),
            )
        },
    )
}

}

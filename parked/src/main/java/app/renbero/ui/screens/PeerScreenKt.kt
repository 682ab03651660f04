/*
 * Renders the conversation screen for a single peer, plus helpers for attachment thumbnails,
 * retention labels, key parsing, poll cards, poll creation and last-known-location lookup.
 * PeerScreen collects state flows from the app object, such as mesh peers, history index,
 * transfers, message states, labels, key index, trust grants and a ticker, and derives per-peer
 * views from them: filtered transfers, resolved message states by id, forward targets, search
 * results and permission flags. It creates many MutableState holders and passes them to the top
 * bar, conversation body and dialog helpers, which read and write them. Each dialog is composed
 * only while its flag is true or its id state is non-null. Attachments flow from the options sheet
 * into pending picker or presentation state, which an effect turns into a launched picker. Picked
 * media then waits in a confirmation dialog before it is sent to the file route target.
 */
package app.renbero.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.identity.PersonAction
import app.renbero.shared.trust.TrustCapability
import chat.ConversationSearchResult
import chat.NicknameDialog
import chat.PeerDiagnosticsDialog
import chat.PendingMedia
import chat.VideoNoteDialog
import chat.VoiceNoteDialog
import components.rememberVoiceRecorder
import app.chat.action.LocalConversationSearchItem
import app.chat.action.ResolvedConversationPoll
import app.chat.action.SelectedMessageActionContext
import conversation.searchConversation
import conversation.selectionActions
import conversation.shortKeyId
import diagnostics.PeerDiagnostics
import messaging.queuedMessages
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * Shows a 48 dp preview for a content uri: a cropped decoded bitmap when one loads, otherwise one
 * of two glyph strings chosen by the MIME type. This composable owns each bitmap it shows and
 * recycles it when the bitmap is replaced or the composable leaves.
 */
@Composable
fun AttachmentThumbnail(uri: Uri) {
    val context = LocalContext.current
    // A missing MIME type becomes an empty string, so the audio check below falls through to the
    // generic document glyph.
    val mimeType = remember(uri) { context.contentResolver.getType(uri) ?: "" }
    // Starts as null and reloads whenever the uri changes, so the fallback glyph shows until
    // decoding finishes or when it yields nothing.
    val thumbnailState = produceState<Bitmap?>(null, uri) {
        // The MIME type passed in is the value remembered for this uri, so the loader and the
        // fallback branch agree on the type.
        value = loadAttachmentThumbnail(mimeType, context, uri)
    }
    // Keyed on the bitmap itself, so each new thumbnail recycles the previous one and leaving the
    // composition recycles the last one.
    DisposableEffect(thumbnailState.value) {
        // Capture this exact bitmap so disposal recycles the one that was shown, not whatever the
        // state holds after the key changes.
        val shown = thumbnailState.value
        // Recycling happens only in onDispose, after Compose has moved to the next key or left the
        // composition, so a bitmap still being drawn is not freed early.
        onDispose { shown?.recycle() }
    }
    // State.value is an interface property and is not smart-cast after the null check, so
    // requireNotNull is used for the second read below.
    if (thumbnailState.value != null) {
        Image(
            bitmap = requireNotNull(thumbnailState.value).asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            contentScale = ContentScale.Crop,
        )
    } else {
        // The prefix test is case-sensitive, so a type reported as "AUDIO/mpeg" gets the document
        // glyph rather than the audio one.
        Text(
            if (mimeType.startsWith("audio/", ignoreCase = false)) "\uD83C\uDFB5" else "\uD83D\uDCC4",
            modifier = Modifier.size(48.dp),
        )
    }
}

/**
 * Only three exact durations have labels: 86400 is one day, 604800 is seven days and 7776000 is
 * ninety days. Any other value, including zero, shows as forever.
 */
fun formatRetention(context: Context, seconds: Long): String = when (seconds) {
    // Each label is read through the given context, so it follows that context's locale and
    // resources.
    86400L -> context.getString(R.string.chat_ttl_one_day)
    604800L -> context.getString(R.string.chat_ttl_seven_days)
    7776000L -> context.getString(R.string.chat_ttl_ninety_days)
    else -> context.getString(R.string.chat_ttl_forever)
}

/**
 * Returns a short key id, or null when the input is null, is not hex or has the wrong length. For
 * example, 16 hex characters decode to 8 bytes and are returned as they are, 32 characters give 16
 * bytes that go through shortKeyId, and 24 characters give 12 bytes and null. PeerScreen uses a
 * non-null result as the test for whether a message has a usable key.
 */
fun parseKeyBytes(hexKey: String?): ByteArray? {
    // A null input returns before any decoding is attempted.
    val key = hexKey ?: return null
    // Any hex decode failure is folded into null instead of propagating, so a malformed key reads
    // the same as an absent one.
    val raw = runCatching { key.hexToBytes() }.getOrNull() ?: return null
    // Only two lengths are accepted: 8 bytes are used as given, 16 bytes are reduced through
    // shortKeyId, and every other length yields null.
    return when (raw.size) {
        8 -> raw
        16 -> shortKeyId(raw)
        else -> null
    }
}

/**
 * Lists seven attachment options in a modal bottom sheet, each row pairing an icon string, a label
 * resource and its callback. Tapping a row only runs the callback and does not close the sheet, so
 * callers close it through their own state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachmentOptionsSheet(
    onDismiss: () -> Unit,
    onGallery: () -> Unit,
    onCamera: () -> Unit,
    onDocument: () -> Unit,
    onAudio: () -> Unit,
    onLocation: () -> Unit,
    onContact: () -> Unit,
    onPoll: () -> Unit,
) {
    // List order is the order the rows appear in, top to bottom.
    val options = listOf(
        Triple("\uD83D\uDDBC\uFE0F", R.string.attach_gallery, onGallery),
        Triple("\uD83D\uDCF7", R.string.attach_camera, onCamera),
        Triple("\uD83D\uDCC4", R.string.attach_document, onDocument),
        Triple("\uD83C\uDFB5", R.string.attach_audio, onAudio),
        Triple("\uD83D\uDCCD", R.string.attach_location, onLocation),
        Triple("\uD83D\uDC64", R.string.attach_contact, onContact),
        Triple("\uD83D\uDCCA", R.string.attach_poll, onPoll),
    )
    // onDismiss runs only when the sheet itself asks to be dismissed, not after a row is tapped.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Each Triple destructures into the icon text, the string resource id for the headline and
        // the click action.
        options.forEach { (icon, label, action) ->
            ListItem(
                headlineContent = { Text(stringResource(label)) },
                leadingContent = { Text(icon) },
                modifier = Modifier.clickable(onClick = action),
            )
        }
    }
}

/**
 * Sums the poll's vote counts, looks up the viewer's own vote and hands both to PollCardContent
 * inside a rounded surface-variant card.
 */
@Composable
fun PollCard(
    poll: ResolvedConversationPoll,
    voterHex: String,
    closed: Boolean,
    onVote: (Int) -> Unit,
    onClose: () -> Unit,
) {
    // The total is recomputed on every composition. For example, counts [3, 0, 2] give 5, and a
    // poll with no votes gives 0, which is passed on unchanged.
    var totalVotes = 0
    for (count in poll.counts) {
        totalVotes += count
    }
    // Votes are keyed by lowercase hex, so the voter id is normalized with Locale.ROOT to match
    // regardless of the device locale.
    val myVote = poll.votesByVoter[voterHex.lowercase(Locale.ROOT)]
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 2.dp,
    ) {
        // onClose is passed before onVote here, matching PollCardContent's parameter order rather
        // than PollCard's.
        PollCardContent(poll, totalVotes, closed, onClose, onVote, myVote)
    }
}

/**
 * Holds the draft question, options and duration in local state that PollEditor edits, and gives
 * PollConfirmButton both the states and the canCreate flag. The state is remembered without keys,
 * so it lasts as long as this dialog stays in the composition.
 */
@Composable
fun CreatePollDialog(onDismiss: () -> Unit, onCreate: (PollDraft) -> Unit) {
    val question = remember { mutableStateOf("") }
    // Starting with two blank options meets the minimum count, but creation stays disabled until
    // both are filled.
    val options = remember { mutableStateOf(listOf("", "")) }
    // The duration starts at 0 and is changed only through PollEditor.
    val durationSeconds = remember { mutableStateOf(0L) }
    // A poll needs a question and 2..6 distinct, non-blank options.
    val canCreate = !question.value.isBlank() &&
        options.value.size in 2..6 &&
        options.value.none { it.isBlank() } &&
        options.value.map { it.trim() }.distinct().size == options.value.size
    // canCreate is recomputed on every composition from the current states. The uniqueness check
    // compares trimmed texts case-sensitively, so ["Yes", "yes "] passes with two distinct
    // entries, while ["Yes", "Yes "] trims to one and is rejected.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { PollConfirmButton(onCreate, canCreate, question, options, durationSeconds) },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.poll_create_title)) },
        text = { PollEditor(question, options, durationSeconds) },
    )
}

/**
 * Composes the top bar, the conversation body and every dialog for the peer named by peerHex.
 * onBack, onVerify, onTrust and onOpenTransfers are navigation callbacks. State remembered with
 * peerHex as a key resets when the peer changes, while unkeyed state carries over.
 */
@Composable
fun PeerScreen(
    peerHex: String,
    onBack: () -> Unit,
    onVerify: () -> Unit,
    onTrust: () -> Unit,
    onOpenTransfers: () -> Unit,
) {
    val context = LocalContext.current
    // The application object is cast to RenbeRoApp; any other application class would throw
    // ClassCastException here.
    val app = context.applicationContext as RenbeRoApp
    val displayPreferences = app.displaySettings().updates().collectAsState()
    // Seeded once from the current display settings and remembered without keys, so later updates
    // from the flow above do not overwrite this copy.
    val draftPreferences = remember { mutableStateOf(app.displaySettings().current()) }
    val mesh = app.mesh()
    // The peers flow drives peer lookup, forward targets and the direct-connection check.
    val peers = mesh.peers.collectAsState()
    val contactsVersion = app.contacts().version().collectAsState()
    // Peer ids are compared as hex without regard to case; peer stays null while the peer is not
    // in the current mesh list.
    val peer = peers.value.firstOrNull { it.id.toHex().equals(peerHex, ignoreCase = true) }
    // A change to the history index recomposes the screen and produces a fresh conversation list
    // below.
    val historyIndex = app.history().index.collectAsState()
    val transferIds = app.transferIdsFor(peerHex)
    // messages is rebuilt on every composition, and several remembers and effects below are keyed
    // on it.
    val messages = app.conversation(peerHex, historyIndex.value)
    val outgoing = app.transfers().outgoing().collectAsState()
    val incoming = app.transfers().incoming().collectAsState()
    // Only transfers whose id appears in this conversation's transfer ids are kept, matched
    // without regard to case.
    val outgoingTransfers = remember(transferIds, outgoing.value) {
        // Each transfer is tested against every id in the list, so the work grows with transfers
        // times ids.
        outgoing.value.filter { transfer -> transferIds.any { it.equals(transfer.transferId(), ignoreCase = true) } }
    }
    val incomingTransfers = remember(transferIds, incoming.value) {
        incoming.value.filter { transfer -> transferIds.any { it.equals(transfer.transferId(), ignoreCase = true) } }
    }
    val meshStatus = mesh.status().collectAsState()
    // Rerunning on size changes marks newly arrived messages as seen while the screen is open.
    LaunchedEffect(peerHex, messages.size) { markConversationSeen(app, peerHex, messages) }
    // diagnostics starts as null for each peer and is filled by the effect below. The diagnostics
    // dialog may therefore open before any data has arrived.
    val diagnostics = remember(peerHex) { mutableStateOf<PeerDiagnostics?>(null) }
    val showDiagnostics = remember(peerHex) { mutableStateOf(false) }
    LaunchedEffect(peerHex) { loadPeerDiagnostics(mesh, peerHex, diagnostics) }
    // The version flows here and below are read only as remember keys, so a store change
    // invalidates the values that depend on them.
    val messageStatesVersion = app.messageStates().version().collectAsState()
    val labelsVersion = app.labels().version().collectAsState()
    val keyIndex = app.keyIndex().snapshot().collectAsState()
    val trustGrants = mesh.trustGrants.collectAsState()
    // Read from the nickname store once per peerHex; later store changes show up only when this
    // state is written or the peer changes.
    val nickname = remember(peerHex) { mutableStateOf(app.nicknames().get(peerHex)) }
    // Reset whenever the peer's advertised nickname changes, which drops any local edit in
    // progress.
    val peerNickname = remember(peer?.nickname) { mutableStateOf(peer?.nickname ?: "") }
    // Not keyed by peer, so a status message survives a switch to another peer within the same
    // composition.
    val statusMessage = remember { mutableStateOf<String?>(null) }
    // Set by the recording-started callback and read by the recording-finished callback, tying the
    // two halves of a voice recording together.
    val recordingFile = remember { mutableStateOf<File?>(null) }
    val voiceRecorder = rememberVoiceRecorder(
        { recording -> onVoiceRecordingStarted(recordingFile, app, recording) },
        { recording -> onVoiceRecordingFinished(context, recordingFile, statusMessage, recording) },
    )
    val showVoiceNoteDialog = remember { mutableStateOf(false) }
    val showVideoNoteDialog = remember { mutableStateOf(false) }
    // Bumping this counter is the only way to refresh the block, mute and forward-target values,
    // which are otherwise cached.
    val refreshTick = remember { mutableIntStateOf(0) }
    val actionFeedback = remember { mutableStateOf<String?>(null) }
    // A non-null list opens the forward confirmation dialog at the end of this screen.
    val forwardMessageIds = remember(peerHex) { mutableStateOf<List<String>?>(null) }
    // Selection is cleared when the peer changes because this state is keyed by peerHex.
    val selectedIds = remember(peerHex) { mutableStateOf<Set<String>>(emptySet()) }
    val showSelectionMenu = remember { mutableStateOf(false) }
    val showRecallDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showForwardDialog = remember { mutableStateOf(false) }
    val showPeerMenu = remember { mutableStateOf(false) }
    val showOverflowMenu = remember { mutableStateOf(false) }
    // The search, info, starred, note and peer-action states are all keyed by peerHex and reset
    // per peer.
    val showSearch = remember(peerHex) { mutableStateOf(false) }
    val searchQuery = remember(peerHex) { mutableStateOf("") }
    val jumpTarget = remember(peerHex) { mutableStateOf<String?>(null) }
    val highlightedId = remember(peerHex) { mutableStateOf<String?>(null) }
    val messageInfoId = remember(peerHex) { mutableStateOf<String?>(null) }
    val showStarred = remember(peerHex) { mutableStateOf(false) }
    val showNoteDialog = remember(peerHex) { mutableStateOf(false) }
    val showPeerActions = remember(peerHex) { mutableStateOf(false) }
    val noteDraft = remember(peerHex) { mutableStateOf("") }
    // The states from here through cameraUri are unkeyed, so an open dialog or a pending media
    // list carries over if peerHex changes.
    val showNicknameDialog = remember { mutableStateOf(false) }
    val showPollDialog = remember { mutableStateOf(false) }
    val showAttachmentSheet = remember { mutableStateOf(false) }
    // These two states hand a request from the attachment sheet to the LaunchedEffect further
    // down, which consumes them.
    val pendingPickers = remember(peerHex) { mutableStateOf<List<AttachmentPicker>?>(null) }
    val pendingPresentation = remember(peerHex) { mutableStateOf<PendingDmAttachmentPresentation?>(null) }
    val showPendingMedia = remember { mutableStateOf(false) }
    val pendingMedia = remember { mutableStateOf<List<PendingMedia>>(emptyList()) }
    val mediaCaption = remember { mutableStateOf("") }
    val compressMedia = remember { mutableStateOf(false) }
    val sendOriginals = remember { mutableStateOf(false) }
    val showLocationDialog = remember { mutableStateOf(false) }
    val locationLabel = remember { mutableStateOf("") }
    val latitudeText = remember { mutableStateOf("") }
    val longitudeText = remember { mutableStateOf("") }
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    val replyToId = remember(peerHex) { mutableStateOf<String?>(null) }
    val editingId = remember(peerHex) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The visual media picker and the document picker both feed onMediaPicked, so their results
    // land in the same pending list and confirmation dialog.
    val mediaPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        onMediaPicked(context, statusMessage, pendingMedia, mediaCaption, compressMedia, sendOriginals, showPendingMedia, uris)
    }
    // TakePicture reports only whether the image was saved; the target uri is read from cameraUri
    // by onCameraCaptured.
    val cameraCapture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        onCameraCaptured(context, cameraUri, statusMessage, pendingMedia, mediaCaption, compressMedia, sendOriginals, showPendingMedia, saved)
    }
    val documentPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        onMediaPicked(context, statusMessage, pendingMedia, mediaCaption, compressMedia, sendOriginals, showPendingMedia, uris)
    }
    // The grant map is ignored here, because fillLastKnownLocation checks the permissions again
    // itself.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        fillLastKnownLocation(context, latitudeText, longitudeText, statusMessage)
    }
    // With no matching peer, the label falls back to the first eight hex characters, for example
    // "a1b2c3d4" for "a1b2c3d4e5f6...".
    val peerLabel = peer?.displayName() ?: peerHex.take(8)
    // Remembered without keys, so the id read on first composition is kept for the life of this
    // screen.
    val selfHex = remember { app.identity().ephemeralPeerId().toHex() }
    // States are indexed by message id so that dialogs and the search can look them up directly.
    val messageStates = remember(peerHex, messages, messageStatesVersion.value) {
        app.messageStates().resolve(peerHex, selfHex, messages).associateBy { it.message().id() }
    }
    val queuedMessages = remember(peerHex, messageStatesVersion.value) {
        app.messageStates().queuedMessages(peerHex, selfHex)
    }
    // Selection keeps conversation order, and selected ids that no longer match a message are
    // ignored.
    val selectedMessages = messages.filter { selectedIds.value.contains(it.id()) }
    // A message counts as recallable when it has no state or a non-deleted one and its key parses
    // to a short key id.
    val recallable = selectedMessages.filter { message ->
        val state = messageStates[message.id()]
        (state == null || !state.isDeleted()) && parseKeyBytes(message.key) != null
    }
    // Forward targets leave out the current peer, blocked peers and peers without chat permission;
    // refreshTick forces this to be recomputed after block changes.
    val forwardTargets = remember(peers.value, peerHex, trustGrants.value, refreshTick.intValue) {
        // The screen recomposes on trust-grant changes, but block state is read only when this
        // remember re-runs.
        peers.value.filter { candidate ->
            val candidateHex = candidate.id.toHex()
            !candidateHex.equals(peerHex, ignoreCase = true) &&
                !mesh.isBlocked(candidateHex) &&
                mesh.allows(candidateHex, TrustCapability.CHAT)
        }
    }
    // Builds one context per selected message, flagging whether it is deleted, whether it is
    // outgoing and whether it has a usable key.
    val selectionContexts = selectedMessages.map { message ->
        val state = messageStates[message.id()]
        SelectedMessageActionContext(
            state != null && state.isDeleted(),
            message.isOutgoing(),
            parseKeyBytes(message.key) != null,
        )
    }
    // Forwarding can be offered only when at least one forward target exists.
    val availableActions = selectionActions(selectionContexts, forwardTargets.isNotEmpty()).toSet()
    // Both targets are null when no id is set or when the message is no longer in the list.
    val replyTarget = messages.firstOrNull { it.id() == replyToId.value }
    val editTarget = messages.firstOrNull { it.id() == editingId.value }
    // Labels are filtered to this peer with a case-insensitive hex comparison.
    val peerLabels = remember(peerHex, labelsVersion.value) {
        app.labels().all().filter { it.peerHex().equals(peerHex, ignoreCase = true) }
    }
    // Key maps are indexed by lowercase peer hex; a peer with no entries gets an empty set rather
    // than null.
    val starredKeys = keyIndex.value.keysByPeer[peerHex.lowercase(Locale.ROOT)] ?: emptySet()
    val pinnedKeys = keyIndex.value.pinnedKeysByPeer[peerHex.lowercase(Locale.ROOT)] ?: emptySet()
    // Recomputed only when the peer or the message-state version changes.
    val lastReadAt = remember(peerHex, messageStatesVersion.value) {
        app.messageStates().lastReadAt(peerHex, selfHex)
    }
    // A peerHex that is not valid hex makes the lookup throw, and that is reported as not
    // connected.
    val directlyConnected = remember(peers.value, peerHex) {
        // Recomputed whenever the peer list changes, since that list is the remember key.
        runCatching { mesh.isDirectlyConnected(peerHex.hexToBytes()) }.getOrDefault(false)
    }
    // Recomputed when the query, the resolved states or either filtered transfer list changes.
    val searchResults = remember(searchQuery.value, messageStates, outgoingTransfers, incomingTransfers) {
        // Maps each namespaced key back to a displayable result, with prefixes keeping message ids
        // and transfer ids from colliding.
        val entries = buildMap {
            for (state in messageStates.values) {
                val messageId = state.message().id()
                put(
                    "message:$messageId",
                    ConversationSearchResult("message:$messageId", state.text, state.message().fileName ?: "", messageId),
                )
            }
            for (transfer in outgoingTransfers) {
                put(
                    "outgoing:${transfer.id}",
                    ConversationSearchResult("outgoing:${transfer.id}", transfer.fileName, transfer.caption, transferKey = "outgoing:${transfer.id}"),
                )
            }
            for (transfer in incomingTransfers) {
                put(
                    "incoming:${transfer.id}",
                    ConversationSearchResult("incoming:${transfer.id}", transfer.fileName, transfer.caption, transferKey = "incoming:${transfer.id}"),
                )
            }
        }
        // Message items pass their text in the third position, while transfer items pass the
        // caption third and the file name fourth, each under the same prefixed key as its entry.
        val items = buildList {
            for (state in messageStates.values) {
                add(LocalConversationSearchItem("message:${state.message().id()}", state.message().timestamp, state.text, isDeleted = state.isDeleted()))
            }
            for (transfer in outgoingTransfers) {
                add(LocalConversationSearchItem("outgoing:${transfer.id}", transfer.createdAt(), transfer.caption, transfer.fileName))
            }
            for (transfer in incomingTransfers) {
                add(LocalConversationSearchItem("incoming:${transfer.id}", transfer.createdAt(), transfer.caption, transfer.fileName))
            }
        }
        // The search ranks the lightweight items, and entries turns each hit back into its result;
        // hits with no entry are dropped.
        searchConversation(items, searchQuery.value).mapNotNull { entries[it.key] }
    }
    // Because of the cache, a block or mute made elsewhere is seen only after refreshTick is
    // bumped or the peer changes.
    val blocked = remember(refreshTick.intValue, peerHex) { mesh.isBlocked(peerHex) }
    val muted = remember(refreshTick.intValue, peerHex) { mesh.isMuted(peerHex) }
    // The contacts version key makes adding or removing a contact recompute this flag.
    val hasContact = remember(contactsVersion.value, peerHex) { app.contacts().find(peerHex) != null }
    // A saved contact can always chat; otherwise chat depends on a trust grant.
    val canChat = if (hasContact) {
        true
    } else {
        // This remember is called only on the non-contact branch, so its slot comes and goes as
        // hasContact changes.
        remember(trustGrants.value, peerHex) { mesh.allows(peerHex, TrustCapability.CHAT) }
    }
    // File sending is allowed by a contact-level allowance or a FILES trust grant, and contact
    // status alone does not grant it.
    val canSendFiles = remember(trustGrants.value, peerHex, contactsVersion.value) {
        app.contacts().allowsFiles(peerHex) || mesh.allows(peerHex, TrustCapability.FILES)
    }
    val policy = app.peerPolicy(peerHex)
    val messageRoute = app.routeFor(peerHex, PersonAction.MESSAGE)
    val fileRoute = app.routeFor(peerHex, PersonAction.FILE)
    // When no file route exists, files go straight to peerHex.
    val fileTarget = fileRoute?.target() ?: peerHex
    // Read only to subscribe, so the screen recomposes on each tick and the call routes below are
    // recomputed.
    app.ticker().collectAsState().value
    // The boolean picks audio (false) or video (true); either route can be null.
    val audioCall = app.callRoute(peerHex, false)
    val videoCall = app.callRoute(peerHex, true)
    if (audioCall != null) {
        app.routeFor(peerHex, PersonAction.AUDIO)
    }
    val onRequestTrust = { requestPeerTrust(mesh, peerHex, context, onTrust, statusMessage) }
    // Voice notes, video notes and the attachment sheet share the openIfFilesAllowed gate, which
    // checks block state and file permission before setting the given flag.
    val openAttachmentSheet = {
        openIfFilesAllowed(blocked, context, canSendFiles, onTrust, statusMessage, showAttachmentSheet)
    }
    // Gallery, document and audio choices go through this gate and are recorded in pendingPickers
    // for the effect below.
    val requestPicker: (AttachmentPicker) -> Unit = { picker ->
        requestAttachmentPicker(blocked, context, canSendFiles, onTrust, showAttachmentSheet, statusMessage, pendingPickers, picker)
    }
    // Pickers are launched from this effect after the sheet state changes rather than from inside
    // the sheet's click handler.
    LaunchedEffect(showAttachmentSheet.value, pendingPickers.value, pendingPresentation.value) {
        // The effect re-runs each time the sheet flag or either pending value changes, and
        // receives every launcher and target state it may need.
        launchPendingAttachment(
            showAttachmentSheet, pendingPickers, mediaPicker, context, statusMessage, pendingPresentation,
            cameraCapture, cameraUri, showLocationDialog, documentPicker, showPollDialog,
        )
    }
    val openVideoNote = {
        openIfFilesAllowed(blocked, context, canSendFiles, onTrust, statusMessage, showVideoNoteDialog)
    }
    val openVoiceNote = {
        openIfFilesAllowed(blocked, context, canSendFiles, onTrust, statusMessage, showVoiceNoteDialog)
    }
    // Re-runs when the peer or the conversation list changes.
    LaunchedEffect(peerHex, messages) { syncConversationState(app, peerHex, messages, mesh) }
    LaunchedEffect(messages) { acknowledgeIncomingMessages(app, peerHex, messages) }
    // Both the top bar and the body receive the same shared state holders, so actions in one are
    // reflected in the other and in the dialogs below.
    Scaffold(
        topBar = {
            PeerTopBar(
                selectedMessages, peerLabel, policy, showDiagnostics, selectedIds, onBack, audioCall,
                availableActions, context, showOverflowMenu, voiceRecorder, videoCall, recordingFile,
                showRecallDialog, showSelectionMenu, messageStates, editingId, replyToId, nickname, app,
                peerHex, recallable, forwardMessageIds, showPeerMenu, showForwardDialog, showDeleteDialog,
                showSearch, messages, outgoingTransfers, incomingTransfers, showStarred, noteDraft,
                pinnedKeys, showNoteDialog, showPeerActions, blocked, canChat, directlyConnected,
                starredKeys, showNicknameDialog, lastReadAt, meshStatus, showPollDialog, actionFeedback,
            )
        },
    ) { padding ->
        PeerConversation(
            padding, peerHex, transferIds, app, onOpenTransfers, mesh, statusMessage, draftPreferences,
            peers, blocked, hasContact, canChat, messageRoute, queuedMessages, replyTarget, editTarget,
            messages, messageStates, nickname, replyToId, lastReadAt, editingId, openAttachmentSheet,
            openVideoNote, selectedIds, meshStatus, jumpTarget, highlightedId, displayPreferences,
            canSendFiles, onRequestTrust, selfHex, forwardTargets, starredKeys, context,
            forwardMessageIds, messageInfoId, showRecallDialog, showForwardDialog, showDeleteDialog,
        )
    }
    // Picking a result can set jumpTarget and highlightedId and close the dialog through
    // showSearch.
    if (showSearch.value) {
        AlertDialog(
            onDismissRequest = { showSearch.value = false },
            confirmButton = {
                TextButton(onClick = { showSearch.value = false }) { Text(stringResource(android.R.string.ok)) }
            },
            title = { Text(stringResource(R.string.search_title)) },
            text = { ConversationSearchPanel(searchQuery, searchResults, jumpTarget, highlightedId, showSearch, peerLabel) },
        )
    }
    val infoMessageId = messageInfoId.value
    // If the message or its state is gone, no dialog is shown and messageInfoId stays set.
    if (infoMessageId != null) {
        val infoMessage = messages.firstOrNull { it.id() == infoMessageId }
        val infoState = messageStates[infoMessageId]
        if (infoMessage != null && infoState != null) {
            AlertDialog(
                onDismissRequest = { messageInfoId.value = null },
                confirmButton = {
                    TextButton(onClick = { messageInfoId.value = null }) { Text(stringResource(android.R.string.ok)) }
                },
                title = { Text(stringResource(R.string.message_info_title)) },
                text = { MessageInfoDetails(infoMessage, peerLabel, infoState) },
            )
        }
    }
    if (showStarred.value) {
        // Keys are compared in lowercase to match the key index, and a message with no key never
        // matches.
        val starredMessages = messages.filter { message ->
            starredKeys.contains(message.key?.lowercase(Locale.ROOT))
        }
        AlertDialog(
            onDismissRequest = { showStarred.value = false },
            confirmButton = {
                TextButton(onClick = { showStarred.value = false }) { Text(stringResource(android.R.string.ok)) }
            },
            title = { Text(stringResource(R.string.starred_title)) },
            text = { StarredMessageList(starredMessages, messageStates, jumpTarget, showStarred) },
        )
    }
    if (showNoteDialog.value) {
        AlertDialog(
            onDismissRequest = { showNoteDialog.value = false },
            confirmButton = { SaveNoteButton(app, peerHex, noteDraft, showNoteDialog) },
            dismissButton = {
                TextButton(onClick = { showNoteDialog.value = false }) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.note_title)) },
            text = { OutlinedTextField(value = noteDraft.value, onValueChange = { noteDraft.value = it }) },
        )
    }
    // Only a cancel button is offered; each action inside the panel reports through
    // actionFeedback.
    if (showPeerActions.value) {
        AlertDialog(
            onDismissRequest = { showPeerActions.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showPeerActions.value = false }) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.peer_actions_title)) },
            text = { PeerActionsPanel(app, peerHex, context, showPeerActions, actionFeedback) },
        )
    }
    // Camera, location, contact and poll go through present helpers that set pendingPresentation,
    // while the other options go through requestPicker.
    if (showAttachmentSheet.value) {
        AttachmentOptionsSheet(
            onDismiss = { showAttachmentSheet.value = false },
            onGallery = { requestPicker(AttachmentPicker.Gallery) },
            onCamera = { presentCameraAttachment(context, showAttachmentSheet, statusMessage, pendingPresentation) },
            onDocument = { requestPicker(AttachmentPicker.Document) },
            onAudio = { requestPicker(AttachmentPicker.Audio) },
            onLocation = { presentLocationAttachment(showAttachmentSheet, pendingPresentation) },
            onContact = { presentContactAttachment(context, showAttachmentSheet, statusMessage, pendingPresentation) },
            onPoll = { presentPollAttachment(showAttachmentSheet, pendingPresentation) },
        )
    }
    if (showPendingMedia.value && pendingMedia.value.isNotEmpty()) {
        // Only photos and videos can be grouped as one media message.
        val allVisualMedia = pendingMedia.value.all { item ->
            val type = context.contentResolver.getType(item.uri())
            // A file whose MIME type cannot be resolved counts as non-visual, which turns off
            // grouping for the whole batch.
            type != null && (type.startsWith("image/") || type.startsWith("video/"))
        }
        // Dismissing discards every pending item, not just the dialog.
        AlertDialog(
            onDismissRequest = {
                pendingMedia.value = emptyList()
                showPendingMedia.value = false
            },
            confirmButton = {
                SendPendingMediaButton(
                    pendingMedia, mediaCaption, compressMedia, sendOriginals, showPendingMedia, statusMessage,
                    scope, context, app, fileTarget, allVisualMedia,
                )
            },
            dismissButton = { PendingMediaCancelButton(pendingMedia, showPendingMedia) },
            title = { Text(stringResource(R.string.attach_confirm_title)) },
            text = { PendingMediaOptions(allVisualMedia, pendingMedia, mediaCaption, compressMedia, sendOriginals) },
        )
    }
    if (showLocationDialog.value) {
        // Both comma and dot decimal separators are accepted, so "52,5" is read as 52.5.
        val latitude = latitudeText.value.trim().replace(',', '.').toDoubleOrNull()
        // The values are parsed again on each composition, so the share button follows the fields
        // as they are typed.
        val longitude = longitudeText.value.trim().replace(',', '.').toDoubleOrNull()
        // Coordinates must be numbers inside ±90 latitude and ±180 longitude, limits included,
        // before sharing is enabled.
        val validCoordinates = latitude != null && latitude >= -90.0 && latitude <= 90.0 &&
            longitude != null && longitude >= -180.0 && longitude <= 180.0
        // ShareLocationButton receives the parsed values, which may be null, together with the
        // validity flag.
        AlertDialog(
            onDismissRequest = { showLocationDialog.value = false },
            confirmButton = {
                ShareLocationButton(
                    latitude, longitude, app, peerHex, context, validCoordinates, locationLabel,
                    showLocationDialog, latitudeText, longitudeText, statusMessage,
                )
            },
            dismissButton = {
                TextButton(onClick = { showLocationDialog.value = false }) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.location_title)) },
            text = { LocationFields(context, locationPermission, latitudeText, longitudeText, statusMessage, locationLabel) },
        )
    }
    // Voice and video notes are sent to fileTarget, not to peerHex directly.
    if (showVoiceNoteDialog.value) {
        VoiceNoteDialog(
            { showVoiceNoteDialog.value = false },
            { recording -> sendVoiceNote(context, scope, showVoiceNoteDialog, statusMessage, app, fileTarget, recording) },
        )
    }
    if (showVideoNoteDialog.value) {
        VideoNoteDialog(
            { showVideoNoteDialog.value = false },
            { recording -> sendVideoNote(context, scope, showVideoNoteDialog, statusMessage, app, fileTarget, recording) },
        )
    }
    // The diagnostics value may still be null when this dialog opens.
    if (showDiagnostics.value) {
        PeerDiagnosticsDialog(diagnostics.value, { showDiagnostics.value = false })
    }
    if (showRecallDialog.value) {
        AlertDialog(
            onDismissRequest = { showRecallDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showRecallDialog.value = false }) { Text(stringResource(android.R.string.ok)) }
            },
            title = { Text(stringResource(R.string.recall_title)) },
            text = { RecallSelectionPanel(recallable, app, peerHex, selectedIds, selfHex, showRecallDialog) },
        )
    }
    // recallable.size == selectedMessages.size ensures no selected message is missing a key or
    // already deleted.
    if (showDeleteDialog.value) {
        // Deleting for everyone is only offered when every selected message is our own.
        val allOwnMessages = recallable.isNotEmpty() &&
            recallable.size == selectedMessages.size &&
            recallable.all { it.isOutgoing() }
        // The dialog has no dismiss button; it closes through onDismissRequest or the confirm
        // button.
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = { DeleteSelectionButton(app, peerHex, selectedIds, allOwnMessages, recallable, showDeleteDialog) },
            title = { Text(stringResource(R.string.delete_title)) },
            text = { Text(stringResource(R.string.delete_text)) },
        )
    }
    // Only recallable messages are offered for forwarding, even if the selection includes others.
    if (showForwardDialog.value) {
        AlertDialog(
            onDismissRequest = { showForwardDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showForwardDialog.value = false }) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { ForwardSelectionTitle(recallable) },
            text = {
                ForwardTargetList(forwardTargets, recallable, messageStates, app, selectedIds, context, showForwardDialog, actionFeedback)
            },
        )
    }
    // Saving receives blocked and canChat, so the save helper can react to both.
    if (showNicknameDialog.value) {
        NicknameDialog(
            nickname.value,
            peerLabels,
            { value -> saveNickname(blocked, canChat, app, peerHex, context, nickname, actionFeedback, showNicknameDialog, value) },
            { label -> removeLabel(app, label) },
            { showNicknameDialog.value = false },
        )
    }
    if (showPollDialog.value) {
        CreatePollDialog(
            { showPollDialog.value = false },
            { draft -> createPoll(app, peerHex, context, showPollDialog, actionFeedback, draft) },
        )
    }
    val forwardIds = forwardMessageIds.value
    // The list is read once into a local so the dialog's lambdas see a non-null value.
    if (forwardIds != null) {
        AlertDialog(
            onDismissRequest = { forwardMessageIds.value = null },
            confirmButton = { ForwardConfirmButton(forwardMessageIds, context, peerLabel, forwardIds, actionFeedback) },
            dismissButton = {
                TextButton(onClick = { forwardMessageIds.value = null }) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { ForwardListTitle(forwardIds, messages) },
            text = { Text(stringResource(R.string.forward_text)) },
        )
    }
}

/**
 * Fills the coordinate fields from the newest last known fix across the enabled providers, or sets
 * a status message when no fix exists. It only reads cached fixes and does not request a new
 * location.
 */
fun fillLastKnownLocation(
    context: Context,
    latitudeText: MutableState<String>,
    longitudeText: MutableState<String>,
    statusMessage: MutableState<String?>,
) {
    // A result of 0 means the permission is granted; either fine or coarse access is enough to
    // read a last known position.
    val fineGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
    val coarseGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0
    if (fineGranted || coarseGranted) {
        // "location" is the location service name, and the result is cast to LocationManager.
        val manager = context.getSystemService("location") as LocationManager
        // Only enabled providers are asked; a provider that throws is skipped instead of ending
        // the lookup.
        val providers = manager.getProviders(true)
        val locations = ArrayList<Location>()
        for (provider in providers) {
            // A provider that throws, for example a SecurityException, is counted the same as one
            // with no fix.
            val location = runCatching { manager.getLastKnownLocation(provider) }.getOrNull()
            if (location != null) {
                locations.add(location)
            }
        }
        // The newest fix by timestamp wins across all providers, whichever provider reported it.
        val newest = locations.maxByOrNull { it.time }
        // For example, a latitude of 52.5 is written as "52.500000".
        if (newest != null) {
            // Locale.US keeps the decimal point regardless of the device locale, and six decimals
            // give roughly 0.1 m of precision.
            latitudeText.value = String.format(Locale.US, "%.6f", newest.latitude)
            longitudeText.value = String.format(Locale.US, "%.6f", newest.longitude)
            return
        }
        // This status is set only when a permission is granted but no provider has any fix.
        statusMessage.value = context.getString(R.string.attach_location_unavailable)
        // When neither permission is granted nothing is changed and no status message is shown.
        return
    }
}

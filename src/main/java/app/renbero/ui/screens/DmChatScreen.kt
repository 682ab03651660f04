/*
 * Shows a direct chat with one peer, named by its hex id, and lets the user send text, pick a
 * file, record a video, rename the peer, and block or mute it. Peers, conversations, the engine's
 * running flag and trust requests are app-wide flows collected here, so the screen recomposes
 * whenever any of them emits. Block and mute flags are read straight from the engine and re-read
 * only when a local counter is bumped. A single pickStatus state is shared by the file picker, the
 * video recorder dialog and the two preparation helpers, so progress text from any of them shows
 * in the input panel.
 */
package app.renbero.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.ui.components.PeerStatus
import app.renbero.ui.components.status
import app.renbero.protocol.hexToBytes
import app.renbero.shared.trust.TrustCapability
import app.renbero.ui.components.ExpandableMessage
import app.renbero.ui.components.PresenceDot
import app.renbero.ui.components.TopBar
import app.renbero.ui.theme.ErrorRed
import app.renbero.ui.theme.GoodGreen
import app.renbero.ui.theme.Ink
import app.renbero.ui.theme.Muted
import app.renbero.ui.theme.Panel
import app.renbero.ui.theme.PanelAlt
import app.renbero.ui.theme.Text
import kotlinx.coroutines.launch

/**
 * The peer id is compared without regard to case against both the peer list and the conversation
 * keys, so upper and lower case hex both resolve to the same chat.
 */
@Composable
fun DmChatScreen(
    peerHex: String,
    onBack: () -> Unit,
    onVerify: () -> Unit,
    onTrust: () -> Unit,
    onOpenTransfers: () -> Unit
) {
    val context = LocalContext.current
    // The application context must be a RenbeRoApp, or this cast throws a ClassCastException.
    val app = context.applicationContext as RenbeRoApp
    val meshEngine = app.meshEngine
    val peers = meshEngine.peers.collectAsState().value
    // The peer is null when the id is not in the current peer list; the code below then falls back
    // to the hex prefix, the offline label and an empty alias.
    val peer = peers.firstOrNull { it.idHex().equals(peerHex, ignoreCase = true) }
    val conversations = app.conversationStore.conversations.collectAsState().value
    // Exact key first, then a case-insensitive match when nothing is stored under it
    val messages = conversations[peerHex].orEmpty().ifEmpty {
        // For example, with messages stored under "AB12" and peerHex "ab12", the exact lookup is
        // empty and this scan finds them. An empty list stored under the exact key also falls
        // through to this scan.
        conversations.entries.firstOrNull { it.key.equals(peerHex, ignoreCase = true) }?.value.orEmpty()
    }
    val running = meshEngine.running.collectAsState()
    val trustRequests = meshEngine.trustRequests.collectAsState()
    val input = remember { mutableStateOf("") }
    // This is keyed on the peer's stored alias, so when that alias changes the field resets to it
    // and drops any unsaved edit.
    val alias = remember(peer?.alias) { mutableStateOf(peer?.alias.orEmpty()) }
    val coroutineScope = rememberCoroutineScope()
    val pickStatus = remember { mutableStateOf<String?>(null) }
    val showVideoRecorder = remember { mutableStateOf(false) }
    val blockVersion = remember { mutableIntStateOf(0) }
    // The engine is polled here rather than observed, so a block or mute made elsewhere shows only
    // after peerHex or blockVersion changes.
    val blocked = remember(blockVersion.intValue, peerHex) { meshEngine.isPeerBlocked(peerHex) }
    val muted = remember(blockVersion.intValue, peerHex) { meshEngine.isPeerMuted(peerHex) }
    // Both trust flags are recomputed on each new trust request list, which is what updates the
    // Trust button and the trusted texts.
    val dmTrusted = remember(trustRequests.value, peerHex) { meshEngine.hasActiveTrust(peerHex, TrustCapability.CHAT) }
    val filesTrusted = remember(trustRequests.value, peerHex) { meshEngine.hasActiveTrust(peerHex, TrustCapability.FILES) }
    var transferMessage by remember { mutableStateOf<String?>(null) }
    val filePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri == null) pickStatus.value = context.getString(R.string.file_selection_cancelled) else {
            pickStatus.value = context.getString(R.string.file_preparing)
            coroutineScope.launch {
                // The helper gets pickStatus so it can post its own progress. The coroutine
                // belongs to this composition, so it is cancelled if the screen leaves.
                prepareFilePickedMessage(app, uri, peerHex, context, pickStatus)
            }
        }
    }

    // Without a known peer the title is the first eight hex characters, for example "a1b2c3d4" for
    // a longer id.
    val displayName = peer?.personName() ?: peerHex.take(8)
    val fp = peer?.fingerprint
    val verified = peer?.fingerprintVerified == true

    // The effect restarts on every new message list. Each run sends one receipt per distinct
    // incoming private message id across the whole list, so ids already acknowledged are sent
    // again.
    LaunchedEffect(peerHex, messages) {
        val engine = meshEngine
        // If the peer id is not valid hex, no receipts are sent at all.
        val peerBytes = runCatching { peerHex.hexToBytes() }.getOrNull() ?: return@LaunchedEffect
        messages.asSequence()
            .filter { !it.outgoing && it.private }
            .mapNotNull { it.messageIdHex }
            .distinct()
            .forEach { messageIdHex ->
                val messageIdBytes = runCatching { messageIdHex.hexToBytes() }.getOrNull() ?: return@forEach
                engine.sendReadReceipt(peerBytes, messageIdBytes)
            }
    }

    Scaffold(
        topBar = {
            TopBar(
                title = displayName,
                subtitle = peer?.status?.label ?: stringResource(R.string.offline),
                onBack = onBack,
                leadingContent = {
                    PresenceDot(status = peer?.status ?: PeerStatus.OFFLINE)
                },
                actions = {
                    if (verified) {
                        Text(stringResource(R.string.verified), color = GoodGreen)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Ink)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Panel, PanelAlt)))
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(text = displayName, style = MaterialTheme.typography.headlineMedium)
                // A missing fingerprint is shown as the literal "unknown".
                Text(text = "${stringResource(R.string.fingerprint)}: ${fp ?: "unknown"}", color = Muted)
                Button(
                    onClick = { onVerify() },
                    colors = ButtonDefaults.buttonColors(containerColor = if (verified) GoodGreen else PanelAlt, contentColor = Color.White),
                    shape = RoundedCornerShape(999.dp)
                ) {
                    Text(if (verified) stringResource(R.string.verified) else stringResource(R.string.verify))
                }
                // Blocked wins over muted, and muted wins over the presence label, which falls
                // back to offline. Only the blocked state is drawn in red.
                Text(text = if (blocked) stringResource(R.string.blocked) else if (muted) stringResource(R.string.muted) else peer?.status?.label ?: stringResource(R.string.offline), color = if (blocked) ErrorRed else MaterialTheme.colorScheme.primary)
                if (!dmTrusted) {
                    Button(
                        onClick = { onTrust() },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White),
                        shape = RoundedCornerShape(999.dp)
                    ) {
                        Text(stringResource(R.string.trust))
                    }
                } else {
                    Text(
                        text = buildString {
                            append(stringResource(R.string.trusted_until) + ": ")
                            // The expiry shown belongs to the first CHAT request for this peer,
                            // matched without regard to case, and is printed as the raw number in
                            // expiresAtMs. "Active" appears when hasActiveTrust holds but no
                            // matching request is in the list.
                            val expires = trustRequests.value.firstOrNull {
                                it.peerIdHex.equals(peerHex, ignoreCase = true) && it.capability == TrustCapability.CHAT
                            }?.expiresAtMs
                            if (expires != null) {
                                append(expires.toString())
                            } else {
                                append("Active")
                            }
                        },
                        color = GoodGreen
                    )
                }
                if (filesTrusted) {
                    Text(
                        text = stringResource(R.string.trusted_for_files),
                        color = GoodGreen
                    )
                }
            }
            // The newest message, sent or received, is kept in view: the list shows only a few rows
            // above the input panel, which grows again when a send empties the field (its label
            // takes more room), and a message below the rows would stay unseen.
            val listState = rememberLazyListState()
            // Keying on the message count starts a new collector for each count. That collector
            // scrolls again on every viewport size change, for example when the keyboard opens.
            // With five messages it scrolls to index 4.
            LaunchedEffect(messages.size) {
                snapshotFlow { listState.layoutInfo.viewportSize }.collect {
                    if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
                }
            }
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are keyed by message id, so ids must be unique within the list, because
                // LazyColumn throws on duplicate keys.
                items(messages, key = { it.id }) { message ->
                    ExpandableMessage(message)
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Panel)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Status text stays until one of the picker, recorder or helper paths replaces it;
                // nothing on this screen clears it.
                pickStatus.value?.let { status ->
                    Text(text = status, color = MaterialTheme.colorScheme.primary)
                }
                if (dmTrusted) {
                    Text(
                        text = stringResource(R.string.trusted_active_shell),
                        color = GoodGreen
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The field is single line, so the Enter key does not add line breaks to a
                    // message.
                    OutlinedTextField(
                        modifier = Modifier.weight(1f),
                        value = input.value,
                        onValueChange = { input.value = it },
                        singleLine = true,
                        label = { Text(stringResource(R.string.chat)) },
                        placeholder = { Text(stringResource(R.string.chat)) }
                    )
                    // Blocked is checked again inside onClick because the flag may change between
                    // composition and the click. Blank input is ignored, and the field clears only
                    // after the send is handed on: over LAN when a session is up, else the engine.
                    Button(
                        enabled = !blocked,
                        onClick = {
                            if (input.value.isNotBlank() && !blocked) {
                                app.directLanTextDelivery.send(peerHex, input.value)
                                input.value = ""
                            }
                        }
                    ) { Text(stringResource(R.string.send_button)) }
                    // File and video sending also need the engine to be running, while plain text
                    // needs only the peer not to be blocked.
                    Button(
                        enabled = running.value && !blocked,
                        onClick = {
                            filePicker.launch(arrayOf("*/*"))
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = PanelAlt, contentColor = Text)
                    ) {
                        Text(stringResource(R.string.select_file))
                    }
                    Button(
                        enabled = running.value && !blocked,
                        onClick = {
                            showVideoRecorder.value = true
                            pickStatus.value = context.getString(R.string.video_recording)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = PanelAlt, contentColor = Text)
                    ) {
                        Text(stringResource(R.string.record_video))
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        modifier = Modifier.weight(1f),
                        value = alias.value,
                        onValueChange = { alias.value = it },
                        singleLine = true,
                        label = { Text(stringResource(R.string.alias)) },
                        supportingText = { Text(stringResource(R.string.alias_help)) }
                    )
                    // Saving uses the live peer's own idHex and passes its current verification
                    // note along with the new alias. Nothing happens when the peer is not in the
                    // list.
                    Button(onClick = {
                        peer?.let { current ->
                            meshEngine.updatePeerMeta(current.idHex(), alias.value, verifiedNote = current.verificationNote)
                        }
                    }) { Text(stringResource(R.string.alias)) }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Button(
                        onClick = {
                            if (blocked) meshEngine.unblockPeerByHex(peerHex) else meshEngine.blockPeerByHex(peerHex, ttlMs = 60 * 60 * 1000L)
                            blockVersion.intValue += 1
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = PanelAlt, contentColor = Text)
                    ) { Text(if (blocked) stringResource(R.string.unblock_peer) else stringResource(R.string.block_peer)) }
                    Button(
                        onClick = {
                            if (muted) meshEngine.unmutePeerByHex(peerHex) else meshEngine.mutePeerByHex(peerHex, ttlMs = 15 * 60 * 1000L)
                            blockVersion.intValue += 1
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = PanelAlt, contentColor = Text)
                    ) { Text(if (muted) stringResource(R.string.unmute_peer) else stringResource(R.string.mute_peer)) }
                }
            }
        }
    }
    // The dialog is composed after the Scaffold, so it appears over the whole screen while the
    // flag is set.
    if (showVideoRecorder.value) {
        VideoCircleRecorderDialog(
            onDismiss = {
                showVideoRecorder.value = false
            },
            onRecorded = { recordedFile ->
                showVideoRecorder.value = false
                pickStatus.value = context.getString(R.string.file_preparing)
                coroutineScope.launch {
                    // This uses the same pickStatus as the file picker, so its progress replaces
                    // the recording text in the input panel.
                    prepareEphemeralFileMessage(
                        app = app,
                        file = recordedFile,
                        peerHex = peerHex,
                        context = context,
                        filePreparationMessage = pickStatus
                    )
                }
            }
        )
    }
}

/*
 * Compose debug UI over the mesh engine held by the application object. DebugScreen keeps its
 * state in remembered Compose state, reads the engine's peers and running flows, and prepends log
 * lines from button actions, the permission callback and the engine's event flow. Starting the
 * mesh pushes the nickname to the engine, then either starts the foreground service at once or
 * asks for permissions, and the launcher callback starts it only if nothing was denied. A panic
 * wipe swaps in the app's new engine, and the event collector, keyed on the engine, restarts on
 * it. PeerList draws peers as chips and reports a tap through a callback.
 */
package app.renbero.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshForegroundService
import app.renbero.mesh.PeerInfo
import app.renbero.mesh.ble.BleMeshHealth

/**
 * Debug screen for the mesh: start/stop the mesh foreground service, pick a peer
 * from the live peer list, send to it, and watch the mesh event log.
 * A panic wipe is guarded by a confirmation dialog; [onOpenTransfer] opens the identity transfer.
 */
@Composable
fun DebugScreen(onBack: (() -> Unit)? = null, onOpenTransfer: (() -> Unit)? = null) {
    val context = LocalContext.current
    val app = context.applicationContext as RenbeRoApp

    // Held in state so doPanicWipe can replace it; the peers, running and events reads below then
    // follow the new engine.
    var engine by remember { mutableStateOf(app.meshEngine) }
    var nickname by remember { mutableStateOf(app.identity.nickname()) }
    var message by remember { mutableStateOf("hello mesh") }
    // The selection is stored as an id hex string, not a PeerInfo, and the selectedPeer line
    // resolves it against the current list on each recomposition, giving null once that peer is no
    // longer listed.
    var selectedIdHex by remember { mutableStateOf<String?>(null) }
    var deniedText by remember { mutableStateOf<String?>(null) }
    var panicShown by remember { mutableStateOf(false) }   // panic wipe confirmation dialog
    var sentCount by remember { mutableIntStateOf(0) }
    // A snapshot list, so every add or clear recomposes the log; every writer inserts at index 0.
    val loggedLines = remember { mutableStateListOf<String>() }   // newest first

    val peers by engine.peers.collectAsState()
    val running by engine.running.collectAsState()
    val selectedPeer = peers.firstOrNull { it.idHex() == selectedIdHex }

    // Called on every recomposition; the "Mesh link" text shows whatever it returns at that
    // moment.
    val bleHealth: BleMeshHealth = engine.bleHealth()

    // Runtime-permission request on a START tap. On grant, start the foreground service.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val denied = result.filterValues { !it }.keys
        // Permission keys are cut after the last dot, so a key such as
        // android.permission.BLUETOOTH_SCAN shows as BLUETOOTH_SCAN; a result with no denials
        // clears any earlier message.
        deniedText = if (denied.isEmpty()) null else "Denied: " + denied.joinToString { it.substringAfterLast('.') }
        if (denied.isEmpty()) {
            MeshForegroundService.start(context)
            loggedLines.add(0, "Mesh FGS start requested")
        }
    }

    // Stream mesh events into the on-screen operation log.
    LaunchedEffect(engine) {
        // collect suspends for the lifetime of the effect; each event is logged as its class
        // simple name followed by its toString.
        engine.events.collect { ev ->
            val line = "${ev::class.simpleName}: $ev"
            loggedLines.add(0, line)
        }
    }

    // Local helper; it puts the text on the system clipboard as plain text and logs the label.
    fun copyText(label: String, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
        loggedLines.add(0, "Copied $label")
    }

    fun startMesh() {
        // The nickname is pushed to the engine before the permission check, so it is applied even
        // when the service start waits on the permission dialog.
        engine.setNickname(nickname)
        // True when any required permission is missing.
        val missing = MeshPermissions.allGranted(context).not()
        if (!missing) {
            MeshForegroundService.start(context)
            loggedLines.add(0, "Mesh FGS start requested")
        } else {
            // The service start then happens in the launcher callback, and only if every requested
            // permission was granted.
            permLauncher.launch(MeshPermissions.required())
        }
    }

    // Stops the service, wipes everything through App.panicWipe() and re-binds the
    // screen to the freshly created engine and identity.
    fun doPanicWipe() {
        // Steps run in order: stop the service, wipe, then re-read app.meshEngine and app.identity
        // after panicWipe has run.
        MeshForegroundService.stop(context)
        app.panicWipe()
        engine = app.meshEngine   // re-bind to the fresh backend
        nickname = app.identity.nickname()
        selectedIdHex = null
        // The old log is cleared before the new fingerprint line is added, so that line is the
        // only entry after a wipe.
        loggedLines.clear()
        loggedLines.add(0, "PANIC WIPE done \u2014 new fp " + engine.localShortFingerprint())
        // Closing the dialog here means a confirmed wipe needs no second dismissal.
        panicShown = false
        sentCount = 0
    }

    if (panicShown) {
        AlertDialog(
            onDismissRequest = { panicShown = false },
            confirmButton = {
                TextButton(onClick = { doPanicWipe() }) {
                    Text("Wipe")
                }
            },
            dismissButton = { TextButton(onClick = { panicShown = false }) { Text("Cancel") } },
            title = { Text("PANIC WIPE \u2014 destroy identity & keys?") },
            text = { Text("This erases your mesh private key and your saved peers. It CANNOT be undone.") },
        )
    }

    Scaffold { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (onBack != null) {
                TextButton(onClick = onBack) { Text("Back") }
            }
            Text("My fingerprint (security id): ${engine.localShortFingerprint()}",
                fontFamily = FontFamily.Monospace)
            OutlinedTextField(nickname, { nickname = it }, label = { Text("Nickname") },
                modifier = Modifier.fillMaxWidth())
            if (onOpenTransfer != null) {
                OutlinedButton(onClick = onOpenTransfer) { Text("Transfer identity") }
            }
            if (deniedText != null) {
                // The !! is needed because a delegated state property cannot be smart-cast after
                // its null check.
                Text(deniedText!!, color = MaterialTheme.colorScheme.error)
            }

            Text("Mesh link: $bleHealth", style = MaterialTheme.typography.bodySmall)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The label only mirrors the running flow; tapping while running calls startMesh
                // again.
                Button(onClick = { startMesh() }) { Text(if (running) "MESH RUNNING" else "START MESH") }
                // The "MESH STOPPED" line is logged right after stop is requested, whatever the
                // service then does.
                OutlinedButton(onClick = { MeshForegroundService.stop(context); loggedLines.add(0, "MESH STOPPED") }) { Text("STOP") }
                OutlinedButton(onClick = { panicShown = true }) { Text("PANIC WIPE") }
            }

            // Selecting a chip stores only its id hex; the button below resolves it through
            // selectedPeer.
            PeerList(peers, selectedIdHex) { p -> selectedIdHex = p.idHex() }
            if (selectedPeer == null)
                Text(
                    "Select a peer from the list above to send identity+Noise.",
                    style = MaterialTheme.typography.bodySmall
                )

            OutlinedTextField(message, { message = it }, label = { Text("Payload text") },
                modifier = Modifier.fillMaxWidth())
            Button(onClick = {
                val p = selectedPeer
                if (p != null) {
                    engine.sendIdentity(p)
                    // Only the UTF-8 byte length of the text is passed on, not the text; "hello
                    // mesh" gives 10.
                    val n = message.toByteArray(Charsets.UTF_8).size
                    engine.sendNoisePayload(p, n)
                    // Counts taps, not peers or bytes.
                    sentCount += 1
                    loggedLines.add(0, "SENT payload to ${p.nickname ?: "peer"} \u2014 see decrypt/native logs")
                } else loggedLines.add(0, "Select a peer first")
            }) { Text("Send payload to selected peer") }

            Button(onClick = {
                val n = message.toByteArray(Charsets.UTF_8).size
                engine.peers.value.forEach {
                    engine.sendNoisePayload(it, n)
                    engine.sendIdentity(it)
                }
                sentCount += 1
                loggedLines.add(0, "SENT broadcast payload to ALL peers")
            }) { Text("Send payload to ALL peers (broadcast)") }
            Text("Sent: $sentCount", style = MaterialTheme.typography.bodySmall)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The copied text keeps the newest-first order, one entry per line.
                OutlinedButton(onClick = { copyText("BLE log", loggedLines.joinToString("\n")) }) { Text("Copy BLE log") }
                OutlinedButton(onClick = { loggedLines.clear() }) { Text("Clear log") }
            }
            Text("Semantic BLE operation log (newest first):", style = MaterialTheme.typography.titleSmall)
            // New lines are inserted at index 0, so the list is already newest-first.
            loggedLines.forEach {
                Text(it, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
            }
        }

    }
}

/**
 * Peer list as selectable FilterChips, each labelled with the nickname, the short
 * fingerprint (or short id), a lock when a Noise session exists, a warning for an
 * unverified fingerprint and the RSSI when known.
 */
@Composable
private fun PeerList(
    peers: List<PeerInfo>,
    selectedIdHex: String?,
    onSelect: (PeerInfo) -> Unit,
) {
    // Only the inner list scrolls; the heading and the empty-list text stay outside it.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Peers (fp = security id)",
            style = MaterialTheme.typography.titleSmall)
        if (peers.isEmpty()) {
            Text(
                "No peers yet",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Caps the list at 120dp; rows beyond the cap scroll within the list.
            Column(modifier = Modifier.heightIn(max = 120.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
                // One chip per peer, in the order the list was given.
                peers.forEach { p ->
                    val label = buildString {
                        append(p.nickname ?: "?")
                        append(" \u00b7")
                        // The first 8 characters of the fingerprint, or of the id hex when the
                        // fingerprint is null.
                        append(p.fingerprint?.take(8) ?: p.idHex().take(8))
                        if (p.hasNoiseSession) append(" \ud83d\udd10")
                        // The warning appears only when a fingerprint exists and is unverified; a
                        // peer without a fingerprint gets no mark.
                        if (p.fingerprint != null && !p.fingerprintVerified) append(" \u26a0")
                        val s = p.rssi
                        // RSSI is appended after an "r", so -60 shows as " r-60"; a null RSSI adds
                        // nothing.
                        if (s != null) append(" r").append(s)
                    }
                    // Selection is matched by id hex, so a chip stays selected across list updates
                    // while that id is present.
                    FilterChip(
                        selected = selectedIdHex == p.idHex(),
                        onClick = { onSelect(p) },
                        label = { Text(label, fontFamily = FontFamily.Monospace) },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    )
                }
            }
        }
    }
}

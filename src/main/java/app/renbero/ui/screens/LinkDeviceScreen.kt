/*
 * Shows a screen that links another device in one of two modes, switched by a button that also
 * clears the typed input. In the default mode the pasted pairing payload is decoded, checked
 * against a peer in the mesh registry whose announce is authenticated and whose keys match, and
 * then passed with the six-digit code to the device trust controller; any credential it issues is
 * exported as a handoff string and drawn as a QR image. In import mode the pasted text goes
 * straight to the trust store's handoff import. All input, mode and result text live in remembered
 * local state, and the status line reports the outcome of the last button press.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.shared.trust.PairingConfirmation
import app.renbero.shared.trust.PairingQrTextCodec

/**
 * The opt-in is required because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LinkDeviceScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // The application context is cast to RenbeRoApp to reach the device trust store and mesh
    // registry.
    val app = ctx.applicationContext as RenbeRoApp
    var code by remember { mutableStateOf("") }
    var sas by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var importMode by remember { mutableStateOf(false) }
    // Becomes non-null only when confirmAndIssue returns a credential; a later scan-mode attempt
    // without one sets it back to null, while import mode never changes it.
    var handoffCode by remember { mutableStateOf<String?>(null) }
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.linked_devices_title)) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, stringResource(R.string.back)) } })
    }) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.devices_scan_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.devices_scan_note), style = MaterialTheme.typography.bodySmall)
            // Switching mode clears the code, the digits and the status, but leaves any handoff QR
            // from an earlier link on screen.
            OutlinedButton(onClick = { importMode = !importMode; code = ""; sas = ""; status = null }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(if (importMode) R.string.devices_scan_mode else R.string.devices_import_mode))
            }
            if (importMode) Text(stringResource(R.string.devices_import_note), style = MaterialTheme.typography.bodySmall)
            // Every edit is trimmed, so whitespace picked up at the ends of a pasted payload never
            // reaches the decoder or the import.
            OutlinedTextField(code, { code = it.trim() }, modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(if (importMode) R.string.devices_import_field else R.string.pairing_paste_payload)) },
                minLines = 3)
            // Non-digits are dropped and the rest is cut to six, so pasting "12 34 567" leaves
            // "123456".
            if (!importMode) OutlinedTextField(sas, { sas = it.filter(Char::isDigit).take(6) }, modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.pairing_enter_sas)) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
            // In scan mode a payload with five digits keeps the button disabled; import mode needs
            // only a non-blank code.
            val enabled = code.isNotBlank() && (importMode || sas.length == 6)
            Button(onClick = {
                if (importMode) {
                    // The import reports only success or failure, so the user sees one of two
                    // fixed messages.
                    val ok = app.deviceTrust.importHandoff(code)
                    status = ctx.getString(if (ok) R.string.devices_imported_success else R.string.devices_import_failed)
                } else {
                    val payload = PairingQrTextCodec.decode(code)
                    // A payload that cannot be decoded stops here before the registry or trust
                    // store is touched.
                    if (payload == null) { status = ctx.getString(R.string.pairing_invalid_qr); return@Button }
                    // Only link a peer whose authenticated announce carries the same keys as the scanned payload.
                    val info = app.meshEngine.registry.get(NoiseCrypto.peerIdFromStatic(payload.deviceNoisePublicKey))
                    // A missing registry entry compares as null, so it counts as not fresh rather
                    // than throwing.
                    val announceFresh = info?.authenticatedAnnounce == true
                    // The lookup key is derived from the static key alone, so the signing key must
                    // be compared separately; both comparisons are byte-wise with contentEquals.
                    if (info == null || !announceFresh || !info.staticPublicKey.contentEquals(payload.deviceNoisePublicKey) ||
                        !info.signingPublicKey.contentEquals(payload.deviceSigningPublicKey)) {
                        status = ctx.getString(R.string.devices_not_ready)
                        return@Button
                    }
                    // The current wall-clock time in milliseconds is passed as the time at which
                    // the controller evaluates the payload.
                    val result = app.deviceTrust.controller().confirmAndIssue(payload, sas, System.currentTimeMillis())
                    handoffCode = result.credential?.let { app.deviceTrust.exportHandoff(it) }
                    // The when covers every PairingConfirmation value with no else branch, so a
                    // new value stops compilation until it is handled here; four failure outcomes
                    // share one message.
                    status = when (result.confirmation) {
                        PairingConfirmation.CONFIRMED -> ctx.getString(R.string.devices_linked_success)
                        PairingConfirmation.SAS_MISMATCH -> ctx.getString(R.string.pairing_sas_mismatch)
                        PairingConfirmation.REPLAYED -> ctx.getString(R.string.pairing_replayed)
                        PairingConfirmation.NOT_YET_VALID, PairingConfirmation.EXPIRED,
                        PairingConfirmation.CAPACITY_EXCEEDED, PairingConfirmation.COMMIT_REJECTED ->
                            ctx.getString(R.string.devices_commit_failed)
                    }
                }
            }, modifier = Modifier.fillMaxWidth(), enabled = enabled) {
                Text(stringResource(if (importMode) R.string.devices_import_commit else R.string.devices_confirm_and_link))
            }
            handoffCode?.let { code ->
                Text(stringResource(R.string.devices_handoff_title), style = MaterialTheme.typography.titleMedium)
                // Keyed on the handoff string, so the bitmap is rebuilt only when a new credential
                // is exported, not on every recomposition.
                val qr = remember(code) { createQrBitmap(code) }
                Image(qr.asImageBitmap(), stringResource(R.string.devices_handoff_qr_description),
                    Modifier.size(260.dp).align(Alignment.CenterHorizontally))
                Text(stringResource(R.string.devices_handoff_note), style = MaterialTheme.typography.bodySmall)
            }
            // Only the exact linked-success text is drawn in the primary color; any other status,
            // whatever it says, uses the error color.
            status?.let { Text(it, color = if (it == ctx.getString(R.string.devices_linked_success)) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error) }
        }
    }
}

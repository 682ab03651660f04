/*
 * Builds the identity transfer screen in Jetpack Compose. TransferScreen keeps all transfer state
 * in remembered MutableState holders and hands them to TransferRoleContent, together with a camera
 * permission launcher and a reset lambda. The sender and receiver renderers branch on their
 * session's current step and move it forward by calling session methods: accept QR text, confirm
 * or reject the SAS, finish. After each such call they invoke onStateChanged. QR text reaches a
 * session through showTransferProgress, either from the camera scanner or from manual entry. A
 * failed step on either side is shown by showTransferFailure, which maps the failure value to
 * localized text.
 */
package app.renbero.ui.screens

import android.Manifest
import android.content.ClipData
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.TransferReceiverState
import app.renbero.TransferReceiverStep
import app.renbero.TransferSenderState
import app.renbero.TransferSenderStep
import app.renbero.TransferredIdentity
import app.renbero.shared.identity.IdentityTransferFailure
import app.renbero.ui.QrCodeScanner
import app.renbero.ui.encodeQrBitmap
import kotlinx.coroutines.launch

/**
 * Identity-to-identity transfer screen.
 *
 * Holds the transfer state (chosen role, sender and receiver state, camera
 * permission) and hosts the content inside a scaffold.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferScreen(onBack: () -> Unit) {
    // The composition's context serves two purposes: the camera permission check below and
    // reaching the application object.
    val context = LocalContext.current
    // The application object is cast directly, so this screen only works when the app's
    // Application class is RenbeRoApp. Any other type throws here.
    val ctx = context.applicationContext as RenbeRoApp
    // The screen starts with no role chosen, and resetAll returns it to UNCHOSEN.
    val role = remember { mutableStateOf(TransferRole.UNCHOSEN) }
    // Null means no sender session exists. resetAll sets it back to null.
    val senderSession = remember { mutableStateOf<TransferSenderState?>(null) }
    // Null means no receiver session exists. resetAll sets it back to null.
    val receiverSession = remember { mutableStateOf<TransferReceiverState?>(null) }
    // Counter starting at 0. resetAll puts it back to 0.
    val progress = remember { mutableStateOf(0) }
    // The three flags below start false, and resetAll clears all of them again.
    val transferring = remember { mutableStateOf(false) }
    val sasConfirmed = remember { mutableStateOf(false) }
    val transferError = remember { mutableStateOf(false) }
    // Seeded once from the permission already held at first composition. Because remember has no
    // keys, this check is not repeated on recomposition. After that, the value changes through
    // writes such as the launcher callback below.
    val cameraGranted = remember {
        mutableStateOf(ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED)
    }

    // The system dialog's result, true or false, is written straight into cameraGranted. A denial
    // therefore leaves the non-camera path in showTransferProgress on screen.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> cameraGranted.value = granted }

    // Puts every piece of transfer state back to its initial value.
    val resetAll: () -> Unit = remember {
        {
            senderSession.value = null
            receiverSession.value = null
            role.value = TransferRole.UNCHOSEN
            transferring.value = false
            sasConfirmed.value = false
            transferError.value = false
            progress.value = 0
        }
    }

    // The padding the scaffold computes for the top bar is passed on as pad, so the content can
    // avoid drawing under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Transfer identity") },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Text(text = "Back")
                    }
                },
            )
        },
    ) { pad ->
        // The column content is a composable lambda body written in Java; it is run here in place.
        TransferRoleContent(
            ctx,
            permissionLauncher,
            resetAll,
            role,
            senderSession,
            receiverSession,
            progress,
            transferring,
            cameraGranted,
            transferError,
            sasConfirmed,
        ).invoke(pad, currentComposer, 0)
    }
}

/**
 * Manual text entry; the button submits the typed text once it is not blank.
 */
@Composable
fun InputField(onTextSubmitted: (String) -> Unit) {
    // Typed text lives only as long as this field stays in composition. Submitting does not clear
    // it, so the same text can be submitted again.
    val state = remember { mutableStateOf("") }
    Text(
        text = stringResource(R.string.identity_transfer_manual_label),
        style = MaterialTheme.typography.bodySmall,
    )
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
    )
    // isBlank is true for empty or whitespace-only text. For example, "   " keeps the button
    // disabled, while " ab " enables it and is submitted untrimmed.
    val isValid = !state.value.isBlank()
    Button(
        onClick = { onTextSubmitted(state.value) },
        modifier = Modifier.fillMaxWidth(),
        enabled = isValid,
    ) {
        Text(text = "Use manually")
    }
}

/**
 * Render [data] as a QR code image with a button that copies it to the clipboard.
 */
@Composable
fun showQrCode(data: String) {
    // The clipboard is resolved during composition because the click handler runs outside
    // composition and cannot read composition locals.
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Keyed on data, so the QR bitmap is encoded again only when the text changes, not on every
    // recomposition.
    val qrBitmap = remember(data) { encodeQrBitmap(data) }
    Image(
        bitmap = qrBitmap.asImageBitmap(),
        contentDescription = stringResource(R.string.identity_transfer_qr_description),
        modifier = Modifier.size(248.dp),
    )
    // Each click copies the full encoded text as plain text. This lets the other device paste it
    // into manual entry instead of scanning.
    OutlinedButton(
        onClick = {
            scope.launch {
                clipboard.setClip(ClipEntry(ClipData.newPlainText("", data)))
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(text = "Copy to clipboard")
    }
}

/**
 * QR scanner toggle, or a camera permission prompt when the camera is not
 * granted, followed by manual entry.
 */
@Composable
fun showTransferProgress(
    scannerEnabled: Boolean,
    cameraGranted: Boolean,
    onToggleScanner: (Boolean) -> Unit,
    onRequestCamera: () -> Unit,
    onTextSubmitted: (String) -> Unit,
) {
    // Without camera permission, the user gets a request button and manual entry. The early return
    // keeps the scanner toggle and scanner from being composed.
    if (!cameraGranted) {
        Text(
            text = stringResource(R.string.identity_transfer_camera_needed),
            style = MaterialTheme.typography.bodySmall,
        )
        OutlinedButton(
            onClick = onRequestCamera,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(text = "Allow camera")
        }
        InputField(onTextSubmitted = onTextSubmitted)
        return
    }
    // The callback receives the negated flag. For example, pressing it while scannerEnabled is
    // false passes true.
    OutlinedButton(
        onClick = { onToggleScanner(!scannerEnabled) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(text = if (scannerEnabled) "Close scanner" else "Scan QR")
    }
    if (scannerEnabled) {
        // The scanner reports decoded text to the same callback as manual entry, so both inputs
        // take the same path into the session.
        QrCodeScanner(onCode = onTextSubmitted, modifier = Modifier.fillMaxWidth().height(260.dp))
    }
    InputField(onTextSubmitted = onTextSubmitted)
}

/**
 * Shows a labelled value with a hint below it; shows nothing when [value] is null.
 */
@Composable
fun showDetailRow(value: String?) {
    // With a null value the function returns before drawing the title or the hint, so the section
    // is absent rather than empty.
    if (value == null) return
    Text(
        text = stringResource(R.string.identity_transfer_sas_title),
        style = MaterialTheme.typography.titleMedium,
    )
    Text(
        text = value,
        style = MaterialTheme.typography.headlineMedium,
    )
    Text(
        text = stringResource(R.string.identity_transfer_sas_hint),
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Render the sender side of the transfer for its current step.
 */
@Composable
fun showSenderState(
    sender: TransferSenderState,
    scannerEnabled: Boolean,
    cameraGranted: Boolean,
    sasConfirmed: Boolean,
    onToggleScanner: (Boolean) -> Unit,
    onRequestCamera: () -> Unit,
    onStateChanged: () -> Unit,
    onFinished: () -> Unit,
) {
    // The step read here picks what is drawn. Buttons call a session method and then
    // onStateChanged, and the next composition reads the step again.
    when (sender.step) {
        // Step where the sender reads the receiver's QR.
        TransferSenderStep.WAITING_FOR_RECEIVER_QR -> {
            Text(
                text = stringResource(R.string.identity_transfer_sender_scan_receiver),
                style = MaterialTheme.typography.titleMedium,
            )
            // On submit, the scanner is closed first, then the text goes to acceptReceiverQr, then
            // onStateChanged runs. Closing first means the scanner is not composed on the next
            // pass, whichever step follows.
            showTransferProgress(
                scannerEnabled = scannerEnabled,
                cameraGranted = cameraGranted,
                onToggleScanner = onToggleScanner,
                onRequestCamera = onRequestCamera,
                onTextSubmitted = { text ->
                    onToggleScanner(false)
                    sender.acceptReceiverQr(text)
                    onStateChanged()
                },
            )
        }
        // Step where the sender shows its offer QR and asks the user to compare the SAS.
        TransferSenderStep.WAITING_FOR_SAS_CONFIRM -> {
            Text(
                text = stringResource(R.string.identity_transfer_sender_show_accept),
                style = MaterialTheme.typography.titleMedium,
            )
            // Copied to a local so the null check can smart-cast it; a property of another class
            // read twice could not be. If it is null, only the SAS and buttons appear.
            val offerQr = sender.offerQr
            if (offerQr != null) {
                showQrCode(data = offerQr)
            }
            showDetailRow(value = sender.sas)
            // Confirming and rejecting both change the session first and only then call
            // onStateChanged.
            Button(
                onClick = {
                    sender.confirmSas()
                    onStateChanged()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "Confirm SAS")
            }
            OutlinedButton(
                onClick = {
                    sender.rejectSas()
                    onStateChanged()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "SAS mismatch (Cancel)")
            }
        }
        // Step where the sender shows the payload QR for the receiver to scan.
        TransferSenderStep.TRANSFERRING -> {
            Text(
                text = stringResource(R.string.identity_transfer_sender_sending),
                style = MaterialTheme.typography.titleMedium,
            )
            val payloadQr = sender.payloadQr
            if (payloadQr != null) {
                showQrCode(data = payloadQr)
            }
            Text(
                text = stringResource(R.string.identity_transfer_payload_hint),
                style = MaterialTheme.typography.bodySmall,
            )
            // finish runs on the session before onFinished, so the session has completed its own
            // step before the caller reacts.
            Button(
                onClick = {
                    sender.finish()
                    onFinished()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "Done")
            }
        }
        // Step where the sender's transfer is complete.
        TransferSenderStep.COMPLETED -> {
            // The sent message appears only when the sasConfirmed flag is true. Otherwise this
            // step draws nothing.
            if (sasConfirmed) {
                Text(
                    text = stringResource(R.string.identity_transfer_sent),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // Step where the sender's transfer has failed.
        TransferSenderStep.FAILED -> {
            showTransferFailure(failure = sender.failure)
        }
    }
}

/**
 * Map a failure token to user-facing error text.
 */
@Composable
fun showTransferFailure(failure: IdentityTransferFailure?) {
    // A null failure uses the same text as PEER_REJECTION, so a failed step without a recorded
    // reason still shows a message.
    val reason = when (failure) {
        IdentityTransferFailure.THREE_STRIKES -> R.string.identity_transfer_failure_strikes
        IdentityTransferFailure.PEER_REJECTION -> R.string.identity_transfer_failure_rejected
        IdentityTransferFailure.SAS_MISMATCH -> R.string.identity_transfer_failure_sas
        IdentityTransferFailure.INVALID_QR -> R.string.identity_transfer_failure_invalid
        IdentityTransferFailure.USER_CANCELLED -> R.string.identity_transfer_failure_cancelled
        null -> R.string.identity_transfer_failure_rejected
    }
    // The reason string is resolved first and passed as the format argument of the general failure
    // string.
    Text(
        text = stringResource(R.string.identity_transfer_failed, stringResource(reason)),
        style = MaterialTheme.typography.titleMedium,
    )
}

/**
 * Render the receiver side of the transfer for its current step.
 */
@Composable
fun showReceiverState(
    receiver: TransferReceiverState,
    scannerEnabled: Boolean,
    cameraGranted: Boolean,
    sasConfirmed: Boolean,
    onToggleScanner: (Boolean) -> Unit,
    onRequestCamera: () -> Unit,
    onStateChanged: () -> Unit,
    onIdentityReady: (TransferredIdentity) -> Unit,
) {
    // The receiver's step picks what is drawn, in the same way as the sender side.
    when (receiver.step) {
        // Step where the receiver shows its offer QR and waits for the sender's QR.
        TransferReceiverStep.WAITING_FOR_SENDER_QR -> {
            Text(
                text = stringResource(R.string.identity_transfer_receiver_show_offer),
                style = MaterialTheme.typography.titleMedium,
            )
            // Drawn without a null check, unlike the sender's offer. The receiver's offer is shown
            // first so the sender can scan it.
            showQrCode(data = receiver.offerQr)
            Text(
                text = stringResource(R.string.identity_transfer_receiver_scan_sender),
                style = MaterialTheme.typography.titleMedium,
            )
            // Submitted text closes the scanner before acceptSenderQr runs, then onStateChanged
            // follows.
            showTransferProgress(
                scannerEnabled = scannerEnabled,
                cameraGranted = cameraGranted,
                onToggleScanner = onToggleScanner,
                onRequestCamera = onRequestCamera,
                onTextSubmitted = { text ->
                    onToggleScanner(false)
                    receiver.acceptSenderQr(text)
                    onStateChanged()
                },
            )
        }
        // Step where the receiver shows the SAS for the user to compare with the sender's.
        TransferReceiverStep.SHOWING_SAS -> {
            showDetailRow(value = receiver.sas)
            // Confirming or rejecting changes the session, then onStateChanged runs.
            Button(
                onClick = {
                    receiver.confirmSas()
                    onStateChanged()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "Confirm SAS (matches sender)")
            }
            OutlinedButton(
                onClick = {
                    receiver.rejectSas()
                    onStateChanged()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "SAS mismatch (Cancel)")
            }
        }
        // Step where the receiver waits for the sender's payload QR.
        TransferReceiverStep.WAITING_FOR_PAYLOAD -> {
            Text(
                text = stringResource(R.string.identity_transfer_receiver_scan_payload),
                style = MaterialTheme.typography.titleMedium,
            )
            // The payload QR goes to acceptPayloadQr by the same scanner-off, accept, notify order
            // as the earlier receiver step.
            showTransferProgress(
                scannerEnabled = scannerEnabled,
                cameraGranted = cameraGranted,
                onToggleScanner = onToggleScanner,
                onRequestCamera = onRequestCamera,
                onTextSubmitted = { text ->
                    onToggleScanner(false)
                    receiver.acceptPayloadQr(text)
                    onStateChanged()
                },
            )
        }
        // Step where the receiver's transfer is complete.
        TransferReceiverStep.COMPLETED -> {
            val identity = receiver.identity
            // The button and the received text depend on opposite values of sasConfirmed, so they
            // never appear together. If identity is null and the flag is false, nothing is drawn.
            if (identity != null && !sasConfirmed) {
                Button(
                    onClick = { onIdentityReady(identity) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(text = "Return to messages")
                }
            }
            if (sasConfirmed) {
                Text(
                    text = stringResource(R.string.identity_transfer_received),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // Step where the receiver's transfer has failed.
        TransferReceiverStep.FAILED -> {
            showTransferFailure(failure = receiver.failure)
        }
    }
}

/** The value of a step counter; reading it makes the reader recompose when the counter moves on. */
fun readInt(state: MutableState<Int>): Int = state.value

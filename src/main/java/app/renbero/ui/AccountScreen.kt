package app.renbero.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountDevice
import app.renbero.sync.AndroidAccountPairing
import app.renbero.sync.AndroidAccountStatus
import app.renbero.sync.AttachmentSyncPolicy
import app.renbero.sync.AttachmentSyncSession
import app.renbero.sync.EmptyState
import app.renbero.sync.EnterCode
import app.renbero.sync.EnterPasswordStep
import app.renbero.sync.LoginStep
import androidx.compose.material3.AlertDialog
import androidx.compose.ui.res.stringResource
import app.renbero.circle.ActiveCircleInvite
import app.renbero.ui.screens.ActiveInviteRow
import app.renbero.ui.screens.PlaybackLaunch
import app.renbero.ui.screens.PrivateMediaPlayer
import app.renbero.ui.screens.Waveform
import app.renbero.ui.screens.formatDuration
import B0.plainContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/** A failure as the account screen shows it: its message, cut to 180 characters. */
internal fun Exception.errorMessageOf(): String =
    message?.takeIf { it.isNotBlank() }?.take(180) ?: javaClass.simpleName

/**
 * The extension above compiles to the same JVM signature, errorMessageOf(Exception), so this one
 * needs another name. A blank or null message shows the class name instead, such as IOException. A
 * 300-character message shows only its first 180 characters.
 */
@JvmName("errorMessageFor")
internal fun errorMessageOf(error: Exception): String = error.errorMessageOf()

/** Sets a busy flag of the account screen. */
internal fun MutableState<in Boolean>.writeFlag(value: Boolean) {
    // The in-projection lets a state of a wider type, such as MutableState<Any?>, take the flag.
    this.value = value
}

/** Reads a flag of the account screen (the later screen's state accessor). */
fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/** Reads an enabled flag of the account screen (the later screen's state accessor). */
fun readEnabled(state: MutableState<Boolean>): Boolean = state.value

/** Reads a flag value of the account screen (the later screen's state accessor). */
fun readFlagValue(state: MutableState<Boolean>): Boolean = state.value

/** Sets a flag of the account screen (the later screen's state accessor). */
fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    // These setters write straight through, with no check or side effect.
    state.value = value
}

/** Sets a boolean state of the account screen (the later screen's state accessor). */
fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Sets a counter of the account screen (the later screen's state accessor). */
fun setCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Runs one account task in [scope] unless [busy] is set (the later screen's launch helper): busy
 * while it runs, [notice] gets [message] when it succeeds and [error] the failure's text.
 */
fun launchOnce(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
    task: suspend () -> Any?,
    message: String,
) {
    // Busy is tested and set on the calling thread before the coroutine starts, so a second tap in
    // between returns here.
    if (busy.value) return
    busy.value = true
    scope.launch {
        try {
            task()
            // Set only after the task returns normally, so a failing task never shows the success
            // notice.
            notice.value = message
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than shown as an error, so the scope's cancellation
            // still propagates.
            throw e
        } catch (e: Exception) {
            error.value = e.errorMessageOf()
        } finally {
            // Cleared on every path, including cancellation, so the buttons enable again.
            busy.value = false
        }
    }
}

/**
 * The later account screen's attachment upload session: the built [AttachmentSyncSession] of [accountId] over
 * the app's transfers, its files sync on while [filesEnabled] holds true, over cellular as [allowCellular] says.
 */
fun buildTransferSession(
    context: Context,
    app: RenbeRoApp,
    api: AccountApi,
    filesEnabled: MutableState<Boolean?>,
    accountId: String,
    allowCellular: Boolean,
): AttachmentSyncSession = AttachmentSyncSession(
    context,
    app.identity,
    api,
    app.fileTransferManager,
    app.fileTransferManager.vault,
    accountId,
    AttachmentSyncPolicy(filesEnabled.value == true, allowCellular),
    attachmentNetwork(context),
)

/** The later account screen's titled box: its title alone, in the title style, in a box of its own. */
@Composable
fun TitledBox(title: String) {
    Box { Text(title, style = MaterialTheme.typography.titleMedium) }
}

/**
 * The account: create one with a passkey (this device becomes root), sign in with a passkey,
 * or with an e-mail code and the account password (which hands this device the sync key), ask to
 * join as a further device (root compares the code and approves), see the devices, sync contacts
 * and messages, cancel a pending account reset, log out.
 */
@Composable
fun AccountScreen(onBack: () -> Unit) {
    // The context's application must be a RenbeRoApp, or the cast below throws.
    val context = LocalContext.current
    val app = context.applicationContext as RenbeRoApp
    // Built once per composition. An empty configured URL falls back to the string resource, and
    // later changes to app.accountServerUrl are not seen until the screen re-enters composition.
    val api = remember {
        AccountApi(app.accountServerUrl.ifEmpty { context.getString(R.string.account_server_url) }, app.identity)
    }
    // Uses the app's manager if it has one, otherwise creates one, once per composition.
    val credentials = remember { app.credentialManager ?: CredentialManager.create(context) }
    // Coroutines launched in this scope are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()

    val status = remember { mutableStateOf(AndroidAccountStatus()) }
    val devices = remember { mutableStateOf(emptyList<AndroidAccountDevice>()) }
    val pairings = remember { mutableStateOf(emptyList<AndroidAccountPairing>()) }
    // Prefilled once from the nickname; later nickname changes don't reach the field.
    val name = remember { mutableStateOf(app.identity.nickname()) }
    val message = remember { mutableStateOf<String?>(null) }
    val loginMessage = remember { mutableStateOf("") }
    val joinCode = remember { mutableStateOf<String?>(null) }
    val joinText = remember { mutableStateOf<String?>(null) }
    val joinResult = remember { mutableStateOf<Any?>(null) }
    val busy = remember { mutableStateOf(false) }
    val syncHistory = remember { mutableStateOf(true) }
    val syncFiles = remember { mutableStateOf(false) }
    val syncStatus = remember { mutableStateOf<String?>(null) }
    // Starts at EmptyState, which shows the e-mail form.
    val loginStep = remember { mutableStateOf<LoginStep>(EmptyState.INSTANCE) }
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    // Unlike launchOnce, this never clears busy itself. Every task passed here must set busy.value
    // back to false on all paths, or every button stays disabled. Exceptions are not caught here.
    fun run(task: suspend () -> Unit) {
        if (busy.value) return
        busy.value = true
        scope.launch { task() }
    }

    Scaffold { inner ->
        Column(
            modifier = Modifier.padding(inner).padding(16.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Account", style = MaterialTheme.typography.headlineSmall)
            // The signed-in view needs both an account id and authenticated status. An id without
            // authentication still shows the sign-in form.
            val accountId = status.value.accountId?.takeIf { status.value.authenticated }
            if (accountId == null) {
                Text("Not signed in")
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text("Account name") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // A blank name disables the button, and the name is trimmed before it is passed
                // on.
                Button(enabled = !busy.value && name.value.isNotBlank(), onClick = {
                    run { PasskeyAccountSetup(api, name.value.trim(), "Phone", credentials, context, status, devices, pairings, message, busy)() }
                }) { Text("Create account") }
                OutlinedButton(enabled = !busy.value, onClick = {
                    run { PasskeyLoginTask(api, credentials, context, status, devices, pairings, loginMessage, busy)() }
                }) { Text("Sign in with passkey") }
                // EnterPasswordStep replaces the e-mail form with the password field. Any other
                // step shows the e-mail form, and EnterCode adds the code field below it.
                when (val step = loginStep.value) {
                    is EnterPasswordStep -> {
                        OutlinedTextField(
                            value = password.value,
                            onValueChange = { password.value = it },
                            label = { Text("Account password") },
                            visualTransformation = PasswordVisualTransformation(),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Only an empty password disables the button, unlike the fields that use
                        // isNotBlank, so a password of spaces is accepted.
                        Button(enabled = !busy.value && password.value.isNotEmpty(), onClick = {
                            run { loginFlow(api, step, password, name, loginStep, status, devices, pairings, loginMessage, busy) }
                        }) { Text(if (step.create) "Create password" else "Sign in with password") }
                        // Here the step's own flag decides. In the signed-in view,
                        // status.resetPending decides instead.
                        if (step.resetPending) {
                            OutlinedButton(enabled = !busy.value, onClick = { run { resetAccountFlow(api, message, status, busy) } }) {
                                Text("Cancel account reset")
                            }
                        }
                    }
                    else -> {
                        OutlinedTextField(
                            value = email.value,
                            onValueChange = { email.value = it },
                            label = { Text("E-mail") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Send code stays shown while the code field is up, so another code can be
                        // asked for.
                        OutlinedButton(enabled = !busy.value && email.value.isNotBlank(), onClick = {
                            run { SendCode(api, email.value, loginStep, code, message, busy) }
                        }) { Text("Send code") }
                        // The smart cast hands AccountCheck the EnterCode step itself.
                        if (step is EnterCode) {
                            OutlinedTextField(
                                value = code.value,
                                onValueChange = { code.value = it },
                                label = { Text("Code from the e-mail") },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Button(enabled = !busy.value && code.value.isNotBlank(), onClick = {
                                run { AccountCheck(api, step, code, loginStep, message, busy) }
                            }) { Text("Verify code") }
                        }
                    }
                }
            } else {
                // Falls back to the account id when there is no display name.
                Text("Signed in as ${status.value.displayName ?: accountId}")
                Text("Devices", style = MaterialTheme.typography.titleMedium)
                // Each line reads "label · role · status".
                devices.value.forEach { device -> Text("${device.label} · ${device.role} · ${device.status}") }
                // This device is the entry whose key matches the API's signing public key. It is
                // null when the device is not listed, and the checks below then treat it as not
                // active.
                val thisDevice = devices.value.firstOrNull { it.deviceKey == api.getSigningPublicKey() }
                // Join is offered while this device is missing from the list or its status is
                // anything but "active".
                if (thisDevice?.status != "active") {
                    Button(enabled = !busy.value, onClick = {
                        run { rootCheckTask(api, accountId, app.identity.nickname().ifBlank { "Phone" }, joinCode, joinText, joinResult, busy) }
                    }) { Text("Join this account") }
                    joinCode.value?.let { Text("Code: $it") }
                }
                // One approve button for each pending pairing, labelled with its sas.
                pairings.value.forEach { pairing ->
                    Button(enabled = !busy.value, onClick = {
                        run {
                            try {
                                // Devices come from the approve call's result, and pairings are
                                // fetched again after it. If approval throws, neither list
                                // changes.
                                devices.value = api.approveDevicePairing(accountId, pairing)
                                pairings.value = api.listDevicePairings(accountId)
                                message.value = "Device approved."
                            } catch (e: Exception) {
                                message.value = e.errorMessageOf()
                            } finally {
                                // Required here because run never clears busy itself.
                                busy.value = false
                            }
                        }
                    }) { Text("Approve ${pairing.sas}") }
                }
                OutlinedButton(enabled = !busy.value, onClick = {
                    run {
                        try {
                            // If fetchDevices throws, pairings are not fetched and both lists keep
                            // their old values.
                            devices.value = api.fetchDevices()
                            pairings.value = api.listDevicePairings(accountId)
                        } catch (e: Exception) {
                            message.value = e.errorMessageOf()
                        } finally {
                            busy.value = false
                        }
                    }
                }) { Text("Refresh") }
                // Sync is enabled only when this device is listed as active.
                Button(enabled = !busy.value && thisDevice?.status == "active", onClick = {
                    run {
                        try {
                            // A failure goes to syncStatus, not message, so it shows next to the
                            // sync button.
                            AccountBootstrapAction(accountId, context, app, api, syncHistory, syncFiles, syncStatus)
                        } catch (e: Exception) {
                            syncStatus.value = e.errorMessageOf()
                        } finally {
                            busy.value = false
                        }
                    }
                }) { Text("Sync now") }
                syncStatus.value?.let { Text(it) }
                // A reset counts as pending whenever resetPending is non-null.
                if (status.value.resetPending != null) {
                    OutlinedButton(enabled = !busy.value, onClick = { run { resetAccountFlow(api, message, status, busy) } }) {
                        Text("Cancel account reset")
                    }
                }
                OutlinedButton(enabled = !busy.value, onClick = {
                    run {
                        // The fresh, unremembered states take the outputs this screen doesn't
                        // keep. Only status, message and busy are the screen's own.
                        LoginAction(
                            api, status, mutableStateOf(emptyList()), mutableStateOf(emptyList()), mutableStateOf(null),
                            mutableStateOf(null), mutableStateOf(false), mutableStateOf<Any?>(EmptyState.INSTANCE),
                            mutableStateOf(""), mutableStateOf(""), message, busy,
                        )
                        // Cleared only after LoginAction returns.
                        devices.value = emptyList()
                        pairings.value = emptyList()
                    }
                }) { Text("Log out") }
            }
            (joinResult.value as? String)?.let { Text(it) }
            // Shown at the bottom in both the signed-in and signed-out views.
            message.value?.let { Text(it) }
            // An empty login message shows nothing.
            loginMessage.value.takeIf { it.isNotEmpty() }?.let { Text(it) }
        }
    }
}

/**
 * The later transfer screen's incoming preview dialog, framed as the built transfers screen's
 * IncomingPreviewDialog (close button, the file's name as title); its text is the first commit's
 * AttachmentContent: a loading row, an error, or the preview of each kind, where a private playback
 * buffer, once opened, replaces the video's still frame and the audio's launch row.
 */
@Composable
fun PeerActionDialog(
    name: String,
    loading: Boolean,
    preview: ClosableResource?,
    error: String?,
    playback: SecureMediaBuffer?,
    playbackLoading: Boolean,
    playbackError: String?,
    onPlayback: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A tap outside and the close button both call onDismiss; there is no separate confirm action.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        title = { Text(name) },
        text = {
            plainContent(AttachmentContent(loading, error, preview, playback, playbackLoading, playbackError, { onPlayback() }))
        },
    )
}

/** The playback launch row of the preview dialog: the built transfers screen's PlaybackLaunch. */
@Composable
fun progressOrMessage(loading: Boolean, playbackError: String?, onLaunchPlayback: () -> Unit) =
    PlaybackLaunch(loading, playbackError, onLaunchPlayback)

/** The audio waveform of the preview dialog: the built transfers screen's Waveform. */
@Composable
fun ItemStrip(samples: List<Float>) = Waveform(samples)

/** The duration text of the preview dialog: the built transfers screen's formatDuration. */
fun formatDuration2(milliseconds: Long): String = formatDuration(milliseconds)

/**
 * The private player of an opened media buffer, as the built transfers screen's
 * PrivateMediaPlayback plays its verified playback: the player reads the buffer's bytes (which
 * carry no MIME type, so the player detects the container) and is released with the buffer's
 * composition; video is clipped to the buffer's outline (MediaOutlineProvider).
 */
@Composable
fun privateMediaView(buffer: SecureMediaBuffer) =
    PrivateMediaPlayer(buffer, null, buffer.kind, MediaOutlineProvider(buffer)) { requireNotNull(buffer.data) { "private playback is closed" } }

/**
 * One row of the later active-invites list: the built circle screen's ActiveInviteRow (show QR,
 * discoverable, revoke), called with its invite and the three actions in the same order.
 */
@Composable
fun CircleStatusPanel(invite: ActiveCircleInvite, onShowQr: () -> Unit, onToggleDiscovery: () -> Unit, onRevoke: () -> Unit) =
    ActiveInviteRow(invite, onShowQr, onToggleDiscovery, onRevoke)

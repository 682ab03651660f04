/*
 * Renders the contact panel of a direct chat from a class whose constructor holds every input, so
 * calling an instance draws the UI. The panel has a trust button, a capped alias field with a save
 * button, mute, block and report actions, and an unverified-fingerprint warning. Below these sit
 * buttons to attach a file, open the video circle, and copy or verify the fingerprint. Results
 * leave only through engine calls and the passed-in state holders: safetyEpoch, safetyMessage,
 * filePreparationMessage and showingVideoCircle. The panel never changes muted, blocked or
 * verified itself, so their labels change only when the caller passes new values.
 */
package app.renbero.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.PeerInfo
import app.renbero.protocol.hexToBytes

/**
 * Contact controls of a direct chat: trust, alias, safety actions and file attachment.
 */
private class DmChatScreenContent(
    private val filesGranted: Boolean,
    private val chatGranted: Boolean,
    private val blocked: Boolean,
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val filePreparationMessage: MutableState<String?>,
    private val fingerprint: String?,
    private val verified: Boolean,
    private val aliasDraft: MutableState<String>,
    private val engine: MeshEngine,
    private val peerHex: String,
    private val context: Context,
    private val peer: PeerInfo?,
    private val muted: Boolean,
    private val safetyEpoch: MutableIntState,
    private val safetyMessage: MutableState<String?>,
    private val showingVideoCircle: MutableState<Boolean>,
    private val onTrust: () -> Unit,
    private val onVerify: () -> Unit,
) {
    /**
     * Declaring invoke as an operator lets the caller write instance() inside composition, like a
     * plain composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TextButton(
                onClick = onTrust,
                modifier = Modifier.fillMaxWidth(),
            ) { TrustButtonLabel(chatGranted, filesGranted) }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The draft is cut to 32 characters on each edit, so pasting 40 characters keeps
                // the first 32; keying remember on aliasDraft keeps the same lambda across
                // recompositions.
                OutlinedTextField(
                    value = aliasDraft.value,
                    onValueChange = remember(aliasDraft) { { value -> aliasDraft.value = value.take(32) } },
                    modifier = Modifier.weight(1f),
                    label = { AliasFieldLabel() },
                    singleLine = true,
                )
                // aliasDraft.value is read when the button is clicked, not when the lambda is
                // remembered, so the latest draft is saved; this call takes peerHex as bytes while
                // the safety calls take the hex string.
                val onSetAlias: () -> Unit = remember(engine, peerHex, aliasDraft) {
                    { engine.setPeerAlias(peerHex.hexToBytes(), aliasDraft.value) }
                }
                TextButton(onClick = onSetAlias) { SetAliasLabel() }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // muted is a remember key because the lambda captures it: for muted = false the
                // click sends setPeerMuted(peerHex, true) and shows dm_muted, and a stale lambda
                // would keep sending the old target.
                val onMuteClick: () -> Unit = remember(engine, peerHex, muted, context) {
                    {
                        // Only a true result bumps the epoch and sets a message; a false result
                        // leaves both untouched, so a failed toggle shows nothing.
                        if (engine.setPeerMuted(peerHex, !muted)) {
                            safetyEpoch.intValue += 1
                            safetyMessage.value = context.getString(
                                if (muted) R.string.dm_unmuted else R.string.dm_muted
                            )
                        }
                    }
                }
                TextButton(onClick = onMuteClick) { MuteButtonLabel(muted) }
                // Same pattern as mute, keyed on blocked so each click asks for the opposite of
                // the current blocked value.
                val onBlockClick: () -> Unit = remember(engine, peerHex, blocked, context) {
                    {
                        if (engine.setPeerBlocked(peerHex, !blocked)) {
                            safetyEpoch.intValue += 1
                            safetyMessage.value = context.getString(
                                if (blocked) R.string.dm_unblocked else R.string.dm_blocked
                            )
                        }
                    }
                }
                TextButton(onClick = onBlockClick) { BlockButtonLabel(blocked) }
                val onReportClick: () -> Unit = remember(engine, peerHex, context) {
                    {
                        // A report toggles no state, so the epoch is not bumped; a null id shows
                        // the failure text, and any other id is placed into the saved message.
                        val id = engine.reportPeer(peerHex)
                        safetyMessage.value = if (id != null) {
                            context.getString(R.string.dm_report_saved, id)
                        } else {
                            context.getString(R.string.dm_report_failed)
                        }
                    }
                }
                TextButton(onClick = onReportClick) { ReportLabel() }
            }
            // The latest safety result stays on screen until a later action replaces it.
            safetyMessage.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // With no fingerprint there is nothing to verify, so the warning appears only for a
            // known but unverified fingerprint.
            if (fingerprint != null && !verified) {
                Text(
                    text = stringResource(R.string.dm_unverified_warning),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The block and permission check runs at click time; the opening message is set
                // before the launch so it is visible while the picker starts.
                val onFileClick: () -> Unit = remember(blocked, filesGranted, context, filePicker) {
                    {
                        if (!blocked && filesGranted) {
                            filePreparationMessage.value = context.getString(R.string.file_picker_opening)
                            runCatching {
                                filePicker.launch(arrayOf("*/*"))
                            }.onFailure { error ->
                                val reason = error.message ?: context.getString(R.string.file_unknown_error)
                                // If launch throws, the opening text is replaced by a failure text
                                // that carries the exception message, or a fallback when that
                                // message is null.
                                filePreparationMessage.value = context.getString(R.string.file_picker_failed, reason)
                            }
                        } else {
                            filePreparationMessage.value = context.getString(R.string.file_attach_blocked)
                        }
                    }
                }
                TextButton(onClick = onFileClick) { AttachFileLabel() }
                val onVideoCircleClick: () -> Unit = remember { { showingVideoCircle.value = true } }
                // Unlike the file button, which shows a message when refused, this button is
                // simply disabled under the same blocked or missing-permission condition.
                TextButton(
                    onClick = onVideoCircleClick,
                    enabled = !blocked && filesGranted,
                ) { VideoCircleLabel() }
                val onCopyClick: () -> Unit = remember(fingerprint, context) {
                    {
                        if (fingerprint != null) {
                            // The null check repeats the button's enabled condition, and the clip
                            // is stored with the label "fingerprint".
                            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            manager.setPrimaryClip(ClipData.newPlainText("fingerprint", fingerprint))
                        }
                    }
                }
                TextButton(onClick = onCopyClick, enabled = fingerprint != null) { CopyFingerprintLabel() }
                // The button is enabled only for a present, unverified fingerprint whose peer has
                // authenticatedAnnounce exactly true, so a null peer disables it.
                TextButton(
                    onClick = onVerify,
                    enabled = fingerprint != null && !verified && peer?.authenticatedAnnounce == true,
                ) { VerifyLabel() }
            }
            // The file status uses the primary color, which sets it apart from the error-colored
            // unverified warning.
            filePreparationMessage.value?.let { status ->
                Text(
                    text = status,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
        }
    }
}

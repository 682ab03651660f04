/*
 * Shows the known people on the mesh as one row per identity and lets the user open one.
 * PeopleScreen collects the mesh engine's peer list and trust requests as Compose state, groups
 * the peers by person, and shows an empty-state message when the grouping yields nobody. For each
 * person it works out two flags from the preferred device: a pending incoming trust request, and
 * active chat trust. PersonRow turns these flags, plus the device's verification and connection
 * state, into lines of text, and a tap passes the person's identity key to the caller.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.mesh.PersonInfo
import app.renbero.mesh.groupPeersByPerson
import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.TrustRequestDirection
import app.renbero.store.TrustRequestStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PeopleScreen(
    onOpenPerson: (identityKey: String) -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    // The cast assumes the application object is always a RenbeRoApp, and it throws otherwise.
    val app = LocalContext.current.applicationContext as RenbeRoApp
    // Each new value emitted by these flows recomposes the screen, so the list and its badges
    // follow the engine's state.
    val peers by app.meshEngine.peers.collectAsState()
    val trustRequests by app.meshEngine.trustRequests.collectAsState()
    // Regrouped on every recomposition from the current peer snapshot.
    val people = groupPeersByPerson(peers)

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.people_title)) }) },
        bottomBar = bottomBar,
    ) { padding ->
        if (people.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    stringResource(R.string.people_empty_title),
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    stringResource(R.string.people_empty_body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The leading gap is a list item rather than padding, so it scrolls away with the
                // rows.
                item { Spacer(Modifier.height(8.dp)) }
                // Keying by identity key keeps each row's state attached to its person when the
                // order changes; LazyColumn throws if two people share a key.
                items(people, key = { it.identityKey }) { person ->
                    val isIncoming = trustRequests.any {
                        // Only a pending incoming request from the preferred device counts, not
                        // one from the person's other devices. The hex forms are compared ignoring
                        // case, so a requester id of "AB12" matches a device id of "ab12".
                        it.direction == TrustRequestDirection.INCOMING &&
                            it.status == TrustRequestStatus.PENDING &&
                            it.request.requesterPeerId.toHex().equals(person.preferredDevice.idHex(), ignoreCase = true)
                    }
                    // This is queried during composition for every visible row, and only for the
                    // preferred device.
                    val activeChat = app.meshEngine.hasActiveTrust(
                        person.preferredDevice.idHex(),
                        TrustCapability.CHAT,
                    )
                    PersonRow(
                        info = person,
                        isIncomingRequest = isIncoming,
                        isActiveChat = activeChat,
                        onClick = { onOpenPerson(person.identityKey) },
                    )
                }
            }
        }
    }
}

@Composable
private fun PersonRow(
    info: PersonInfo,
    isIncomingRequest: Boolean,
    isActiveChat: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                info.displayName ?: stringResource(R.string.peer_unknown),
                style = MaterialTheme.typography.titleSmall,
            )
            // The profile-name line appears only when alias and nickname are both non-blank and
            // differ. The !! below relies on this non-blank check.
            if (!info.preferredDevice.alias.isNullOrBlank() &&
                !info.preferredDevice.nickname.isNullOrBlank() &&
                info.preferredDevice.alias != info.preferredDevice.nickname
            ) {
                Text(
                    stringResource(R.string.peer_profile_name, info.preferredDevice.nickname!!),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
                )
            }
            // Three linked devices give the count label. A single device gives its name, or the
            // unknown-device label, followed by the first eight hex characters of its id.
            val deviceLabel = if (info.devices.size > 1) {
                stringResource(R.string.people_linked_devices, info.devices.size)
            } else {
                info.preferredDevice.deviceName?.let {
                    // take(8) returns the whole id when it is shorter than eight characters.
                    stringResource(R.string.peer_device_and_id, it, info.preferredDevice.idHex().take(8))
                } ?: stringResource(R.string.peer_device_unknown_and_id, info.preferredDevice.idHex().take(8))
            }
            Text(
                deviceLabel,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
            )
            Text(
                when {
                    isIncomingRequest -> stringResource(R.string.trust_incoming_badge)
                    isActiveChat -> stringResource(R.string.trust_active_chat)
                    // This case needs both flags; if only one holds, the check falls through to
                    // the single-flag cases below.
                    info.preferredDevice.fingerprintVerified && info.preferredDevice.connected -> stringResource(R.string.people_verified_nearby)
                    info.preferredDevice.fingerprintVerified -> stringResource(R.string.people_verified_offline)
                    info.preferredDevice.connected -> stringResource(R.string.people_needs_verification)
                    else -> stringResource(R.string.people_seen_before)
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
            )
        }
        // The trailing label is only text; the tap is handled by the clickable Row around it.
        Text(stringResource(R.string.people_open_person), color = MaterialTheme.colorScheme.primary)
    }
}

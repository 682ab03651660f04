/*
 * Shows a full-screen list of active circle invites under a heading, with a close button below.
 * Each row is drawn by ActiveInviteRow, and the caller's per-invite callbacks are wrapped into
 * no-argument lambdas that capture that row's invite.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.renbero.R
import app.renbero.circle.ActiveCircleInvite

/**
 * Holds no state of its own, so with an empty list only the heading and the close button appear.
 */
@Composable
internal fun ActiveCircleInvitesContent(
    invites: List<ActiveCircleInvite>,
    onShowQr: (ActiveCircleInvite) -> Unit,
    onToggleDiscovery: (ActiveCircleInvite) -> Unit,
    onRevoke: (ActiveCircleInvite) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.circles_active_invites),
            style = MaterialTheme.typography.headlineSmall,
        )
        // Weight 1 gives the list all the height left over, so a long list scrolls and does not
        // push the close button off screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying by id keeps each row tied to its invite when invites are revoked or
            // reordered, and LazyColumn rejects duplicate keys, so ids must be unique.
            items(invites, key = { it.id }) { invite ->
                ActiveInviteRow(
                    invite = invite,
                    onShowQr = { onShowQr(invite) },
                    onToggleDiscovery = { onToggleDiscovery(invite) },
                    onRevoke = { onRevoke(invite) },
                )
            }
        }
        // Calls onDismiss only, so hiding the screen is left to the caller.
        TextButton(onClick = onDismiss) {
            Text(stringResource(R.string.action_close))
        }
    }
}

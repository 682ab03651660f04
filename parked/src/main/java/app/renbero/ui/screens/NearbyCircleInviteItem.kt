/*
 * Shows one nearby circle invite as a column of text with a verify button. The invite's enrollment
 * bundle is decoded once per invite id to show when the invite was created and how long until it
 * expires. The caller owns the selected and sas holders, and pressing the button updates both.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import app.renbero.R
import app.renbero.circle.CircleEnrollmentCandidate
import app.renbero.mesh.DiscoveredCircleInvite
import app.renbero.shared.circle.CircleEnrollmentQrCodec

@Composable
internal fun NearbyCircleInviteItem(
    invite: DiscoveredCircleInvite,
    candidate: CircleEnrollmentCandidate,
    selected: MutableState<CircleEnrollmentCandidate?>,
    sas: MutableState<String?>,
) {
    // Decoding reruns only when a different invite id is shown; a null result hides the
    // creation-time line below.
    val requestPreview = remember(invite.id) {
        CircleEnrollmentQrCodec.decode(invite.offer.enrollmentBundle)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        Text(
            invite.offer.publicLabel.ifEmpty {
                // With no public label, the first 8 hex characters of the circle id (its first
                // four bytes) name the invite.
                stringResource(
                    R.string.circles_unnamed_invite,
                    candidate.circleId.copyBytes().toHex().take(8),
                )
            },
            style = MaterialTheme.typography.titleMedium,
        )
        Text(stringResource(R.string.circles_invited_by, candidate.displayName))
        // The fingerprint is split into four-character groups and at most eight are shown, so
        // "ABCDEFGH" reads "ABCD EFGH".
        Text(candidate.fingerprint.chunked(4).take(8).joinToString(" "), fontFamily = FontFamily.Monospace)
        Text(stringResource(R.string.circles_member_count_claim, invite.offer.memberCount))
        requestPreview?.let {
            Text(
                stringResource(R.string.circles_invite_created_at, formatInviteTimestamp(it.invite.issuedAtMs)),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Seconds since the invite was issued and seconds until it expires, never negative.
        Text(
            stringResource(
                R.string.circles_invite_age_remaining,
                ((System.currentTimeMillis() - (requestPreview?.invite?.issuedAtMs ?: 0L)) / 1_000).coerceAtLeast(0L),
                (((requestPreview?.invite?.expiresAtMs ?: 0L) - System.currentTimeMillis()) / 1_000).coerceAtLeast(0L),
            ),
            style = MaterialTheme.typography.bodySmall,
        )
        // The click lambda is rebuilt only when the invite or candidate changes.
        val inviteKey = remember(invite, candidate) {
            {
                // Pressing an invite that is already selected clears the selection; otherwise this
                // candidate replaces any other one.
                selected.value = if (selected.value?.discoveryId == invite.id) null else candidate
                // Every press clears sas, so no code from an earlier selection is left behind.
                sas.value = null
            }
        }
        Button(onClick = inviteKey) { Text(stringResource(R.string.circles_verify_and_continue)) }
    }
}

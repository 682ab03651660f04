/*
 * Builds the Compose UI for the circles screen from store health values, lists of invites, pending
 * joins and circle summaries, and state holders owned by the caller. Each holder is exposed as a
 * delegated property, so click handlers write straight back into the caller's state. A single
 * health check over four stores decides which actions are enabled and whether the circle list or a
 * fail-closed message is shown. Every handler that changes data through the enrollment service
 * then increments refreshVersion and, where an outcome exists, shows it in status. List rows come
 * from CircleSummaryItemContent, which receives several of the same holders.
 */
package app.renbero.ui.screens

import android.Manifest
import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.ActiveCircleInvite
import app.renbero.circle.CircleContentEnvelopeStoreHealth
import app.renbero.circle.CircleDeliveryTrackerHealth
import app.renbero.circle.CircleEnrollmentCandidate
import app.renbero.circle.CircleIndexEnvelopeStoreHealth
import app.renbero.circle.CircleMemberSummary
import app.renbero.circle.CircleStateStoreHealth
import app.renbero.circle.CircleStateSummary
import app.renbero.circle.PendingCircleJoin
import app.renbero.shared.circle.CircleId
import app.renbero.protocol.toHex

/**
 * Lists, health values and the sync count are fixed for the life of an instance. The MutableState
 * and MutableIntState parameters are shared with the caller, and reads and writes go through them.
 */
class CirclesScreenContent(
    private val health: CircleStateStoreHealth,
    private val syncHealth: CircleIndexEnvelopeStoreHealth,
    private val contentHealth: CircleContentEnvelopeStoreHealth,
    private val deliveryHealth: CircleDeliveryTrackerHealth,
    private val encryptedSyncCount: Int,
    private val activeInvites: List<ActiveCircleInvite>,
    private val app: RenbeRoApp,
    private val pendingJoins: List<PendingCircleJoin>,
    private val summaries: List<CircleStateSummary>,
    private val context: Context,
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val statusDelegate: MutableState<String?>,
    private val refreshDelegate: MutableIntState,
    private val discoveringDelegate: MutableState<Boolean>,
    private val candidateDelegate: MutableState<CircleEnrollmentCandidate?>,
    private val sasDelegate: MutableState<String>,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val scanningDelegate: MutableState<Boolean>,
    private val cameraGrantedDelegate: MutableState<Boolean>,
    private val inviteQrDelegate: MutableState<ActiveCircleInvite?>,
    private val managingInvitesDelegate: MutableState<Boolean>,
    private val pendingRemovalDelegate: MutableState<Pair<CircleId, CircleMemberSummary>?>,
    private val fileCircleDelegate: MutableState<CircleId?>,
) {
    /**
     * Delegating to the passed holders means a write such as status = ... updates the caller's
     * state, so any composable reading that state recomposes.
     */
    var status by statusDelegate
    var refreshVersion by refreshDelegate
    var discovering by discoveringDelegate
    var candidate by candidateDelegate
    var sas by sasDelegate
    var scanning by scanningDelegate
    /**
     * Declared val, so this class only reads the camera grant and never sets it.
     */
    val cameraGranted by cameraGrantedDelegate
    var inviteQr by inviteQrDelegate
    var managingInvites by managingInvitesDelegate
    var pendingRemoval by pendingRemovalDelegate
    var fileCircle by fileCircleDelegate

    @Composable
    fun Content(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Circle actions are only enabled while every store reports healthy.
            val healthy =
                health == CircleStateStoreHealth.HEALTHY && syncHealth == CircleIndexEnvelopeStoreHealth.HEALTHY && contentHealth == CircleContentEnvelopeStoreHealth.HEALTHY && deliveryHealth == CircleDeliveryTrackerHealth.HEALTHY
            // A single heading reports storage state: primary colour with the healthy string, or
            // error colour with the corrupt string.
            Text(
                stringResource(
                    if (healthy) R.string.circles_storage_healthy else R.string.circles_storage_corrupt
                ),
                Modifier.padding(top = 12.dp),
                color = if (healthy) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                stringResource(R.string.circles_security_note),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
                style = MaterialTheme.typography.bodySmall,
            )
            // The envelope count is hidden when any store is unhealthy.
            if (healthy) {
                Text(
                    stringResource(
                        R.string.circles_sync_envelopes,
                        encryptedSyncCount
                    ),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp
                ),
            ) {
                // createCircle returns a pair, and only its first element is used, mapped to a
                // string resource. context.getString is used because stringResource can only be
                // called during composition, not inside onClick.
                Button(
                    onClick = {
                        status = context.getString(
                            app.circleEnrollmentService.createCircle().first.messageResource()
                        )
                        refreshVersion++
                    },
                    enabled = healthy,
                ) {
                    Text(stringResource(R.string.circles_create))
                }
                // Clearing candidate, sas and status first removes the results of any earlier
                // attempt before mesh discovery starts.
                OutlinedButton(
                    onClick = {
                        discovering = true
                        candidate = null
                        sas = ""
                        status = null
                        app.meshEngine.startCircleDiscovery()
                    },
                    enabled = healthy,
                ) {
                    Text(stringResource(R.string.circles_discover))
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp
                ),
            ) {
                // The scanning flag is set whether or not the camera is granted. The permission
                // request is only launched when cameraGranted is false.
                OutlinedButton(
                    onClick = {
                        scanning = true
                        candidate = null
                        sas = ""
                        status = null
                        if (!cameraGranted) {
                            // The grant result is returned to the callback registered with this
                            // launcher, not to this handler.
                            cameraPermission.launch(Manifest.permission.CAMERA)
                        }
                    },
                    enabled = healthy,
                ) {
                    Text(stringResource(R.string.circles_scan_invite))
                }
            }
            if (activeInvites.isNotEmpty()) {
                Text(
                    stringResource(R.string.circles_active_invites),
                    style = MaterialTheme.typography.titleSmall,
                )
                // At most three invites are listed inline.
                for (invite in activeInvites.take(3)) {
                    // The three lambdas show the invite's QR, toggle discoverability and revoke
                    // the invite. The toggle sends the inverse of the value in this snapshot, so a
                    // discoverable invite is set to false.
                    ActiveInviteRow(
                        invite,
                        { inviteQr = invite },
                        {
                            app.circleEnrollmentService.setInviteDiscoverable(
                                invite.id,
                                !invite.discoverable
                            )
                            refreshVersion++
                        },
                        {
                            app.circleEnrollmentService.revokeInvite(invite.id)
                            refreshVersion++
                        },
                    )
                }
                // With five active invites, three rows appear above this button, and the other two
                // are reached only through the manage view.
                TextButton(
                    onClick = { managingInvites = true },
                ) {
                    Text(stringResource(R.string.circles_manage_invites))
                }
            }
            // Nothing is drawn while status is null, which is the state the discover and scan
            // buttons leave it in.
            status?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Pending controls are reported only when all stores are healthy and the dispatcher's
            // count is above zero.
            if (healthy && app.circleControlDispatcher.pendingCount() > 0) {
                Text(
                    stringResource(
                        R.string.circles_pending_controls,
                        app.circleControlDispatcher.pendingCount()
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Each pending join gets its own block with a heading, a short identity and an approve
            // button. These blocks are not wrapped in the healthy check.
            for (join in pendingJoins) {
                Column(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp)
                ) {
                    Text(
                        stringResource(R.string.circles_pending_join),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Shows only the first 16 hex characters of the root identity. At two
                    // characters per byte, that is its first 8 bytes.
                    Text(
                        join.rootIdentityId.copyBytes().toHex().take(16),
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The approval result is mapped to a message shown in status, and
                    // refreshVersion is then increased.
                    Button(
                        onClick = {
                            status = context.getString(
                                app.circleEnrollmentService.approvePendingJoin(join.id)
                                    .messageResource()
                            )
                            refreshVersion++
                        },
                    ) {
                        Text(stringResource(R.string.circles_approve_join))
                    }
                }
            }
            // The unhealthy branch is checked first, so the fail-closed message replaces both the
            // empty text and the list even when summaries exist.
            if (!healthy) {
                Text(
                    stringResource(R.string.circles_fail_closed),
                    color = MaterialTheme.colorScheme.error,
                )
            } else if (summaries.isEmpty()) {
                Text(
                    stringResource(R.string.circles_empty),
                    Modifier.padding(top = 20.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Only a non-empty summary list on healthy storage reaches the lazy list.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One row renderer is built per run of the LazyColumn content block and shared
                    // by every item. It receives the summaries together with the same status,
                    // refresh, QR, removal and file-circle holders, so changes made from a row
                    // show on this screen.
                    val row = CircleSummaryItemContent(
                        summaries, app, context, filePicker, inviteQrDelegate, statusDelegate,
                        refreshDelegate, pendingRemovalDelegate, fileCircleDelegate,
                    )
                    // Items are keyed by the hex of each circle id, so a row keeps its identity
                    // when the list order changes. Index it is passed to the shared renderer
                    // together with the item scope.
                    items(
                        summaries.size,
                        key = CircleItemsKey<CircleStateSummary>({ it.circleId.copyBytes().toHex() }, summaries),
                        contentType = CircleItemsContentType<CircleStateSummary>(CircleItemsDefaultKey, summaries),
                    ) { row(this, it) }
                }
            }
        }
    }

}

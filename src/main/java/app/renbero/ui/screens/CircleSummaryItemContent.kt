/*
 * Renders one row of a lazy list of circle summaries. Given an item index, it reads that circle's
 * summary, then queries the app's enrollment, messaging and group-file services for members,
 * messages, deliveries and epoch-key state, and passes all of it with ten action objects to
 * CircleSummaryRow. The actions share the screen's state holders (status text, refresh counter,
 * invite QR, pending removal, file target), so any action can update what the whole screen shows.
 */
package app.renbero.ui.screens

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.renbero.RenbeRoApp
import app.renbero.circle.CircleStateSummary
import android.net.Uri
import app.renbero.circle.ActiveCircleInvite
import app.renbero.circle.CircleMemberSummary
import app.renbero.shared.circle.CircleId

/**
 * Implements the composable (LazyItemScope, Int) function type so one instance can serve as the
 * item content for every index.
 */
internal class CircleSummaryItemContent(
    private val items: List<CircleStateSummary>,
    private val app: RenbeRoApp,
    private val context: Context,
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val inviteQr: MutableState<ActiveCircleInvite?>,
    private val status: MutableState<String?>,
    private val refresh: MutableIntState,
    private val pendingRemoval: MutableState<Pair<CircleId, CircleMemberSummary>?>,
    private val fileCircle: MutableState<CircleId?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, so the list's item count has to match items.size.
        val summary = items[i]
        // These service reads are not remembered and run again on every recomposition of the row.
        val members = app.circleEnrollmentService.members(summary.circleId)
        val messages = app.circleMessagingService.messages(summary.circleId)
        val deliveries = app.circleGroupFileService.deliveries(summary.circleId)
        val incomingDeliveries = app.circleGroupFileService.incomingDeliveries(summary.circleId)
        val deliverySummaries = app.circleMessagingService.deliverySummaries(summary.circleId)
        val epochKeyDelivery = app.circleEnrollmentService.epochKeyDelivery(summary.circleId)
        val canRedistribute = app.circleEnrollmentService.canRedistributeEpochKey(summary.circleId)
        // Each action is rebuilt only when its keys change; the state holders are captured at
        // creation and are not part of the keys.
        val action0 = remember(app, summary, context) { CirclesScreenInviteAction(app, summary, context, inviteQr, status, refresh) }
        val action1 = remember(summary) { MemberRemovalRequest(summary, pendingRemoval) }
        val action2 = remember(app, summary, context) { SendCircleText(app, summary, context, status, refresh) }
        val action3 = remember(summary, filePicker) { PickCircleFile(summary, filePicker, fileCircle) }
        val action4 = remember(app, summary, context) { RetryCircleMessage(app, summary, context, status, refresh) }
        val action5 = remember(app, summary, context) { RetryGroupFile(app, summary, context, status, refresh) }
        // Keyed without summary because this action takes no circle, so it survives summary
        // changes.
        val action6 = remember(context, app) { AcceptIncomingFile(context, app, status, refresh) }
        val action7 = remember(app, summary, context) { CancelGroupFile(app, summary, context, status, refresh) }
        val action8 = remember(app, summary, context) { RetryEpochKeyDelivery(app, summary, context, status, refresh) }
        val action9 = remember(app, summary, context) { RequestEpochKeyRecovery(app, summary, context, status, refresh) }
        // Arguments are positional, so their order must match CircleSummaryRow's parameters
        // exactly.
        CircleSummaryRow(summary, members, action0, action1, messages, deliveries, incomingDeliveries, deliverySummaries, epochKeyDelivery, canRedistribute, action2, action3, action4, action5, action6, action7, action8, action9)
    }
}

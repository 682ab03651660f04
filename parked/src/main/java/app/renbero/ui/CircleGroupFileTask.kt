/*
 * Sends the file from an incoming transfer to the member's circle through the circle repository
 * and reports back in Compose state. The result's ordinal picks a message formatted with name, and
 * any thrown exception picks the protocol-failure message instead.
 */
package app.renbero.ui

import android.content.Context
import app.renbero.RenbeRoApp
import app.renbero.R
import androidx.compose.runtime.MutableState
import app.circle.envelope.CircleMemberRef
import app.renbero.transfer.IncomingTransferSummary

private suspend fun circleGroupFileTask(
  app: RenbeRoApp,
  member: CircleMemberRef,
  fileRef: IncomingTransferSummary,
  context: Context,
  name: String,
  result: MutableState<String?>,
  busy: MutableState<Boolean>,
  pendingResult: MutableState<Any?>,
) {
  // runCatching turns every exception from sendGroupFile into a failure result, so the code below
  // handles both outcomes without a try block.
  val action = runCatching {
    app.circleRepository().sendGroupFile(member.circleId, fileRef.id)
  }
  if (action.isSuccess) {
    // One message per result constant, in declaration order.
    val textId = when (action.getOrThrow().ordinal) {
      0 -> 2131821716
      1 -> 2131821715
      2 -> 2131821712
      3 -> 2131821713
      else -> throw NoWhenBranchMatchedException()
    }
    result.value = context.getString(textId, name)
  }
  if (action.isFailure) result.value = context.getString(R.string.circle_group_file_protocol_failure)
  // Both flags are reset after either branch, so the busy indicator and any pending result clear
  // once the send has been decided.
  busy.value = false
  pendingResult.value = null
}

/*
 * Sends a picked file to a circle through the group-file service. It then shows the result's
 * message resource as status text and raises the refresh counter so that readers of it recompose.
 */
package app.renbero.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.renbero.RenbeRoApp
import app.renbero.shared.circle.CircleId

internal suspend fun sendCircleFile(
    app: RenbeRoApp,
    target: CircleId,
    uri: Uri,
    context: Context,
    status: MutableState<String?>,
    refresh: MutableIntState,
) {
    val result = app.circleGroupFileService.send(target, uri)
    setCircleStatus(status, context.getString(result.messageResource()))
    // Adding one to the current count always changes the value, so repeated sends each trigger a
    // refresh.
    setRefreshCount(refresh, refreshCount(refresh) + 1)
}

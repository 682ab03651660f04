/*
 * Renders the join button for a scanned circle invite: a click sends the candidate and the typed
 * six-digit code to the enrollment service and shows the localized result in the shared status.
 * Only a JOIN_REQUEST_SENT result also stops scanning and bumps the refresh counter.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.circle.CircleEnrollmentCandidate
import app.renbero.circle.CircleEnrollmentResult
import app.renbero.mesh.PairingReadiness

internal class CirclesScreen13(
    private val app: RenbeRoApp,
    private val context: Context,
    private val candidate: MutableState<CircleEnrollmentCandidate?>,
    private val sas: MutableState<String>,
    private val status: MutableState<String?>,
    private val scanning: MutableState<Boolean>,
    private val refresh: MutableIntState,
) {

    @Composable
        operator fun invoke() {
        val candidateValue = candidate.value

        fun onClick() {
            // A click cannot reach here with a null candidate, because a null candidate's
            // readiness is null, not READY, which keeps the button disabled.
            val result = app.circleEnrollmentService.confirmAndRequestJoin(requireNotNull(candidateValue), sas.value)
            status.value = context.getString(result.messageResource())
            if (result == CircleEnrollmentResult.JOIN_REQUEST_SENT) {
                scanning.value = false
                // Incrementing refresh lets anything reading this counter recompose or reload
                // after a request is sent.
                refresh.intValue++
            }
        }
        // Joining needs a reachable inviter and the full six-digit code.
        Button(
            ::onClick,
            enabled = candidateValue?.readiness == PairingReadiness.READY && sas.value.length == 6,
            content = ComposableSingletons.CirclesScreenKt.lambda_10,
        )
}
}

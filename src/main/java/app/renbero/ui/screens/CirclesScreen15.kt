/*
 * Shows the panel for joining a circle by invite, choosing one of three states from shared
 * MutableState values. Without camera permission, it shows a button that asks for the CAMERA
 * permission through the given launcher. With permission but no candidate, a QR preview passes
 * each decoded string to the enrollment service, and a string that parses becomes the candidate.
 * Once a candidate exists, it shows the inviter's details and a code field that writes into sas,
 * the same state CirclesScreen13 checks before enabling its join button.
 */
package app.renbero.ui.screens

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleEnrollmentCandidate
import app.renbero.mesh.PairingReadiness

internal class CirclesScreen15(
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val app: RenbeRoApp,
    private val context: Context,
    private val cameraGranted: MutableState<Boolean>,
    private val candidate: MutableState<CircleEnrollmentCandidate?>,
    private val status: MutableState<String?>,
    private val sas: MutableState<String>,
) {

    @Composable
        operator fun invoke() {
        val launcher = cameraPermission
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Reading candidate.value inside the Column means that setting the candidate
            // recomposes this block and swaps the camera preview for the details view.
            val candidateValue = candidate.value
            if (!cameraGranted.value) {
                Text(stringResource(R.string.pairing_camera_required))
                fun requestCameraPermission() {
                    launcher.launch(Manifest.permission.CAMERA)
                }
                Button(::requestCameraPermission, content = ComposableSingletons.CirclesScreenKt.lambda_13)
            } else {
                if (candidateValue == null) {
                    fun onResult(value: String) {
                        val parsed =
                            app.circleEnrollmentService.inspect(
                                value,
                            )
                                ?: run {
                                    status.value = context.getString(R.string.circles_invalid_invite)
                                    // This return leaves only onResult, so the candidate stays
                                    // null and the preview keeps scanning for another code.
                                    return
                                }
                        candidate.value = parsed
                    }
                    QrCameraPreview(
                        ::onResult,
                        Modifier.fillMaxWidth().height(260.dp),
                    )
                } else {
                    Text(text = candidateValue.displayName, style = MaterialTheme.typography.titleMedium)
                    // The fingerprint is split into 4-character groups and only the first 8 groups
                    // are shown, so at most 32 characters appear; for example "0123456789ab..."
                    // becomes "0123 4567 89ab ...".
                    Text(text = candidateValue.fingerprint.chunked(4).take(8).joinToString(" "), fontFamily = FontFamily.Monospace)
                    // When the member count is null, the line is left out.
                    candidateValue.currentMemberCount?.let { count ->
                        Text(stringResource(R.string.circles_invite_members, count))
                    }
                    Text(text = stringResource(R.string.pairing_compare_sas, candidateValue.sas))
                    // A candidate that is not READY gets this warning, and CirclesScreen13 keeps
                    // its join button disabled until readiness changes.
                    if (candidateValue.readiness != PairingReadiness.READY) {
                        Text(
                            text = stringResource(R.string.circles_inviter_nearby),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }

                    // Keep only digits, at most six of them.
                    fun onValueChange(it: String) {
                        // For example, pasting "12-34 5678" stores "123456", which is what the
                        // join button's length check of six expects.
                        sas.value = it.filter(Character::isDigit).take(6)
                    }
                    OutlinedTextField(
                        value = sas.value,
                        onValueChange = ::onValueChange,
                        label = ComposableSingletons.CirclesScreenKt.lambda_14,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                    )
                }
            }
        }
}
}

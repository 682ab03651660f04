/*
 * Shows a sheet for joining a circle found nearby, in two modes chosen by whether `selected` holds
 * a pair: a list of discovered invites, or a verification view for the chosen one. The caller owns
 * the `selected`, `sas` and `tick` state, and this function only writes it: tapping a card sets
 * `selected`, typing fills `sas`, and refresh bumps `tick`. In the verification view, the
 * candidate and the typed code go to `app.circleEnrollmentService.confirmAndRequestJoin`, and its
 * result is handed to `onResult`.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleEnrollmentCandidate
import app.renbero.circle.CircleEnrollmentResult
import app.renbero.mesh.DiscoveredCircleInvite
import app.renbero.mesh.PairingReadiness

/** Content of the nearby invite discovery sheet (searching list / verification). */
@Composable
internal fun NearbyCircleInvitesContent(
    found: List<Pair<DiscoveredCircleInvite, CircleEnrollmentCandidate>>,
    app: RenbeRoApp,
    onOpenQr: () -> Unit,
    onResult: (CircleEnrollmentResult) -> Unit,
    onDismiss: () -> Unit,
    selected: MutableState<Pair<DiscoveredCircleInvite, CircleEnrollmentCandidate>?>,
    sas: MutableState<String>,
    tick: MutableIntState,
) {
    Column(
        Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.circles_nearby_title), style = MaterialTheme.typography.headlineSmall)
        // Reading `selected.value` once into a local lets the else branch destructure it as
        // non-null, and both branches see the same snapshot.
        val chosen = selected.value
        if (chosen == null) {
            Text(
                stringResource(R.string.circles_nearby_privacy),
                style = MaterialTheme.typography.bodySmall,
            )
            if (found.isEmpty()) {
                Text(
                    stringResource(R.string.circles_nearby_searching),
                    modifier = Modifier.padding(vertical = 24.dp),
                )
            } else {
                // `weight(1f)` gives the list only the height left in the column, so the refresh
                // and QR buttons below stay on screen however many invites there are.
                LazyColumn(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by invite id keeps each card's identity when `found` changes between
                    // recompositions. LazyColumn requires unique keys, so two entries sharing an
                    // id would break it.
                    items(found.size, key = { found[it].first.id }) { i ->
                        val (invite, candidate) = found[i]
                        Card(
                            Modifier.fillMaxWidth().clickable { selected.value = invite to candidate },
                        ) {
                            Column(Modifier.padding(14.dp)) {
                                Text(candidate.displayName, style = MaterialTheme.typography.titleMedium)
                                // This shortens the fingerprint into at most 8 space-separated
                                // groups of 4 characters. For example, a 40-character fingerprint
                                // shows its first 32 characters as "abcd efgh …", and a shorter
                                // one shows fewer groups.
                                Text(
                                    candidate.fingerprint.chunked(4).take(8).joinToString(" "),
                                    fontFamily = FontFamily.Monospace,
                                )
                                Text(
                                    stringResource(
                                        R.string.circles_member_count_claim,
                                        invite.offer.memberCount,
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                Text(
                                    stringResource(
                                        R.string.circles_compare_owner_sas,
                                        candidate.sas,
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                    fontFamily = FontFamily.Monospace,
                                )
                            }
                        }
                    }
                }
            }
            // Refresh restarts discovery in the mesh engine and increments `tick`. `tick` is never
            // read here; the increment only changes state the caller holds.
            OutlinedButton(
                onClick = {
                    app.meshEngine.refreshCircleDiscovery()
                    tick.intValue += 1
                },
            ) { Text(stringResource(R.string.circles_nearby_refresh)) }
            TextButton(onClick = onOpenQr) { Text(stringResource(R.string.circles_use_qr_instead)) }
        } else {
            val (_, candidate) = chosen
            Text(candidate.displayName, style = MaterialTheme.typography.titleLarge)
            Text(
                candidate.fingerprint.chunked(4).take(8).joinToString(" "),
                fontFamily = FontFamily.Monospace,
            )
            Text(
                stringResource(
                    R.string.circles_member_count_claim,
                    chosen.first.offer.memberCount,
                ),
            )
            Text(stringResource(R.string.circles_compare_owner_sas, candidate.sas))
            // Input is reduced to digits and capped at 6, so pasting "12-34 567" leaves "123456".
            OutlinedTextField(
                value = sas.value,
                onValueChange = { sas.value = it.filter(Char::isDigit).take(6) },
                label = { Text(stringResource(R.string.circles_sas_hint)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
            )
            // The button is enabled only when the candidate reports READY and exactly six digits
            // are entered. Because input is capped at 6, a length of 6 means the code is complete.
            // Checking the code is left to the enrollment service.
            Button(
                onClick = {
                    onResult(
                        app.circleEnrollmentService.confirmAndRequestJoin(candidate, sas.value),
                    )
                },
                enabled = candidate.readiness == PairingReadiness.READY &&
                    sas.value.length == 6,
            ) { Text(stringResource(R.string.circles_request_join)) }
            // Back clears both the selection and the typed code, so the next invite opened starts
            // with an empty field.
            TextButton(
                onClick = {
                    selected.value = null
                    sas.value = ""
                },
            ) { Text(stringResource(R.string.action_back)) }
        }
        // Cancel sits outside the branch, so it shows in both modes. It only calls `onDismiss` and
        // leaves `selected` and `sas` as they are.
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
    }
}

/*
 * Shows the first-run screen where the user picks a nickname, then finishes onboarding by saving
 * the nickname and device name through the mesh engine and marking onboarding done. On Android 13
 * and later, when the notification permission is missing, a permission request comes first;
 * otherwise finishing happens right on tap. Both paths call the same completeOnboarding helper.
 */
package app.renbero.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.renbero.RenbeRoApp
import app.renbero.R

@Composable
fun OnboardingContent(onFinished: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as RenbeRoApp
    var nickname by remember {
        val saved = app.identity.nickname()
        // A stored nickname of "anon" is the fallback that completeOnboarding writes, so it is
        // shown as an empty field rather than prefilled.
        mutableStateOf(if (saved == "anon") "" else saved)
    }
    // Read once while the composable stays in composition and passed unchanged to setDeviceName.
    val rawDeviceName = remember { app.identity.deviceName() }
    // Onboarding finishes once the permission prompt has been answered
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The callback ignores the granted flag, so a denial completes onboarding the same way as
        // a grant.
        completeOnboarding(app, nickname, rawDeviceName, onFinished)
    }

    Column(
        Modifier.fillMaxSize().systemBarsPadding().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(stringResource(R.string.onboarding_title), style = MaterialTheme.typography.headlineMedium)
        Text(
            stringResource(R.string.onboarding_body),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyMedium,
        )

        OutlinedTextField(
            nickname,
            { nickname = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.onboarding_nick_hint)) },
            placeholder = { Text(stringResource(R.string.onboarding_nick_placeholder)) },
            singleLine = true,
        )

        Text(stringResource(R.string.onboarding_privacy), style = MaterialTheme.typography.titleSmall)
        Text(
            stringResource(R.string.onboarding_notif),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(stringResource(R.string.onboarding_scope), style = MaterialTheme.typography.titleSmall)
        Text(
            stringResource(R.string.onboarding_reg),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall,
        )

        Button(
            onClick = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    completeOnboarding(app, nickname, rawDeviceName, onFinished)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = nickname.isNotBlank(),
        ) { Text(stringResource(R.string.btn_start)) }
    }
}

fun completeOnboarding(app: RenbeRoApp, nickname: String, rawDeviceName: String, onDone: () -> Unit) {
    // Surrounding spaces are trimmed; an empty result falls back to "anon", which the screen above
    // treats as no saved nickname.
    app.meshEngine.setNickname(nickname.trim().ifEmpty { "anon" })
    app.meshEngine.setDeviceName(rawDeviceName)
    // The flag is set after both identity values are written and before onDone, so onDone runs
    // with onboarding already marked complete.
    app.prefs.setOnboardingDone(true)
    onDone()
}

/*
 * Builds the app's settings screen and writes each change straight to the backing store as soon as
 * the user makes it. SettingsScreen seeds local Compose state from the preferences, identity and
 * mesh engine, and does this once. Each control's callback then updates that local state and the
 * matching store together, so the screen shows the change without reading it back. Every
 * typography edit goes through updateTypography, which normalizes the settings before they are
 * shown or saved. SettingRow and ChoiceGroup are the shared layouts for labelled switches and
 * two-per-row chip choices, and the factory reset runs only after a confirmation dialog.
 */
package app.renbero.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshForegroundService
import app.renbero.shared.ui.AppearancePreference
import app.renbero.shared.ui.TypographyDensity
import app.renbero.shared.ui.TypographyFontFamily
import app.renbero.shared.ui.TypographyPreset
import app.renbero.store.TrustRequestStatus
import app.renbero.theme.TypographySettings
import java.text.DateFormat
import java.util.Date

/**
 * The opt-in covers the experimental Material 3 TopAppBar. Navigation is left to the caller:
 * onBack, onOpenAccount and onOpenDebug are wired straight to buttons, and onAfterPanic is called
 * only after the wipe call has returned.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenDebug: () -> Unit,
    onAfterPanic: () -> Unit
) {
    val context = LocalContext.current
    // The cast requires the application object to be a RenbeRoApp and throws ClassCastException
    // otherwise. Every store and engine used below is reached through it.
    val app = context.applicationContext as RenbeRoApp
    // Collected as state so the screen recomposes when the engine starts or stops. The value
    // decides whether START or STOP is enabled.
    val isRunning by app.meshEngine.running.collectAsState()
    // Collected so the contact count in the security section updates as requests arrive or change
    // status.
    val trustRequests by app.meshEngine.trustRequests.collectAsState()
    // The circle store publishes no flow: its circles are read on each composition.
    val groupList = app.circleStateStore.snapshot()
    // These switch states are read from preferences once, when first remembered. The defaults
    // of the AppPrefs getters apply only when a key has never been written.
    var presenceEnabled by remember { mutableStateOf(app.prefs.presenceEnabled()) }
    var notificationPreview by remember { mutableStateOf(app.prefs.notificationPreview()) }
    var legacyPrivateCompatibility by remember { mutableStateOf(app.prefs.legacyPrivateCompatibility()) }
    var localNetworkEnabled by remember { mutableStateOf(app.prefs.allowLocalNetwork()) }
    var notificationsEnabled by remember { mutableStateOf(app.prefs.notificationsEnabled()) }
    var bluetoothEnabled by remember { mutableStateOf(app.prefs.bluetoothEnabled()) }
    var autoAcceptSmallFiles by remember { mutableStateOf(app.prefs.autoAcceptSmallFiles) }
    var allowCellularFiles by remember { mutableStateOf(app.prefs.allowCellularFiles()) }
    var allowCellularText by remember { mutableStateOf(app.prefs.allowCellularText()) }
    var relayEnabled by remember { mutableStateOf(app.prefs.allowRelayMailbox()) }
    var internetCallsEnabled by remember { mutableStateOf(app.prefs.internetCallsEnabled()) }

    // These flags exist only in the UI and are never saved. They reset to false when the screen
    // leaves composition.
    var showPanicDialog by remember { mutableStateOf(false) }
    var securityExpanded by remember { mutableStateOf(false) }
    var restartRequested by remember { mutableStateOf(false) }
    var typographyExpanded by remember { mutableStateOf(false) }
    // Seeded once from the identity. Afterwards the local variable is what the field shows, and
    // every keystroke also goes to the mesh engine.
    var nickname by remember { mutableStateOf(app.identity.nickname()) }
    var deviceName by remember { mutableStateOf(app.identity.deviceName()) }
    // Kept as the MutableState object rather than a delegated var because updateTypography
    // receives the state itself. The typography delegate below reads it, so each callback copies
    // the current settings and changes one field.
    val typographyState = remember { mutableStateOf(app.prefs.typography.value) }
    val typography by typographyState
    // Seeded from the current appearance value, then updated locally alongside saveAppearance
    // whenever a chip is picked.
    var appearance by remember { mutableStateOf(app.prefs.appearance.value) }
    // The mesh service starts only from the mesh's own request, once all its permissions are granted.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.keys.containsAll(MeshPermissions.required().asList()) && result.values.all { it }) MeshForegroundService.start(context)
    }

    // The dialog is composed only while the flag is set. Tapping outside or CANCEL clears it.
    // Confirming clears the flag, then calls panicWipe, then onAfterPanic, in that order.
    if (showPanicDialog) {
        AlertDialog(
            onDismissRequest = { showPanicDialog = false },
            confirmButton = { TextButton(onClick = { showPanicDialog = false; app.panicWipe(); onAfterPanic() }) { Text("FACTORY RESET") } },
            dismissButton = { TextButton(onClick = { showPanicDialog = false }) { Text("CANCEL") } },
            title = { Text("DELETE EVERYTHING AND RESTART APP?") },
            text = { Text("This permanently deletes all chats, contacts, cryptographic identity, and device-bound data.") }
        )
    }

    // The Scaffold's inner padding is applied before the extra 16dp, so the scrolling column
    // starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("SETTINGS") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to chats") } }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(stringResource(R.string.settings_profile_title), style = MaterialTheme.typography.titleMedium)
            // The field always shows the local nickname. Each change is pushed to the mesh engine
            // right away, not saved on leaving the screen.
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it; app.meshEngine.setNickname(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nickname") },
                placeholder = { Text("Nickname") },
                singleLine = true
            )

            Text(stringResource(R.string.settings_typography_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.settings_typography_intro), style = MaterialTheme.typography.labelLarge)
            Text(stringResource(R.string.settings_appearance_title), style = MaterialTheme.typography.labelLarge)
            // The literal keys must match AppearancePreference keys, because entries.first throws
            // NoSuchElementException when nothing matches. The chip whose key equals
            // appearance.key is shown as selected.
            ChoiceGroup(
                listOf(
                    "system" to stringResource(R.string.settings_appearance_system),
                    "light" to stringResource(R.string.settings_appearance_light),
                    "dark" to stringResource(R.string.settings_appearance_dark)
                ),
                appearance.key
            ) { key ->
                val preference = AppearancePreference.entries.first { it.key == key }
                // Local state is set before saving so the selected chip moves on this
                // recomposition.
                appearance = preference
                app.prefs.saveAppearance(preference)
            }
            Text(stringResource(R.string.settings_typography_theme_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

            Text(stringResource(R.string.settings_typography_font), style = MaterialTheme.typography.labelLarge)
            // The five font options lay out as rows of two, two and one. The lone last chip keeps
            // half width because of the spacer in ChoiceGroup.
            ChoiceGroup(
                listOf(
                    TypographyFontFamily.SYSTEM.key to stringResource(R.string.settings_typography_font_system),
                    TypographyFontFamily.READER.key to stringResource(R.string.settings_typography_font_reader),
                    TypographyFontFamily.COMPACT.key to stringResource(R.string.settings_typography_font_compact),
                    TypographyFontFamily.MONO.key to stringResource(R.string.settings_typography_font_mono),
                    TypographyFontFamily.HUMANIST.key to stringResource(R.string.settings_typography_font_humanist)
                ),
                typography.appFontFamily.key
            ) { key ->
                updateTypography(app, typographyState, typography.copy(appFontFamily = TypographyFontFamily.entries.first { it.key == key }))
            }
            // The label is formatted with the current appScale, so it tracks the slider as it
            // moves.
            Text(stringResource(R.string.settings_typography_scale, typography.appScale), style = MaterialTheme.typography.labelLarge)
            // Each drag step calls updateTypography, so every intermediate value is normalized and
            // saved, not only the final one. The slider itself limits appScale to 85 through 140.
            Slider(
                value = typography.appScale,
                onValueChange = { updateTypography(app, typographyState, typography.copy(appScale = it)) },
                valueRange = 85f..140f
            )
            Text(stringResource(R.string.settings_typography_scale_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

            Text(stringResource(R.string.settings_chat_typography_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.settings_chat_typography_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(R.string.settings_chat_font), style = MaterialTheme.typography.labelLarge)
            // This uses the same font list as above but writes messageFontFamily only, so the app
            // font stays as it is.
            ChoiceGroup(
                listOf(
                    TypographyFontFamily.SYSTEM.key to stringResource(R.string.settings_typography_font_system),
                    TypographyFontFamily.READER.key to stringResource(R.string.settings_typography_font_reader),
                    TypographyFontFamily.COMPACT.key to stringResource(R.string.settings_typography_font_compact),
                    TypographyFontFamily.MONO.key to stringResource(R.string.settings_typography_font_mono),
                    TypographyFontFamily.HUMANIST.key to stringResource(R.string.settings_typography_font_humanist)
                ),
                typography.messageFontFamily.key
            ) { key ->
                updateTypography(app, typographyState, typography.copy(messageFontFamily = TypographyFontFamily.entries.first { it.key == key }))
            }
            Text(stringResource(R.string.settings_chat_scale, typography.messageScale), style = MaterialTheme.typography.labelLarge)
            // Chat text allows a wider range than app text: 85 through 160, against 85 through
            // 140.
            Slider(
                value = typography.messageScale,
                onValueChange = { updateTypography(app, typographyState, typography.copy(messageScale = it)) },
                valueRange = 85f..160f
            )
            Text(stringResource(R.string.settings_chat_scale_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

            // This toggle is separate from the security one further down, though both show the
            // same SHOW/HIDE ADVANCED label.
            TextButton(onClick = { typographyExpanded = !typographyExpanded }) {
                Text(if (typographyExpanded) "HIDE ADVANCED" else "SHOW ADVANCED")
            }
            // The advanced controls are composed only while expanded. Their stored values keep
            // applying while hidden.
            if (typographyExpanded) {
                Text(stringResource(R.string.settings_typography_preset), style = MaterialTheme.typography.labelLarge)
                // As with appearance, these literal keys must equal TypographyPreset keys, or the
                // tap throws in entries.first.
                ChoiceGroup(
                    listOf(
                        "system" to stringResource(R.string.settings_typography_system),
                        "reader" to stringResource(R.string.settings_typography_reader),
                        "compact" to stringResource(R.string.settings_typography_compact),
                        "mono" to stringResource(R.string.settings_typography_mono)
                    ),
                    typography.preset.key
                ) { key ->
                    updateTypography(app, typographyState, typography.copy(preset = TypographyPreset.entries.first { it.key == key }))
                }
                Text(stringResource(R.string.settings_typography_weight), style = MaterialTheme.typography.labelLarge)
                // The keys are numeric strings compared with fontWeight.toString(). For example, a
                // stored 500 selects "500", while a stored weight other than 400, 500 or 700
                // leaves no chip selected. A tap converts the key back with toInt.
                ChoiceGroup(
                    listOf(
                        "400" to stringResource(R.string.settings_typography_weight_regular),
                        "500" to stringResource(R.string.settings_typography_weight_medium),
                        "700" to stringResource(R.string.settings_typography_weight_bold)
                    ),
                    typography.fontWeight.toString()
                ) { weight ->
                    updateTypography(app, typographyState, typography.copy(fontWeight = weight.toInt()))
                }
                Text(stringResource(R.string.settings_typography_density), style = MaterialTheme.typography.labelLarge)
                // The density keys must match TypographyDensity keys, for the same entries.first
                // reason as above.
                ChoiceGroup(
                    listOf(
                        "compact" to stringResource(R.string.settings_typography_density_compact),
                        "balanced" to stringResource(R.string.settings_typography_density_balanced),
                        "relaxed" to stringResource(R.string.settings_typography_density_relaxed)
                    ),
                    typography.density.key
                ) { key ->
                    updateTypography(app, typographyState, typography.copy(density = TypographyDensity.entries.first { it.key == key }))
                }
                // Reset passes default-constructed settings through the same path as any edit, so
                // the defaults are normalized, shown and saved together.
                TextButton(onClick = { updateTypography(app, typographyState, TypographySettings()) }) {
                    Text("RESET TYPOGRAPHY")
                }
            }

            TextButton(onClick = { securityExpanded = !securityExpanded }) {
                Text(if (securityExpanded) "HIDE ADVANCED" else "SHOW ADVANCED")
            }
            // Everything from here to the DEBUG button composes only while this block is expanded.
            // That includes start and stop, permissions, the network switches and restart.
            if (securityExpanded) {
                Text(
                    stringResource(R.string.settings_fingerprint, app.identity.shortFingerprint()),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(stringResource(R.string.settings_security_title), style = MaterialTheme.typography.titleMedium)
                // Each circle epoch key held here counts once; a key dates from its manifest.
                val groupKeyList = groupList.flatMap { c -> c.locallyAvailableEpochs.mapNotNull { app.circleStateStore.manifest(c.circleId, it) } }
                // This is null when no circle keys exist, and in that case the fallback
                // string below is shown instead of a date.
                val oldestKey = groupKeyList.minOfOrNull { it.issuedAtMs }
                // The count is the number of found manifests across all circles. For example, two
                // circles holding three and one local epochs give four, and an epoch without a
                // manifest is dropped by mapNotNull and not counted.
                Text(stringResource(R.string.settings_security_keys, groupKeyList.size))
                // The contact figure adds trusted contacts to requests still PENDING. Requests in
                // any other status are left out.
                Text(stringResource(R.string.settings_security_contacts, app.meshEngine.trustedContactCount() + trustRequests.count { it.status == TrustRequestStatus.PENDING }))
                // This counts every circle in the snapshot, including circles with no locally
                // available key.
                Text(stringResource(R.string.settings_security_circles, groupList.size))
                Text(stringResource(R.string.settings_security_sessions, app.meshEngine.sessionCount()))
                val oldestKeyText = oldestKey?.let {
                    // issuedAtMs is used as epoch milliseconds and formatted in the device locale's
                    // medium date style.
                    stringResource(R.string.settings_security_oldest_key, DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it)))
                } ?: stringResource(R.string.settings_security_no_keys)
                Text(oldestKeyText, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.settings_security_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                // This opens the system details page for this app, addressed as a package URI
                // built from the package name. FLAG_ACTIVITY_NEW_TASK allows the launch even when
                // the context is not an activity.
                TextButton(onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }) { Text("APP SETTINGS") }

                // The field works like the nickname field. Each edit goes straight to the mesh
                // engine, and local state holds the text.
                OutlinedTextField(
                    value = deviceName,
                    onValueChange = { deviceName = it; app.meshEngine.setDeviceName(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Device name") },
                    placeholder = { Text("Device name") },
                    singleLine = true
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // START asks for the full mesh permission set. The service is started only in
                    // the launcher callback, and only if all of those permissions were granted.
                    // The button is disabled while the engine runs.
                    Button(onClick = { launcher.launch(MeshPermissions.required()) }, enabled = !isRunning) { Text("START") }
                    // STOP needs no permission and stops the foreground service directly. It is
                    // enabled only while the engine runs.
                    Button(onClick = { MeshForegroundService.stop(context) }, enabled = isRunning) { Text("STOP") }
                }
                // This asks only for the notification permission, through the launcher shared with
                // START. Its callback starts the service only if this result covers every
                // permission from MeshPermissions.required().
                Button(
                    onClick = { launcher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("GRANT PERMISSIONS") }

                Text(stringResource(R.string.settings_network_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.settings_network_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                // Unlike the other switches, this goes through the application object rather than
                // writing prefs directly.
                SettingRow(stringResource(R.string.settings_local_network), stringResource(R.string.settings_local_network_hint), localNetworkEnabled) {
                    localNetworkEnabled = it
                    app.setLocalNetworkEnabled(it)
                }
                // The preference is saved first, whatever happens with the permission. The runtime
                // request is made only on Android 13 (TIRAMISU) or later, when enabling, and when
                // the permission is not yet granted. Turning the switch off revokes nothing.
                SettingRow(stringResource(R.string.settings_notifications), stringResource(R.string.settings_notifications_hint), notificationsEnabled) { enabled ->
                    notificationsEnabled = enabled
                    app.prefs.setNotificationsEnabled(enabled)
                    if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    ) {
                        launcher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                    }
                }
                SettingRow(stringResource(R.string.settings_bluetooth), stringResource(R.string.settings_bluetooth_hint), bluetoothEnabled) {
                    bluetoothEnabled = it
                    app.prefs.setBluetoothEnabled(it)
                    // Turning Bluetooth off stops the foreground service. Turning it back on does
                    // not restart it; that takes START.
                    if (!it) MeshForegroundService.stop(context)
                }
                SettingRow(stringResource(R.string.settings_auto_accept_small_files), stringResource(R.string.settings_auto_accept_small_files_hint), autoAcceptSmallFiles) {
                    autoAcceptSmallFiles = it
                    app.prefs.setAutoAcceptSmallFiles(it)
                }
                SettingRow(stringResource(R.string.settings_cellular_files), stringResource(R.string.settings_cellular_files_hint), allowCellularFiles) {
                    allowCellularFiles = it
                    app.prefs.setAllowCellularFiles(it)
                }
                SettingRow(stringResource(R.string.settings_cellular_text), stringResource(R.string.settings_cellular_text_hint), allowCellularText) {
                    allowCellularText = it
                    app.prefs.setAllowCellularText(it)
                }
                SettingRow(stringResource(R.string.settings_relay), stringResource(R.string.settings_relay_hint), relayEnabled) {
                    relayEnabled = it
                    app.prefs.setAllowRelayMailbox(it)
                }
                // The description says when the relay is off.
                SettingRow(
                    stringResource(R.string.settings_internet_calls),
                    stringResource(if (!relayEnabled) R.string.settings_internet_calls_needs_relay else R.string.settings_internet_calls_hint),
                    internetCallsEnabled,
                    // It can only be turned on while the relay is enabled
                    relayEnabled || internetCallsEnabled
                ) {
                    // The relay switch never clears this preference. Traced through the enabled
                    // expression: relay on means the switch is usable; relay off with calls on
                    // keeps it usable so calls can be turned off; relay off with calls off
                    // disables it.
                    internetCallsEnabled = it
                    app.prefs.setInternetCallsEnabled(it)
                }
                Text(stringResource(R.string.settings_network_footer), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

                // This builds the same layout as SettingRow inline, with a switch that is always
                // enabled.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.settings_presence))
                        Text(stringResource(R.string.settings_presence_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = presenceEnabled, onCheckedChange = {
                        presenceEnabled = it
                        app.prefs.setPresenceEnabled(it)
                    })
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.settings_legacy_private))
                        // Of all the hints on this screen, only this one uses the error color.
                        Text(stringResource(R.string.settings_legacy_private_hint), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = legacyPrivateCompatibility, onCheckedChange = {
                        legacyPrivateCompatibility = it
                        app.prefs.setLegacyPrivateCompatibility(it)
                    })
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.settings_notification_preview))
                        Text(stringResource(R.string.settings_notification_preview_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = notificationPreview, onCheckedChange = {
                        notificationPreview = it
                        app.prefs.setNotificationPreview(it)
                    })
                }
                Text(stringResource(R.string.settings_connection_hint), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                // Two counts are shown as strings: peerCount() from the engine, and the number of
                // entries in peers whose connected flag is set.
                val peerCount = app.meshEngine.peerCount()
                Text(
                    stringResource(R.string.settings_peers, peerCount.toString(), app.meshEngine.peers.value.count { it.connected }.toString()),
                    style = MaterialTheme.typography.bodySmall
                )
                // When the engine runs, this stops and starts the engine itself rather than the
                // foreground service. The flag is set whether or not the engine was running, so
                // the status line below switches to the restarted text in both cases.
                TextButton(onClick = {
                    if (isRunning) { app.meshEngine.stop(); app.meshEngine.start() }
                    restartRequested = true
                }) { Text("RESTART") }
                Text(
                    stringResource(if (restartRequested) R.string.settings_status_restarted else R.string.settings_status_restart_hint),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall
                )
                // Navigation to the debug screen is left entirely to the caller's callback.
                TextButton(onClick = onOpenDebug) { Text("DEBUG") }
            }

            // ACCOUNT and FACTORY RESET sit outside both advanced blocks, so they are always
            // shown.
            TextButton(onClick = onOpenAccount) { Text("ACCOUNT") }
            // This button only opens the confirmation dialog. The wipe itself runs only from that
            // dialog's confirm button.
            Button(
                onClick = { showPanicDialog = true },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) { Text("FACTORY RESET") }
        }
    }
}

/**
 * Normalizes once and uses the same normalized value for both the on-screen state and the saved
 * preference, so the screen never shows settings that differ from what was stored. Every
 * typography control, reset included, reaches storage only through here, and each call saves right
 * away.
 */
fun updateTypography(app: RenbeRoApp, state: MutableState<TypographySettings>, settings: TypographySettings) {
    val normalized = settings.normalized()
    state.value = normalized
    app.prefs.saveTypography(normalized)
}

/**
 * Lays out a title and a dimmed description in a column that takes the remaining width, with a
 * switch at the end. The caller owns the checked state, and onCheckedChange must update it, or the
 * switch will not move.
 */
@Composable
fun SettingRow(
    title: String,
    description: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title)
            Text(description, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
        }
        // When enabled is false, the switch is greyed out and ignores taps, so onCheckedChange is
        // not called.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/**
 * Shows options as filter chips, two per row, each a key and label pair. A chip is selected when
 * its key equals selected, and tapping it passes the key to onSelect. The caller must update
 * selected for the highlight to change.
 */
@Composable
fun ChoiceGroup(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // chunked(2) splits the options into rows. For example, five options give rows of two, two
        // and one, and three options give two and one.
        options.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip takes an equal weighted share of the row, so two chips split the width
                // in half.
                row.forEach { (key, label) ->
                    FilterChip(
                        selected = selected == key,
                        onClick = { onSelect(key) },
                        label = { Text(label) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Keeps a lone chip in the last row at half width
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

package app.renbero.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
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
import app.renbero.RenbeRoApp
import app.renbero.shared.ui.AppearancePreference
import app.renbero.shared.ui.TypographyDensity
import app.renbero.shared.ui.TypographyFontFamily
import app.renbero.shared.ui.TypographyPreset
import app.renbero.theme.TypographySettings
import java.text.DateFormat
import java.util.Date

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenDebug: () -> Unit,
    onAfterPanic: () -> Unit
) {
    val context = LocalContext.current
    val app = context.applicationContext as RenbeRoApp
    // The values collected here recompose the screen on every emission. The preference-backed
    // switches below do not.
    val isRunning by app.mesh.isRunning.collectAsState()
    val keysByGroup by app.groupKeys.keysByGroup.collectAsState()
    val trustedContacts by app.contacts.trusted.collectAsState()
    val pendingContacts by app.contacts.pending.collectAsState()
    val groupList by app.groups.all.collectAsState()
    val sessionState by app.sessions.state.collectAsState()
    // These switch states are read from preferences once, when first remembered. The defaults
    // passed to getBoolean apply only when a key has never been written.
    var presenceEnabled by remember { mutableStateOf(app.preferences.isPresenceEnabled()) }
    var notificationPreview by remember { mutableStateOf(app.preferences.prefs.getBoolean("notification_preview", false)) }
    var legacyPrivateCompatibility by remember { mutableStateOf(app.preferences.prefs.getBoolean("legacy_private_compatibility", false)) }
    var localNetworkEnabled by remember { mutableStateOf(app.preferences.isLocalNetworkEnabled()) }
    var notificationsEnabled by remember { mutableStateOf(app.preferences.isNotificationsEnabled()) }
    var bluetoothEnabled by remember { mutableStateOf(app.preferences.isBluetoothEnabled()) }
    var autoAcceptSmallFiles by remember { mutableStateOf(app.preferences.prefs.getBoolean("auto_accept_small_files", true)) }
    var allowCellularFiles by remember { mutableStateOf(app.preferences.prefs.getBoolean("allow_cellular_files", false)) }
    var allowCellularText by remember { mutableStateOf(app.preferences.prefs.getBoolean("allow_cellular_text", true)) }
    var relayEnabled by remember { mutableStateOf(app.preferences.isRelayEnabled()) }
    var internetCallsEnabled by remember { mutableStateOf(app.preferences.prefs.getBoolean("internet_calls_enabled_v1", false)) }
    val callStatus by app.calls.status.collectAsState()

    var showPanicDialog by remember { mutableStateOf(false) }
    var securityExpanded by remember { mutableStateOf(false) }
    var restartRequested by remember { mutableStateOf(false) }
    var typographyExpanded by remember { mutableStateOf(false) }
    var nickname by remember { mutableStateOf(app.profile.nickname()) }
    var deviceName by remember { mutableStateOf(app.profile.deviceName()) }
    // This is kept as a MutableState rather than a delegated var so updateTypography can write it.
    // The value is read from the flow once when first remembered, and later emissions of that flow
    // are not observed here.
    val typographyState = remember { mutableStateOf(app.preferences.typography.flow.value) }
    // Reads through typographyState, so every write by updateTypography recomposes the screen with
    // the normalized settings.
    val typography by typographyState
    var appearance by remember { mutableStateOf(app.preferences.appearance.flow.value) }
    // The result callback ignores which permissions were granted and always calls app.mesh.start,
    // so every launch of this launcher, including the notification-only requests, also starts the
    // mesh.
    val launcher = rememberLauncherForActivityResult(H2.A_2(false)) { _ ->
        app.mesh.start(context)
    }

    if (showPanicDialog) {
        AlertDialog(
            onDismissRequest = { showPanicDialog = false },
            confirmButton = { TextButton(onClick = { showPanicDialog = false; app.wipeAll(context); onAfterPanic() }) { Text("FACTORY RESET") } },
            dismissButton = { TextButton(onClick = { showPanicDialog = false }) { Text("CANCEL") } },
            title = { Text("DELETE EVERYTHING AND RESTART APP?") },
            text = { Text("This permanently deletes all chats, contacts, cryptographic identity, and device-bound data.") }
        )
    }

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
            Text(stringResource(2131821566), style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it; app.profile.setNickname(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nickname") },
                placeholder = { Text("Nickname") },
                singleLine = true
            )

            Text(stringResource(2131821605), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(2131821594), style = MaterialTheme.typography.labelLarge)
            Text(stringResource(2131821526), style = MaterialTheme.typography.labelLarge)
            ChoiceGroup(
                listOf(
                    "system" to stringResource(2131821525),
                    "light" to stringResource(2131821524),
                    "dark" to stringResource(2131821523)
                ),
                appearance.key
            ) { key ->
                val preference = AppearancePreference.entries.first { it.key == key }
                appearance = preference
                app.preferences.saveAppearance(preference)
            }
            Text(stringResource(2131821603), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

            Text(stringResource(2131821588), style = MaterialTheme.typography.labelLarge)
            ChoiceGroup(
                listOf(
                    TypographyFontFamily.SYSTEM.key to stringResource(2131821593),
                    TypographyFontFamily.READER.key to stringResource(2131821592),
                    TypographyFontFamily.COMPACT.key to stringResource(2131821589),
                    TypographyFontFamily.MONO.key to stringResource(2131821591),
                    TypographyFontFamily.HUMANIST.key to stringResource(2131821590)
                ),
                typography.appFontFamily.key
            ) { key ->
                updateTypography(app, typographyState, typography.copy(appFontFamily = TypographyFontFamily.entries.first { it.key == key }))
            }
            // The label shows typography.appScale after normalization, not the raw slider
            // position.
            Text(stringResource(2131821601, typography.appScale), style = MaterialTheme.typography.labelLarge)
            // Values between 85 and 140 go through updateTypography on every drag step, and each
            // step is saved.
            Slider(
                value = typography.appScale,
                onValueChange = { updateTypography(app, typographyState, typography.copy(appScale = it)) },
                valueRange = 85f..140f
            )
            Text(stringResource(2131821602), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

            Text(stringResource(2131821540), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(2131821539), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(2131821536), style = MaterialTheme.typography.labelLarge)
            ChoiceGroup(
                listOf(
                    TypographyFontFamily.SYSTEM.key to stringResource(2131821593),
                    TypographyFontFamily.READER.key to stringResource(2131821592),
                    TypographyFontFamily.COMPACT.key to stringResource(2131821589),
                    TypographyFontFamily.MONO.key to stringResource(2131821591),
                    TypographyFontFamily.HUMANIST.key to stringResource(2131821590)
                ),
                typography.messageFontFamily.key
            ) { key ->
                updateTypography(app, typographyState, typography.copy(messageFontFamily = TypographyFontFamily.entries.first { it.key == key }))
            }
            Text(stringResource(2131821537, typography.messageScale), style = MaterialTheme.typography.labelLarge)
            // The message scale allows up to 160, wider than the app scale's 140.
            Slider(
                value = typography.messageScale,
                onValueChange = { updateTypography(app, typographyState, typography.copy(messageScale = it)) },
                valueRange = 85f..160f
            )
            Text(stringResource(2131821538), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

            TextButton(onClick = { typographyExpanded = !typographyExpanded }) {
                Text(if (typographyExpanded) "HIDE ADVANCED" else "SHOW ADVANCED")
            }
            if (typographyExpanded) {
                Text(stringResource(2131821598), style = MaterialTheme.typography.labelLarge)
                ChoiceGroup(
                    listOf(
                        "system" to stringResource(2131821604),
                        "reader" to stringResource(2131821599),
                        "compact" to stringResource(2131821583),
                        "mono" to stringResource(2131821595)
                    ),
                    typography.preset.key
                ) { key ->
                    updateTypography(app, typographyState, typography.copy(preset = TypographyPreset.entries.first { it.key == key }))
                }
                Text(stringResource(2131821606), style = MaterialTheme.typography.labelLarge)
                ChoiceGroup(
                    listOf(
                        "400" to stringResource(2131821609),
                        "500" to stringResource(2131821608),
                        "700" to stringResource(2131821607)
                    ),
                    typography.fontWeight.toString()
                ) { weight ->
                    updateTypography(app, typographyState, typography.copy(fontWeight = weight.toInt()))
                }
                Text(stringResource(2131821584), style = MaterialTheme.typography.labelLarge)
                ChoiceGroup(
                    listOf(
                        "compact" to stringResource(2131821586),
                        "balanced" to stringResource(2131821585),
                        "relaxed" to stringResource(2131821587)
                    ),
                    typography.density.key
                ) { key ->
                    updateTypography(app, typographyState, typography.copy(density = TypographyDensity.entries.first { it.key == key }))
                }
                // Resets to the defaults of TypographySettings(), which are normalized and saved
                // like any other change.
                TextButton(onClick = { updateTypography(app, typographyState, TypographySettings()) }) {
                    Text("RESET TYPOGRAPHY")
                }
            }

            TextButton(onClick = { securityExpanded = !securityExpanded }) {
                Text(if (securityExpanded) "HIDE ADVANCED" else "SHOW ADVANCED")
            }
            if (securityExpanded) {
                Text(
                    stringResource(2131821542, app.mesh.identity.shortFingerprint()),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(stringResource(2131821578), style = MaterialTheme.typography.titleMedium)
                // The "public" group is not counted in the key statistics
                val groupKeyList = keysByGroup.filterKeys { it != "public" }.values.flatten()
                // This is null when no non-public group keys exist, and in that case the fallback
                // string below is shown instead of a date.
                val oldestKey = groupKeyList.minOfOrNull { it.createdAt }
                Text(stringResource(2131821574, groupKeyList.size))
                // Pending contacts are counted together with trusted ones.
                Text(stringResource(2131821572, trustedContacts.size + pendingContacts.size))
                Text(stringResource(2131821575, groupList.size))
                // The sessions are grouped per key into lists, so the total is the sum of list
                // sizes. For example, groups holding lists of sizes 2 and 3 give 5.
                val inboundCount = sessionState.inbound.values.sumOf { it.size }
                val outboundCount = sessionState.outbound.values.sumOf { it.size }
                Text(stringResource(2131821573, inboundCount, outboundCount))
                val oldestKeyText = oldestKey?.let {
                    // createdAt is used as epoch milliseconds and formatted in the device locale's
                    // medium date style.
                    stringResource(2131821576, DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it)))
                } ?: stringResource(2131821571)
                Text(oldestKeyText, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(2131821577), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                // FLAG_ACTIVITY_NEW_TASK lets this start from a context that may not be an
                // Activity.
                TextButton(onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }) { Text("APP SETTINGS") }

                OutlinedTextField(
                    value = deviceName,
                    onValueChange = { deviceName = it; app.profile.setDeviceName(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Device name") },
                    placeholder = { Text("Device name") },
                    singleLine = true
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // START is disabled while the mesh runs and STOP is disabled while it does
                    // not, so only one of them is ever active.
                    Button(onClick = { launcher.launch(meshPermissions(context)) }, enabled = !isRunning) { Text("START") }
                    Button(onClick = { app.mesh.stop(context) }, enabled = isRunning) { Text("STOP") }
                }
                Button(
                    onClick = { launcher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("GRANT PERMISSIONS") }

                Text(stringResource(2131821555), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(2131821554), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                SettingRow(stringResource(2131821549), stringResource(2131821550), localNetworkEnabled) {
                    localNetworkEnabled = it
                    app.preferences.setLocalNetworkEnabled(it)
                }
                // The preference is saved before the permission prompt, so it stays on even if the
                // user denies the permission.
                SettingRow(stringResource(2131821558), stringResource(2131821559), notificationsEnabled) { enabled ->
                    notificationsEnabled = enabled
                    app.preferences.setNotificationsEnabled(enabled)
                    // The runtime notification permission exists only from API 33, and the request
                    // is made only when notifications are turned on and not yet granted.
                    if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    ) {
                        launcher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                    }
                }
                SettingRow(stringResource(2131821529), stringResource(2131821530), bluetoothEnabled) {
                    bluetoothEnabled = it
                    app.preferences.setBluetoothEnabled(it)
                }
                SettingRow(stringResource(2131821527), stringResource(2131821528), autoAcceptSmallFiles) {
                    autoAcceptSmallFiles = it
                    app.preferences.setAutoAcceptSmallFiles(it)
                }
                SettingRow(stringResource(2131821532), stringResource(2131821533), allowCellularFiles) {
                    allowCellularFiles = it
                    app.preferences.setAllowCellularFiles(it)
                }
                SettingRow(stringResource(2131821534), stringResource(2131821535), allowCellularText) {
                    allowCellularText = it
                    app.preferences.setAllowCellularText(it)
                }
                SettingRow(stringResource(2131821568), stringResource(2131821569), relayEnabled) {
                    relayEnabled = it
                    app.preferences.setRelayEnabled(it)
                }
                // The description picks one of three strings: active call first, then relay off,
                // then the default.
                SettingRow(
                    stringResource(2131821543),
                    stringResource(
                        if (callStatus.isActive()) 2131821544
                        else if (!relayEnabled) 2131821546
                        else 2131821545
                    ),
                    internetCallsEnabled,
                    // Switching is locked during an active call; it can only be turned on while the relay is enabled
                    !callStatus.isActive() && (relayEnabled || internetCallsEnabled)
                ) {
                    // Turning the switch off stays possible with the relay off, because the
                    // enabled condition also accepts internetCallsEnabled.
                    internetCallsEnabled = it
                    app.preferences.setInternetCallsEnabled(it)
                }
                Text(stringResource(2131821553), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(2131821564))
                        Text(stringResource(2131821565), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = presenceEnabled, onCheckedChange = {
                        presenceEnabled = it
                        app.preferences.setPresenceEnabled(it)
                    })
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(2131821547))
                        Text(stringResource(2131821548), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = legacyPrivateCompatibility, onCheckedChange = {
                        legacyPrivateCompatibility = it
                        app.preferences.setLegacyPrivateCompatibility(it)
                    })
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(2131821556))
                        Text(stringResource(2131821557), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = notificationPreview, onCheckedChange = {
                        notificationPreview = it
                        app.preferences.setNotificationPreview(it)
                    })
                }
                Text(stringResource(2131821541), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                val peerTable = app.mesh.peerTable
                // The peer table is read under its own monitor, so the entry count is taken while
                // no other holder of that lock is changing it.
                val peerCount = synchronized(peerTable) { peerTable.entries.size }
                Text(
                    stringResource(2131821567, peerCount.toString(), app.mesh.connectedCount().toString()),
                    style = MaterialTheme.typography.bodySmall
                )
                // The mesh is restarted only when it is already running, but restartRequested is
                // set either way, so the status text below switches even if nothing was restarted.
                TextButton(onClick = {
                    if (isRunning) app.mesh.restart(context, localNetworkEnabled)
                    restartRequested = true
                }) { Text("RESTART") }
                Text(
                    stringResource(if (restartRequested) 2131821580 else 2131821581),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Button(
                onClick = { showPanicDialog = true },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) { Text("FACTORY RESET") }
        }
    }
}

/**
 * Normalizes once and uses the same result for both the screen state and storage, so what is shown
 * always matches what is saved. Slider values and reset defaults pass through here.
 */
fun updateTypography(app: RenbeRoApp, state: MutableState<TypographySettings>, settings: TypographySettings) {
    val normalized = settings.normalized()
    state.value = normalized
    app.preferences.saveTypography(normalized)
}

/**
 * Renders a titled switch row. When enabled is false the switch ignores taps, but it still shows
 * checked.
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
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/**
 * Lays out the options two per row and highlights the option whose key equals selected. Five
 * options give rows of 2, 2 and 1.
 */
@Composable
fun ChoiceGroup(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The chunk size of 2 and the 1f weight on each chip make the chips in a row share its
        // width equally.
        options.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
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

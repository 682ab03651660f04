package app.renbero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.renbero.R

/**
 * The later settings page of one chat: its name, peer and key under a back arrow, which of muted,
 * archived, pinned and blocked it is, its unread count and labels, and its actions (search, info,
 * export, delete), which work only while [isEnabled].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatSettings(
    title: String,
    subtitle: String,
    peerKey: String,
    isMuted: Boolean,
    isArchived: Boolean,
    isPinned: Boolean,
    isBlocked: Boolean,
    unreadCount: Int,
    labels: Set<String>,
    isEnabled: Boolean,
    onBack: () -> Unit,
    onSearch: () -> Unit,
    onInfo: () -> Unit,
    onExport: () -> Unit,
    onDelete: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium)
            Text(peerKey, style = MaterialTheme.typography.bodySmall)
            // listOfNotNull drops the ids of flags that are off, so only set flags appear, always
            // in the order muted, archived, pinned, blocked. With muted and blocked set, the line
            // is their two strings joined by " · ".
            val flags = listOfNotNull(
                R.string.muted.takeIf { isMuted },
                R.string.chat_settings_archived.takeIf { isArchived },
                R.string.chat_settings_pinned.takeIf { isPinned },
                R.string.blocked.takeIf { isBlocked },
            ).map { stringResource(it) }
            // With no flag set, the line is left out rather than shown empty.
            if (flags.isNotEmpty()) Text(flags.joinToString(" · "))
            // Zero or negative counts show nothing. The count is the format argument of
            // chat_settings_unread.
            if (unreadCount > 0) Text(stringResource(R.string.chat_settings_unread, unreadCount))
            // labels is a Set, so each label appears once, in the set's iteration order.
            if (labels.isNotEmpty()) Text(labels.joinToString(", "))
            // The four actions share isEnabled. The back arrow has no such check, so the page can
            // always be left.
            TextButton(onClick = onSearch, enabled = isEnabled) { Text(stringResource(R.string.chat_settings_search)) }
            TextButton(onClick = onInfo, enabled = isEnabled) { Text(stringResource(R.string.chat_settings_info)) }
            TextButton(onClick = onExport, enabled = isEnabled) { Text(stringResource(R.string.chat_settings_export)) }
            TextButton(onClick = onDelete, enabled = isEnabled) { Text(stringResource(R.string.action_delete)) }
        }
    }
}

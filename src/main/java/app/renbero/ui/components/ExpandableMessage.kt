package app.renbero.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.renbero.ui.model.ChatMessage
import app.renbero.ui.theme.LocalMessageTextStyle
import app.renbero.ui.theme.Muted
import app.renbero.ui.theme.Panel
import app.renbero.ui.theme.PanelAlt

/** A chat bubble; long texts show their first lines until tapped. Outgoing bubbles sit right. */
@Composable
fun ExpandableMessage(message: ChatMessage) {
    var expanded by remember(message.id) { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth(), contentAlignment = if (message.outgoing) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier
                .background(if (message.outgoing) PanelAlt else Panel, RoundedCornerShape(14.dp))
                .clickable { expanded = !expanded }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            if (!message.outgoing && message.nickname != null) {
                Text(message.nickname, style = MaterialTheme.typography.labelSmall, color = Muted)
            }
            Text(message.text, maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES, style = LocalMessageTextStyle.current)
            if (message.outgoing) {
                Text(message.status.name, style = MaterialTheme.typography.labelSmall, color = Muted)
            }
        }
    }
}

private const val COLLAPSED_LINES = 6

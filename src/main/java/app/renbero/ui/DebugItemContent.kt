/*
 * Renders one lazy-list entry, by index, as monospace small text.
 */
package app.renbero.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

class DebugItemContent(private val items: List<Any?>) {
    @Composable
    fun LazyItemScope.invoke(idx: Int) {
        // Entries must be Strings; null or other types make the cast throw.
        val line = items[idx] as String
        Text(line, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
    }
}

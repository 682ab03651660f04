/*
 * Renders a text button showing an arrow glyph that calls onClick when tapped, with the localized
 * back label as its accessibility description.
 */
package app.renbero.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import app.renbero.R

@Composable
fun AccessibleBackButton(onClick: () -> Unit) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics lambda below.
    val label = stringResource(R.string.common_back)
    // Кнопка озвучивается локализованной подписью «назад» вместо своего содержимого.
    TextButton(
        onClick = onClick,
        modifier = Modifier.semantics(mergeDescendants = false) {
            contentDescription = label
        }
    ) { Text(text = "←") }
}

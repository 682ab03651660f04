/*
 * Shows the accessible back button, wired to onBack, only when showBack is true.
 */
package app.renbero.ui.screens

import androidx.compose.runtime.Composable

internal class CirclesScreen21(
    private val showBack: Boolean,
    private val onBack: () -> Unit,
) {

    @Composable
        operator fun invoke() {
        if (showBack) AccessibleBackButton(onBack)
}
}

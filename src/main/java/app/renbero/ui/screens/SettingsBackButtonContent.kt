/*
 * Wraps a back action as a composable lambda that renders AccessibleBackButton with it.
 */
package app.renbero.ui.screens

import androidx.compose.runtime.Composable

private class SettingsBackButtonContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        AccessibleBackButton(onBack)
    }
}

/*
 * Wraps the public channel card as a lazy-list item and forwards the open-public callback
 * unchanged to it.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class HomeScreenPublicChannel(
    private val onOpenPublic: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    @Suppress("ComposableNaming")
    override fun invoke(scope: LazyItemScope) {
        PublicChannelCard(onOpenPublic = onOpenPublic)
    }
}

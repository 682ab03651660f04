@file:JvmName("IconButtonHost")

package app.renbero.ui2

import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * material3's IconButton(onClick, modifier, enabled, colors, content) under the name the decompiled
 * code uses; its colours come as the ColorQuad that stands for IconButtonColors (container, content,
 * disabled container, disabled content) and its content as a decompiled content block.
 */
@Composable
fun iconButton(onClick: () -> Unit, modifier: Modifier? = null, enabled: Boolean = true, colors: ColorQuad, content: Any) {
    // A null modifier falls back to the empty Modifier. Each quad colour is rebuilt from its
    // packed value, so that value must reach here unchanged.
    IconButton(
        onClick,
        modifier ?: Modifier,
        enabled,
        IconButtonColors(
            Color(colors.primary.toULong()),
            Color(colors.secondary.toULong()),
            Color(colors.tertiary.toULong()),
            Color(colors.background.toULong()),
        ),
    ) {
        B0.plainContent(content)
    }
}

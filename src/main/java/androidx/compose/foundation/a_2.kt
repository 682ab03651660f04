package androidx.compose.foundation

import Q0.r_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/** Not part of Compose: Compose's BackgroundKt under the name the decompiled code uses; only the form called. */
object a_2 {
    /** background(color, shape), the colour packed */
    @JvmStatic fun a(modifier: Modifier, color: Long, shape: Shape) = r_2(modifier.background(Color(color.toULong()), shape))
}

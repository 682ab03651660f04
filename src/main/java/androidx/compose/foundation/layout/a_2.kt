package androidx.compose.foundation.layout

import Q0.r_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Not part of Compose: Compose's PaddingKt under the name the decompiled code uses; only the forms called, sizes in dp. */
object a_2 {
    /** padding(all) */
    @JvmStatic fun h(modifier: Modifier, all: Float) = r_2(modifier.padding(all.dp))

    /** padding(horizontal, vertical) */
    @JvmStatic fun i(modifier: Modifier, horizontal: Float, vertical: Float) = r_2(modifier.padding(horizontal.dp, vertical.dp))

    /** padding(horizontal, vertical); a bit of defaults set (1, 2) takes 0 */
    @JvmStatic fun j(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int) =
        r_2(modifier.padding(if (defaults and 1 != 0) 0.dp else horizontal.dp, if (defaults and 2 != 0) 0.dp else vertical.dp))

    /** padding(start, top, end, bottom); a bit of defaults set (1, 2, 4, 8) takes 0 */
    @JvmStatic fun k(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int) = r_2(
        modifier.padding(
            if (defaults and 1 != 0) 0.dp else start.dp, if (defaults and 2 != 0) 0.dp else top.dp,
            if (defaults and 4 != 0) 0.dp else end.dp, if (defaults and 8 != 0) 0.dp else bottom.dp,
        ),
    )
}

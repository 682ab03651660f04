package m0

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.dp

/** Compose's Arrangement under the name the decompiled code uses; only the members it calls. */
object k_2 {
    /** Start */
    @JvmField val a: Arrangement.Horizontal = Arrangement.Start

    /** Top */
    @JvmField val c: Arrangement.Vertical = Arrangement.Top

    /** SpaceEvenly */
    @JvmField val f = e_2(Arrangement.SpaceEvenly)

    /** spacedBy(space in dp) */
    @JvmStatic fun h(space: Float) = h_2(Arrangement.spacedBy(space.dp))
}

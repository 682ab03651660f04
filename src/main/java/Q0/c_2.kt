package Q0

import androidx.compose.ui.Alignment

/** Compose's Alignment.Companion under the name the decompiled code uses; only the members it calls. */
object c_2 {
    /** Start */
    @JvmField val X = h_2(Alignment.Start)

    /** CenterHorizontally */
    @JvmField val Y = h_2(Alignment.CenterHorizontally)

    /** Top */
    @JvmField val L = i(Alignment.Top)

    /** CenterVertically */
    @JvmField val M = i(Alignment.CenterVertically)

    /** TopEnd */
    @JvmField val q = j_2(Alignment.TopEnd)

    /** Center */
    @JvmField val y = j_2(Alignment.Center)
}

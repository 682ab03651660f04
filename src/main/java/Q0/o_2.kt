package Q0

import androidx.compose.ui.Modifier

/** Compose's Modifier.Companion (the empty modifier) under the name the decompiled code uses. */
class o_2 private constructor() : r_2(Modifier) {
    companion object {
        /** Modifier */
        @JvmField val a = o_2()
    }
}

package modifiers

import androidx.compose.ui.Modifier

/** Compose's Modifier.Companion (the empty modifier) under the name the decompiled code uses. */
class ModifierCompanion private constructor() : Q0.r_2(Modifier) {
    companion object {
        /** Modifier */
        @JvmField val INSTANCE = ModifierCompanion()
    }
}

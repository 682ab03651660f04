package Q0

import androidx.compose.ui.Modifier

/**
 * Compose's Modifier under the name the decompiled code uses (and its other names: ui.Modifier,
 * ui.ModifierChain, modifier.Modifier, modifier.ModifierChain, modifiers.Modifier): a Modifier handing
 * on to the one it holds.
 */
open class r_2(@JvmField val modifier: Modifier) : Modifier by modifier, ui.Modifier, ui.ModifierChain,
    modifier.Modifier, modifier.ModifierChain, modifiers.Modifier

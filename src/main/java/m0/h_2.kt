package m0

import androidx.compose.foundation.layout.Arrangement

/**
 * Compose's Arrangement.HorizontalOrVertical under the name the decompiled code uses (and its other
 * names, layout.SpacingSpec and layout.SpacedArrangement): the arrangement it holds.
 */
class h_2(arrangement: Arrangement.HorizontalOrVertical) :
    Arrangement.HorizontalOrVertical by arrangement, layout.SpacingSpec, layout.SpacedArrangement

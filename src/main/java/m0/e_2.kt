package m0

import androidx.compose.foundation.layout.Arrangement

/** Compose's Arrangement.HorizontalOrVertical under the name the decompiled code uses: the arrangement it holds. */
class e_2(arrangement: Arrangement.HorizontalOrVertical) : Arrangement.HorizontalOrVertical by arrangement

package Q0

import androidx.compose.ui.Alignment

/** Compose's Alignment.Vertical under the name the decompiled code uses (and its other name, modifier.AlignmentVertical): the alignment it holds. */
class i(alignment: Alignment.Vertical) : Alignment.Vertical by alignment, modifier.AlignmentVertical

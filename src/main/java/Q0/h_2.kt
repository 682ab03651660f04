package Q0

import androidx.compose.ui.Alignment

/** Compose's Alignment.Horizontal under the name the decompiled code uses (and its other name, modifier.AlignmentHorizontal): the alignment it holds. */
class h_2(alignment: Alignment.Horizontal) : Alignment.Horizontal by alignment, modifier.AlignmentHorizontal

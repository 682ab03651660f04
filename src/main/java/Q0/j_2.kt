package Q0

import androidx.compose.ui.Alignment

/** Compose's Alignment under the name the decompiled code uses: the alignment it holds. */
class j_2(alignment: Alignment) : ui.BiasAlignment, Alignment by alignment

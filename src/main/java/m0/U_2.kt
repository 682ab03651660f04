package m0

import androidx.compose.ui.layout.MeasurePolicy

/** A row's MeasurePolicy under the name the decompiled code uses (and its other name, layout.RowMeasurePolicy): the policy it holds. */
class U_2(policy: MeasurePolicy) : MeasurePolicy by policy, layout.RowMeasurePolicy

package m0

import androidx.compose.ui.layout.MeasurePolicy

/** A column's MeasurePolicy under the name the decompiled code uses (and its other name, layout.ColumnMeasurePolicy): the policy it holds. */
class v_2(policy: MeasurePolicy) : MeasurePolicy by policy, layout.ColumnMeasurePolicy

package layout;

/** Compose's MeasurePolicy (a column's MeasurePolicy) under the name the decompiled code uses. */
public interface ColumnMeasurePolicy extends androidx.compose.ui.layout.MeasurePolicy {
}

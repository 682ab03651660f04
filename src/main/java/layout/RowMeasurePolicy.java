package layout;

/** Compose's MeasurePolicy (a row's MeasurePolicy) under the name the decompiled code uses. */
public interface RowMeasurePolicy extends androidx.compose.ui.layout.MeasurePolicy {
}

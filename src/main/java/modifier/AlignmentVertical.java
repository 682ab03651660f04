package modifier;

/** Compose's Alignment.Vertical under the name the decompiled code uses (Q0.i is one). */
public interface AlignmentVertical extends androidx.compose.ui.Alignment.Vertical {
}

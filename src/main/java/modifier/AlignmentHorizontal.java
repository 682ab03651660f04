package modifier;

/** Compose's Alignment.Horizontal under the name the decompiled code uses (Q0.h_2 is one). */
public interface AlignmentHorizontal extends androidx.compose.ui.Alignment.Horizontal {
}

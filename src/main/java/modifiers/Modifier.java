package modifiers;

/** Compose's Modifier under the name the decompiled code uses (Q0.r_2 is one). */
public interface Modifier extends androidx.compose.ui.Modifier {
}

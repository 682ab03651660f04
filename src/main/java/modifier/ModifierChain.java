package modifier;

/** Compose's Modifier under the name the decompiled code uses (Q0.r_2 is one). */
public interface ModifierChain extends androidx.compose.ui.Modifier {
}

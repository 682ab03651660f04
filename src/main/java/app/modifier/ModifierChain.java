package app.modifier;

/** Compose's Modifier under the name the decompiled code uses. */
public interface ModifierChain extends androidx.compose.ui.Modifier {
}

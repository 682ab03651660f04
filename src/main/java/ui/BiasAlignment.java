package ui;

/** Compose's BiasAlignment (the two-axis Alignment that Alignment.center is) under the name the decompiled code uses. */
public interface BiasAlignment extends androidx.compose.ui.Alignment {
}

package layout;

/** Compose's RowScope, as material3 TextButton hands it to its content, under the name the decompiled code uses. */
public interface ButtonScope extends androidx.compose.foundation.layout.RowScope {
}

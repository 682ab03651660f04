package m0;

/** Compose's RowScope under the name the decompiled code uses. */
public interface V_2 extends androidx.compose.foundation.layout.RowScope {
}

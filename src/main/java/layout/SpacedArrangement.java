package layout;

/** Compose's Arrangement.HorizontalOrVertical (a spaced arrangement) under the name the decompiled code uses. */
public interface SpacedArrangement extends androidx.compose.foundation.layout.Arrangement.HorizontalOrVertical {
}

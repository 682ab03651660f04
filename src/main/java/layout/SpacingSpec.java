package layout;

/** Compose's Arrangement.HorizontalOrVertical (a spaced arrangement) under the name the decompiled code uses. */
public interface SpacingSpec extends androidx.compose.foundation.layout.Arrangement.HorizontalOrVertical {
}

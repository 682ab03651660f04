package app.renbero.trust;

/** Compose's MutableState under the name the decompiled code uses. */
public interface MutableState<T> extends androidx.compose.runtime.MutableState<T> {
}

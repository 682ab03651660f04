package o0;

/** Compose's LazyItemScope under the name the decompiled code uses. */
public interface b_2 extends androidx.compose.foundation.lazy.LazyItemScope {
}

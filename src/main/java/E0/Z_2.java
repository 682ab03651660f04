package E0;

/** Compose's MutableState under the name the decompiled code uses. */
public interface Z_2 extends V0_2, androidx.compose.runtime.MutableState {
}

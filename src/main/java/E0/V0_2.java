package E0;

/** Compose's State under the name the decompiled code uses. */
public interface V0_2 extends androidx.compose.runtime.State {
}

package E0;

/** The type of Compose's Composer.Empty marker under the name the decompiled code uses. */
public interface U_2 {
}

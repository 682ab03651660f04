package app.renbero.trust;

/** The type of Compose's Composer.Empty marker under the name the decompiled code uses. */
public final class EmptyMarker implements E0.U_2 {
    /**
     * Package-private, so no marker can be created outside this package.
     */
    EmptyMarker() {}

    @Override
    public String toString() {
        return "Empty";
    }
}

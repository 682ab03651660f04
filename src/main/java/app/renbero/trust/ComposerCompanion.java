package app.renbero.trust;

/**
 * Compose's Composer.Companion under the name the decompiled code uses; only the members it calls.
 * Its Empty is the marker the composer gives for a remembered slot not yet written (Compose's own
 * Empty, as the decompiled code compares with it).
 */
public final class ComposerCompanion {
    /**
     * Never instantiated. EMPTY, Empty and empty are one instance, so an identity check against
     * any of them gives the same answer.
     */
    private ComposerCompanion() {}

    /** Empty */
    public static final EmptyMarker EMPTY = new EmptyMarker();
    /** Empty */
    public static final EmptyMarker Empty = EMPTY;
    /** Empty */
    public static final EmptyMarker empty = EMPTY;
}

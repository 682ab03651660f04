package E0;

/** Compose's Composer.Companion under the name the decompiled code uses; only the members it calls. */
public final class k_2 {
    /**
     * This class holds only the marker a. A slot that returns it has never been written, which
     * tells it apart from a stored null.
     */
    private k_2() {}

    /** Empty: what rememberedValue gives for a slot not yet written */
    public static final U_2 a = app.renbero.trust.ComposerCompanion.EMPTY;
}

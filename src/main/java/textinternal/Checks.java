package textinternal;

/** Compose text's internal throw helpers under the name the decompiled code uses. */
public final class Checks {
    private Checks() {}

    public static void fail(String message) {
        // Neither helper returns: fail always throws IllegalStateException and failInvalid
        // IllegalArgumentException.
        throw new IllegalStateException(message);
    }

    public static void failInvalid(String message) {
        throw new IllegalArgumentException(message);
    }
}

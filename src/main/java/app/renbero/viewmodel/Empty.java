package app.renbero.viewmodel;

/** The extras with no entries, under the name MutableCreationExtras uses. */
public final class Empty extends CreationExtras {
    /**
     * The only instance, since the private constructor lets no other be made.
     */
    public static final Empty INSTANCE = new Empty();

    private Empty() {}
}

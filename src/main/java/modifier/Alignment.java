package modifier;

/** Compose's Alignment.Companion under the name the decompiled code uses; only the members it calls. */
public final class Alignment {
    /**
     * Constants only. Aliases of one alignment share a single Q0.c_2 value, so any two of them
     * compare equal by reference.
     */
    private Alignment() {}

    /** Start */
    public static final Q0.h_2 Start = Q0.c_2.X;

    /** Start */
    public static final Q0.h_2 START = Q0.c_2.X;

    /** Start */
    public static final Q0.h_2 start = Q0.c_2.X;

    /** Start */
    public static final Q0.h_2 X = Q0.c_2.X;

    /** CenterHorizontally */
    public static final Q0.h_2 CenterHorizontally = Q0.c_2.Y;

    /** CenterHorizontally */
    public static final Q0.h_2 centerHorizontally = Q0.c_2.Y;

    /** CenterVertically */
    public static final Q0.i CenterVertically = Q0.c_2.M;

    /** CenterVertically */
    public static final Q0.i centerVertically = Q0.c_2.M;

    /** CenterVertically */
    public static final Q0.i M = Q0.c_2.M;

    /** Top */
    public static final Q0.i L = Q0.c_2.L;

    /** Center */
    public static final Q0.j_2 center = Q0.c_2.y;

    /** Center */
    public static final Q0.j_2 y = Q0.c_2.y;
}

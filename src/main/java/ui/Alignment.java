package ui;

/** Compose's Alignment.Companion under the name the decompiled code uses; only the members it calls. */
public final class Alignment {
    private Alignment() {}

    /** Start */
    public static final Q0.h_2 Start = Q0.c_2.X;

    /** Start */
    public static final Q0.h_2 start = Q0.c_2.X;

    /** CenterHorizontally */
    public static final Q0.h_2 CenterHorizontally = Q0.c_2.Y;

    /** CenterVertically */
    public static final Q0.i centerVertically = Q0.c_2.M;

    /** Center */
    public static final Q0.j_2 center = Q0.c_2.y;
}

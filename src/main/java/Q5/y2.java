package Q5;

/**
 * The cache of material's Icons.Filled.Lock under the name the decompiled code uses: null until the first
 * caller builds the icon and keeps it here.
 */
public final class y2 {
    private y2() {}

    /** the icon once built */
    public static d1.e_2 a;
}

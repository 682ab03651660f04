package app.wire;

/**
 * The cache of material's Icons.Filled.PersonAdd under the name the decompiled code uses: null until
 * the first caller builds the icon and keeps it here.
 */
public final class PersonAddIcon {
    /**
     * Static holder only. A null cached means the icon has not been built yet.
     */
    private PersonAddIcon() {}

    /** the icon once built */
    public static app.core.wrapper.ImageVector cached;
}

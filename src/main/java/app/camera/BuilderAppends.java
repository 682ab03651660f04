package app.camera;

/** String concatenation helper the decompiled toString methods call. */
public final class BuilderAppends {
    private BuilderAppends() {}

    /**
     * Plain concatenation, where a null argument appears as the text "null".
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}

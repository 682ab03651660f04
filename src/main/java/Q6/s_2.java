package Q6;

import java.nio.charset.StandardCharsets;

/** Kotlin's StringsKt under the name the decompiled code uses; only the members it calls. */
public final class s_2 {
    private s_2() {}

    /** encodeToByteArray() */
    public static byte[] h(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}

package E6;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Kotlin's FilesKt under the name the decompiled code uses; only the members it calls. */
public final class j_2 {
    private j_2() {}

    /** readBytes() */
    public static byte[] b(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** writeText(text, charset) */
    public static void d(File file, String text, java.nio.charset.Charset charset) {
        kotlin.io.FilesKt.writeText(file, text, charset);
    }
}

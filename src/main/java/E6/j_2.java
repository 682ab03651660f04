package E6;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Kotlin's FilesKt.readBytes under the name the decompiled code uses. */
public final class j_2 {
    private j_2() {}

    public static byte[] b(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

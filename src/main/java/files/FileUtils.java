package files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Kotlin's FilesKt.readBytes under the name the decompiled code uses. */
public final class FileUtils {
    private FileUtils() {}

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

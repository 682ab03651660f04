/*
 * Deletes leftover recording files from a directory. Only regular files whose whole name matches
 * the pattern voice-, 36 hex digits or dashes, then .m4a are removed; this is the naming
 * VoiceRecordingSession.start uses with a random UUID. A path that is not a directory is left
 * alone.
 */
package app.renbero.speech;

import kotlin.text.Regex;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class VoiceFileCleaner {

    public static final Regex voiceFilePattern;

    static {
        // 36 characters is the length of a UUID in text form including its hyphens. Regex.matches
        // requires the entire name to match, not just part of it.
        voiceFilePattern = new Regex("voice-[0-9a-fA-F-]{36}\\.m4a");
    }

    public static final void deleteVoiceFiles(File file) {

        Intrinsics.checkNotNullParameter(file, "directory");
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null if the directory cannot be read, and that case is handled as
            // an empty directory.
            File[] files = listFiles != null ? listFiles : new File[0];
            ArrayList<File> matching = new ArrayList<>();
            int count = files.length;
            for (int index = 0; index < count; index++) {
                File candidate = files[index];
                boolean isFile = candidate.isFile();
                if (isFile) {
                    String name = candidate.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    Regex pattern = voiceFilePattern;
                    if (pattern.matches(name)) {
                        matching.add(candidate);
                    }
                }
            }
            // Matching files are collected first and deleted afterward. The result of delete is
            // ignored, so a file that cannot be removed stays where it is without any error.
            int size = matching.size();
            for (int index = 0; index < size; index++) {
                File match = matching.get(index);
                match.delete();
            }
        }
    }

}

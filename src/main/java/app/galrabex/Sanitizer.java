package app.galrabex;

/**
 * The name a chat export writes for a conversation or a person: control characters (below space,
 * and DEL) dropped so a name can't break its line, trimmed, at most 80 characters, and "Unknown"
 * when nothing is left. It is the rule the export applies to the sender names beside its one call
 * (ChatExportIntents).
 */
public final class Sanitizer {
    private Sanitizer() {}

    public static String sanitize(String name) {
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // Characters below space (tab, newline, CR) and DEL are dropped. Every other character
            // stays, non-ASCII included.
            if (ch >= ' ' && ch != 127) kept.append(ch);
        }
        // Trimming comes before the cut to 80, so leading spaces don't use up the length. The cut
        // itself may leave a trailing space.
        String cut = kotlin.text.StringsKt.take(kotlin.text.StringsKt.trim((CharSequence) kept.toString()).toString(), 80);
        return cut.isEmpty() ? "Unknown" : cut;
    }
}

/*
 * Holds lines, an ending string, a media number and tools, with equality and hashing over all four
 * fields.
 */
package app.browser;



import java.util.ArrayList;

public final class Description {
    public final ArrayList lines;
    public final String ending;
    public final int media;
    public final ArrayList tools;

    public Description(ArrayList lines, String ending, int media, ArrayList tools) {
        // The lists are kept by reference, not copied, so edits through the caller's list change
        // this object's equality and hash.
        this.lines = lines;
        this.ending = ending;
        this.media = media;
        this.tools = tools;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // lines, ending and tools are dereferenced here and in hashCode, so they are expected
            // to be non-null.
            return (obj instanceof Description) && this.lines.equals(((Description) obj).lines) && this.ending.equals(((Description) obj).ending) && this.media == ((Description) obj).media && this.tools.equals(((Description) obj).tools);
        }
        return true;
    }

    public final int hashCode() {
        // This equals ((lines*31 + ending)*31 + media)*31 + tools; for hashes 1, 2, 3 and 4 it
        // gives ((31+2)*31+3)*31+4 = 31810.
        return this.tools.hashCode() + ((this.lines.hashCode() * 31 + this.ending.hashCode()) * 31 + this.media) * 31;
    }

    public final String toString() {
        return "Description(lines=" + this.lines + ", ending=" + this.ending + ", media=" + this.media + ", tools=" + this.tools + ")";
    }
}

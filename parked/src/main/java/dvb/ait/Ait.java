/*
 * Metadata entry holding an int control code and a URL string, as produced by AitParser; toString
 * prints both, e.g. Ait(controlCode=1,url=abc).
 */
package dvb.ait;

import common.StringBuilders;

import metadata.MediaMetadata;

public final class Ait implements MediaMetadata {
    public final int controlCode;
    public final String url;

    public Ait(int i, String str) {
        this.controlCode = i;
        this.url = str;
    }

    @Override // java.lang.Object
    public final String toString() {
        return StringBuilders.appendToString(new StringBuilder("Ait(controlCode=").append(this.controlCode).append(",url="), this.url, ")");
    }
}

/*
 * Immutable pair of a text excerpt and a truncated flag, compared by both fields; close does
 * nothing, so using it as a ClosableResource releases nothing.
 */
package app.renbero.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TruncatedText implements ClosableResource {
    public final String excerpt;
    public final boolean truncated;

    public TruncatedText(String excerpt, boolean truncated) {
        Intrinsics.checkNotNullParameter(excerpt, "excerpt");
        this.excerpt = excerpt;
        this.truncated = truncated;
    }

    @Override
    public final void close() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TruncatedText)) {
            return false;
        }
        TruncatedText truncatedText = (TruncatedText) obj;
        return Intrinsics.areEqual(this.excerpt, truncatedText.excerpt) && this.truncated == truncatedText.truncated;
    }

    @Override
    public final int hashCode() {
        // Combines the excerpt hash times 31 with the Boolean hash, for example excerpt a (97)
        // with truncated true gives 3007 + 1231 = 4238.
        return Boolean.hashCode(this.truncated) + (this.excerpt.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Text(excerpt=" + this.excerpt + ", truncated=" + this.truncated + ")";
    }
}

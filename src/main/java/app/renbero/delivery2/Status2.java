/*
 * Carries one status text as a ChatEvent, with equality, hash and printed form taken from that
 * text.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class Status2 extends ChatEvent {
    public final String text;

    public Status2(String text) {
        // A null text throws here, so the later text.hashCode() call always has a value.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof Status2)) return false;
        Status2 o = (Status2) other;
        return Intrinsics.areEqual(this.text, o.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        // The printed name is "Status", not the class name.
        return "Status(text=" + text + ')';
    }
}

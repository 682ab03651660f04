package app.renbero.runtime;

/** A read position in a text being parsed (Kotlin's Ref.IntRef as the parser uses it). */
public final class ByteCursor {
    public int position;
}

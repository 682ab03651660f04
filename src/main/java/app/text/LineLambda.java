package app.text;

import kotlin.jvm.functions.Function1;

/** The line lambdas of the later chat stores, one class chosen by kind (compiler-made lambda bag). */
public final class LineLambda implements Function1 {
    public final int kind;

    public LineLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 11:
                // PeerStateStore reads only the lines that hold text.
                return !Q6.l_2.H((String) value);
            // Only kind 11 is handled. Any other kind builds fine but throws when first invoked.
            default:
                throw new IllegalStateException("no line lambda " + this.kind);
        }
    }
}

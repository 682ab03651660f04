package E0;

import androidx.compose.runtime.CompositionLocal;
import kotlin.jvm.functions.Function1;

/**
 * Compose's CompositionLocal under the name the decompiled code uses. The code reads the value
 * through the composer (k, consume) and casts it to its own name for the value's type, so the local
 * carries how its value is given in that form.
 */
public class W0_2 {
    /** the composition local */
    public final CompositionLocal local;
    /**
     * Turns the raw value into the form it is read in; for example, a ColorScheme becomes an r0_2.
     */
    private final Function1 asRead;

    public W0_2(CompositionLocal local, Function1 asRead) {
        this.local = local;
        this.asRead = asRead;
    }

    /** consume(local), in the form the decompiled code casts it to */
    public final Object read(androidx.compose.runtime.Composer composer) {
        // The conversion runs on every read, so each call returns a new wrapper.
        return asRead.invoke(composer.consume(local));
    }
}

/*
 * Abstract holder of a single static HANDLES map; subclasses must supply close.
 */
package app.galrabex;

import java.io.Closeable;
import java.util.HashMap;

public abstract class HandleRegistry implements Closeable, AutoCloseable {

    public static final HashMap HANDLES = new HashMap<>();
}

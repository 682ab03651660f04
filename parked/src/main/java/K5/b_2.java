/*
 * Defines two fixed p5.c_2 constants from a number and a label, and a one-element array holding
 * each.
 */
package K5;

public abstract class b_2 {

    public static final p5.c_2 a = new p5.c_2(1L, "CLIENT_TELEMETRY");

    public static final p5.c_2 c = new p5.c_2(7L, "moduleinstall");

    public static final p5.c_2[] b = {a};

    public static final p5.c_2[] d = {c};
}

/*
 * Shared Function0 singleton that reads System.currentTimeMillis() on every invoke and returns it
 * boxed as a Long. It lets a wall clock be passed wherever a Kotlin function is expected.
 */
package app.renbero.dispatch;

/** Function reference to {@link System#currentTimeMillis()}. */
public final class CurrentTimeMillisRef
    extends kotlin.jvm.internal.FunctionReferenceImpl
    implements kotlin.jvm.functions.Function0 {
  public static final CurrentTimeMillisRef instance = new CurrentTimeMillisRef(0, java.lang.System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
  public CurrentTimeMillisRef(int arity, Class owner, String name, String signature, int flags) { super(arity, owner, name, signature, flags); }
  @Override public final Object invoke() { return java.lang.System.currentTimeMillis(); }
}

/*
 * Singleton Kotlin Function0 whose invoke reads System.currentTimeMillis() on each call and
 * returns it boxed as a Long.
 */
package app.renbero.dispatch;

public final class CurrentTimeMillisSupplier
    extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
  public static final CurrentTimeMillisSupplier instance = new CurrentTimeMillisSupplier(0, java.lang.System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
  public CurrentTimeMillisSupplier(int arity, Class owner, String name, String signature, int flags) { super(arity, owner, name, signature, flags); }
  @Override public final Object invoke() { return java.lang.System.currentTimeMillis(); }
}

/*
 * Exposes RouteReason.name() as a property reference through INSTANCE. get casts its receiver, so
 * anything other than a RouteReason throws ClassCastException.
 */
package app.renbero.ui;

import app.renbero.shared.routing.RouteReason;

public final class RouteReasonNameProperty extends kotlin.jvm.internal.PropertyReference1Impl {
  public static final RouteReasonNameProperty INSTANCE = new RouteReasonNameProperty(RouteReason.class, "name", "name()Ljava/lang/String;", 0);

  @Override
  public final Object get(Object receiver) {
    return ((RouteReason) receiver).name();
  }

  public RouteReasonNameProperty(Class owner, String name, String signature, int flags) {
    super(owner, name, signature, flags);
  }
}

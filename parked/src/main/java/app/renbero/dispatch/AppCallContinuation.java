package app.renbero.dispatch;

import app.renbero.RenbeRoApp;

/** Continuation of a suspending {@link RenbeRoApp} call, resumed through {@link RenbeRoApp#runSuspend}. */
public final class AppCallContinuation extends z6.c_2 {
  public int label;
  public Object result;
  public final RenbeRoApp app;
  public AppCallContinuation(RenbeRoApp app, z6.c_2 c) { super(c); this.app = app; }
  @Override public final Object m(Object result) {
    this.result = result;
    // Setting the top bit of the label marks this continuation as being resumed when runSuspend
    // runs again.
    this.label |= (int) 0x80000000L;
    return RenbeRoApp.runSuspend(app, this);
  }
}

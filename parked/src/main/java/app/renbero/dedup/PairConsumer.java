/*
 * Adapts a FunctionBase to BiConsumer: accept casts the held target to OperationDispatcher and
 * hands both arguments to its invoke.
 */
package app.renbero.dedup;

import app.browser.OperationDispatcher;

import runtime.FunctionBase;

import java.util.function.BiConsumer;

// Lambda implementing java.util.function.BiConsumer.accept(first, second).
public final class PairConsumer implements BiConsumer {

  public final int kind;
  public final FunctionBase target;

  public PairConsumer(FunctionBase target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void accept(Object p1, Object p2) {
    // Every kind value, 0 or any other, reaches the same invoke call with the arguments in their
    // given order.
    switch (kind) {
      case 0:
        ((OperationDispatcher) target).invoke(p1, p2);
        break;
      default:
        ((OperationDispatcher) target).invoke(p1, p2);
        break;
    }
  }
}

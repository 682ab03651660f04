/*
 * A single shared zero-argument function whose invoke does nothing and returns Unit.
 */
package app.renbero.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NoOpAction implements Function0 {
   public static final NoOpAction INSTANCE = new NoOpAction();

   @Override
   public final Object invoke() {
      return Unit.INSTANCE;
   }
}

/*
 * Captures the arguments for rendering one message row and replays them into
 * AccountScreenKt.renderMessage each time the composer calls invoke. Those arguments are a
 * MessageRow, three booleans, two callbacks, a clock, text and display settings. The composer is
 * cast to ComposeHost and passed through, along with a flags value computed afresh on every call.
 */
package app.renbero.ui;

import functions.Clock;
import functions.Function1;
import functions.Function2;
import display.DisplaySettings;
import runtime.ChangedFlags;
import runtime.ComposeHost;
import app.chat.MessageRow;
import stdlib.Unit;

public final class ScreenActionLambda implements Function2 {
   public final MessageRow message;
   public final boolean firstFlag;
   public final boolean secondFlag;
   public final boolean thirdFlag;
   public final Function1 firstCallback;
   public final Function1 secondCallback;
   public final Clock clock;
   public final String text;
   public final DisplaySettings settings;

   public ScreenActionLambda(MessageRow message, boolean firstFlag, boolean secondFlag, boolean thirdFlag, Function1 firstCallback, Function1 secondCallback, Clock clock, String text, DisplaySettings settings, int flags) {
      this.message = message;
      this.firstFlag = firstFlag;
      this.secondFlag = secondFlag;
      this.thirdFlag = thirdFlag;
      this.firstCallback = firstCallback;
      this.secondCallback = secondCallback;
      this.clock = clock;
      this.text = text;
      this.settings = settings;
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      ComposeHost host = (ComposeHost)composer;
      ((Integer)changed).intValue();
      // The flags handed on come from ChangedFlags.update(9), not from the incoming changed
      // argument.
      int updatedFlags = ChangedFlags.update(9);
      MessageRow message = this.message;
      boolean firstFlag = this.firstFlag;
      boolean secondFlag = this.secondFlag;
      boolean thirdFlag = this.thirdFlag;
      Function1 firstCallback = this.firstCallback;
      Function1 secondCallback = this.secondCallback;
      Clock clock = this.clock;
      String text = this.text;
      DisplaySettings settings = this.settings;
      // Arguments go in renderMessage's order, with host and the flags last. Swapping two booleans
      // or the two callbacks would still compile and would silently swap their roles, because they
      // share types.
      AccountScreenKt.renderMessage(message, firstFlag, secondFlag, thirdFlag, firstCallback, secondCallback, clock, text, settings, host, updatedFlags);
      return Unit.INSTANCE;
   }
}

/*
 * Holds a screen's parameters and callbacks so that a later composer call draws either the
 * receiver or the sender transfer screen, chosen by screenKind. invoke passes the stored values
 * straight to TransferScreenKt together with changed flags computed from a fixed value.
 */
package app.renbero.ui;

import app.renbero.trust.ComposerImpl;
import app.renbero.trust.ComposerUtils;
import app.renbero.ui.screens.TransferScreenKt;
import app.sorting.ChatScreenParams;
import app.sorting.ContactScreenParams;

import functions.Function0;
import functions.Function1;
import functions.Function2;

import lang.Function;
import lang.Unit;

public final class ScreenContentBinder implements Function2 {
   /**
    * 0 selects the receiver screen; any other value selects the sender screen.
    */
   public final int screenKind;
   public final Object screenState;
   public final boolean hasHeader;
   public final boolean hasFooter;
   public final boolean isScrollable;
   public final Function1 onSelect;
   public final Function0 onBack;
   public final Function0 onAction;
   /**
    * Loosely typed because it is cast to Function1 for the receiver screen and to Function0 for
    * the sender screen; a callback of the wrong arity for the kind fails with a ClassCastException
    * in invoke.
    */
   public final Function onExtra;

   /**
    * screenState must be a ChatScreenParams for kind 0 and a ContactScreenParams otherwise, or the
    * cast in invoke fails.
    */
   public ScreenContentBinder(Object screenState, boolean hasHeader, boolean hasFooter, boolean isScrollable, Function1 onSelect, Function0 onBack, Function0 onAction, Function onExtra, int flags, int screenKind) {
      this.screenKind = screenKind;
      this.screenState = screenState;
      this.hasHeader = hasHeader;
      this.hasFooter = hasFooter;
      this.isScrollable = isScrollable;
      this.onSelect = onSelect;
      this.onBack = onBack;
      this.onAction = onAction;
      this.onExtra = onExtra;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.screenKind) {
         case 0: {
            ComposerImpl composer = (ComposerImpl)composerArg;
            // Both branches derive the changed flags from the fixed value 1597441 through
            // ComposerUtils.updateChangedFlags.
            int bitmask = ComposerUtils.updateChangedFlags(1597441);
            TransferScreenKt.showReceiverState((ChatScreenParams)this.screenState, this.hasHeader, this.hasFooter, this.isScrollable, this.onSelect, this.onBack, this.onAction, (Function1)this.onExtra, composer, bitmask);
            return Unit.INSTANCE;
         }
         default: {
            ComposerImpl composer = (ComposerImpl)composerArg;
            int bitmask = ComposerUtils.updateChangedFlags(1597441);
            TransferScreenKt.showSenderState((ContactScreenParams)this.screenState, this.hasHeader, this.hasFooter, this.isScrollable, this.onSelect, this.onBack, this.onAction, (Function0)this.onExtra, composer, bitmask);
            return Unit.INSTANCE;
         }
      }
   }
}

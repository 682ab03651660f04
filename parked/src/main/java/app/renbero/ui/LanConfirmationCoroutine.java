/*
 * Sends a SAS confirmation for one contact. It looks up that peer's session in the app's
 * LanPeerManager, and if a session exists and confirmSas accepts the sasCode of the session's own
 * connection, it writes a log line. invoke runs a fresh copy made by create, and there is no
 * suspension point, so the work finishes in one call.
 */
package app.renbero.ui;

import coroutinelambdas.SuspendLambda;
import coroutines.Continuation;
import coroutinescope.CoroutineScope;
import coroutinestate.CoroutineSingletons;
import functions.Function2;
import intrinsics.Intrinsics;
import stdlib.Unit;

import app.renbero.RenbeRoApp;
import app.renbero.internal.ResultUtils;
import app.renbero.lan2.ContactEntry;
import app.renbero.lan2.LanPeerManager;
import app.renbero.lan2.LanSession;

import java.util.Locale;

public final class LanConfirmationCoroutine extends SuspendLambda implements Function2 {
   public final RenbeRoApp app;
   public final ContactEntry contact;

   public LanConfirmationCoroutine(RenbeRoApp app, ContactEntry contact, Continuation continuation) {
      super(2, continuation);
      this.app = app;
      this.contact = contact;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((LanConfirmationCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return (Continuation)(new LanConfirmationCoroutine(this.app, this.contact, continuation));
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultUtils.throwOnFailure(result);
      LanPeerManager manager = this.app.getLanPeerManager();
      String peerIdHex = this.contact.peerIdHex;
      Intrinsics.checkNotNullParameter(peerIdHex, "peerIdHex");
      // The lookup key is the hex id lowercased with Locale.ROOT, so "AB12" and "ab12" reach the
      // same entry and no locale-specific casing rule applies.
      LanSession session = (LanSession)manager.sessions.get(peerIdHex.toLowerCase(Locale.ROOT));
      // A missing session, or a false result from confirmSas, ends the call quietly with no log
      // line and no error.
      if (session != null && session.confirmSas(session.connection.sasCode)) {
         // The Russian log text says that the confirmation was sent and that the second device is
         // now awaited.
         manager.log("LAN: подтверждение отправлено; ожидаем второе устройство");
      }

      return Unit.INSTANCE;
   }
}

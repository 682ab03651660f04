/*
 * Converts a captured list of chat messages with MessageConverter and passes the converted list,
 * together with the captured id, to the app's ReadStateStore.markRead. It runs as a coroutine body
 * with no suspension point. invoke builds a fresh instance through create and runs invokeSuspend
 * on it at once, so each launch works on its own instance holding the same app, id and items.
 */
package app.renbero.ui;

import coroutinelambdas.SuspendLambda;
import coroutines.Continuation;
import coroutinescope.CoroutineScope;
import coroutinestate.CoroutineSingletons;
import collections.CollectionsKt;
import functions.Function2;
import stdlib.Unit;

import app.chat.ChatMessage;
import app.chat.ReadStateStore;
import app.renbero.RenbeRoApp;
import app.renbero.internal.ResultUtils;
import app.galrabex.MessageConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DeviceListUpdateCoroutine extends SuspendLambda implements Function2 {
   public final RenbeRoApp app;
   public final String id;
   public final List items;

   public DeviceListUpdateCoroutine(RenbeRoApp app, String id, List items, Continuation continuation) {
      super(2, continuation);
      this.app = app;
      this.id = id;
      this.items = items;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((DeviceListUpdateCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      String id = this.id;
      List items = this.items;
      return (Continuation)(new DeviceListUpdateCoroutine(this.app, id, items, continuation));
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultUtils.throwOnFailure(result);
      ReadStateStore store = this.app.getReadStateStore();
      Iterable source = (Iterable)this.items;
      // Sizes the output list from the input through collectionSizeOrDefault, with 10 as the
      // fallback value passed in.
      Collection converted = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
      Iterator iterator = source.iterator();

      // Converts in iteration order, one output per input, so three messages give a three-element
      // list in the same order. An empty items list still reaches markRead, with an empty list.
      while(iterator.hasNext()) {
         converted.add(MessageConverter.convert((ChatMessage)iterator.next()));
      }

      ReadStateStore.markRead(store, this.id, (List)converted);
      return Unit.INSTANCE;
   }
}

/*
 * Builds a no-argument callback whose behavior depends on which constructor created it. Kind 0
 * toggles a conversation's archive flag. Kind 1 resets the conversation's message store to the ids
 * of its listed messages. Both paths act through the app's conversationArchiveStore and archive
 * controller, and both return Unit.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.chat.ChatMessage;
import app.chat.PinnedPeers;
import app.renbero.trust.BooleanState;
import app.renbero.trust.MutableState;
import collections.CollectionUtils;
import collections.EmptyLists;
import collections.ListUtils;
import Preconditions.Intrinsics;
import functions.Function0;
import lang.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArchiveToggleAction implements Function0 {
   /**
    * The (app, id, state) constructor sets 0 and the (id, app, state) constructor sets 1, so
    * argument order alone picks the branch.
    */
   public final int kind;
   public final RenbeRoApp app;
   public final String conversationId;
   public final MutableState state;

   public ArchiveToggleAction(RenbeRoApp app, String conversationId, MutableState state) {
      this.kind = 0;
      this.app = app;
      this.conversationId = conversationId;
      this.state = state;
   }

   public ArchiveToggleAction(String conversationId, RenbeRoApp app, MutableState state) {
      this.kind = 1;
      this.conversationId = conversationId;
      this.app = app;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0: {
         RenbeRoApp app = this.app;
         PinnedPeers archiveStore = app.conversationArchiveStore;
         // A null store means the app field was never set; throwUninitialized raises, so the throw
         // null after it is never reached.
         if (archiveStore == null) {
            Intrinsics.throwUninitialized("conversationArchiveStore");
            throw null;
         }

         BooleanState archivedState = this.state;
         // The state is read but never written here, so archive is always the opposite of its
         // current value.
         boolean archive = !(Boolean)archivedState.getValue();
         String conversationId = this.conversationId;
         // The && runs the second read only when setPinned returns true. Example: state false
         // gives archive true, and if the store accepts it while the state still reads false, the
         // controller gets setArchived(false).
         if (archiveStore.setPinned(conversationId, archive) && !(Boolean)archivedState.getValue()) {
            app.getArchiveController().setArchived(conversationId, false);
         }

         return Unit.INSTANCE;
      }
      default: {
         Map messagesByConversation = (Map)this.state.getValue();
         String conversationId = this.conversationId;
         Iterable messages = (List)messagesByConversation.get(conversationId);
         // A conversation missing from the map gives an empty id set, which is still passed to
         // replaceAll.
         if (messages == null) {
            messages = EmptyLists.EMPTY;
         }

         ArrayList ids = new ArrayList<>(CollectionUtils.sizeOrDefault(messages, 10));
         for (ChatMessage message : (Iterable<ChatMessage>)messages) {
            ids.add(message.id);
         }

         Set idSet = ListUtils.toSet(ids);
         RenbeRoApp app = this.app;
         // Only a true result from replaceAll clears the archive flag in both the controller and
         // the store.
         if (app.getMessageStore().replaceAll(conversationId, idSet)) {
            app.getArchiveController().setArchived(conversationId, false);
            PinnedPeers archiveStore = app.conversationArchiveStore;
            if (archiveStore == null) {
               Intrinsics.throwUninitialized("conversationArchiveStore");
               throw null;
            }

            archiveStore.setPinned(conversationId, false);
         }

         return Unit.INSTANCE;
      }
      }
   }
}

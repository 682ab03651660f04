/*
 * Supplies composable content lambdas that take a composer and change flags; kind decides what is
 * drawn. Kinds 0 to 2 open a layout node and emit children inside it. Kind 0 draws a titled form
 * with a submit button and three text fields, kind 1 a row of six emoji reaction buttons, and kind
 * 2 a search field followed by a hint, a no-results text or up to eight hit buttons. Kind 3 and
 * any higher kind hand the stored objects to ContentCallbacks. Click callbacks are cached in the
 * composer's remembered slots and rebuilt only when their checked inputs change.
 */
package app.renbero.ui;

import Preconditions.Intrinsics;
import material.AppText;
import material.IconButtonHost;
import material.TextFieldHost;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import modifiers.Alignment;
import modifiers.ComposedModifier;
import modifiers.Modifier;
import modifiers.ModifierCompanion;
import composables.ComposableLambda;
import composables.ComposeLambdaFactory;
import layouts.Arrangement;
import layouts.ColumnMeasurePolicy;
import layouts.ColumnPolicies;
import layouts.RowMeasurePolicy;
import layouts.RowPolicies;
import layouts.SpacingSpec;
import nodes.ColumnLayout;
import nodes.LayoutNode;
import nodes.LayoutSetter;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.chat.EmojiContent;
import app.renbero.chat.SearchHitContent;
import app.renbero.chat.StateWriter;
import app.renbero.regex.StringUtils;
import app.renbero.internal.ListBuilders;
import app.renbero.internal.StringResources;
import app.renbero.RenbeRoApp;
import dialogs.DialogHostState;
import lang.ScreenConfig;
import lang.Unit;
import collections.ListUtils;
import tasks.ChatOffAction;
import tasks.ChatOffTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ChatScreenContent2 implements Function2 {
   // Selects which composable body invoke() renders.
   public final int kind;
   /**
    * The six untyped slots mean different things per kind, so each invoke branch must cast them to
    * match the constructor that set that kind.
    */
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final Object fifth;
   public final Object sixth;

   /**
    * Kind 2: first is the query state, second the hit list, sixth the highlight string; third to
    * fifth go to each hit's task.
    */
   public ChatScreenContent2(MutableState queryState, List hits, MutableState third, MutableState fourth, MutableState fifth, String highlight) {
      this.kind = 2;
      this.first = queryState;
      this.second = hits;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
      this.sixth = highlight;
   }

   /**
    * Kind 0: second is the Android context and sixth the dialog host; first, third and fifth back
    * the three text fields.
    */
   public ChatScreenContent2(Context context, DialogHostState dialogHost, MutableState first, MutableState third, MutableState fourth, MutableState fifth) {
      this.kind = 0;
      this.second = context;
      this.sixth = dialogHost;
      this.first = first;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
   }

   /**
    * Kind 1: second holds the messages, sixth the app, fourth the conversation id and fifth the
    * message id that reactions target.
    */
   public ChatScreenContent2(ArrayList messages, RenbeRoApp app, String conversationId, MutableState first, String messageId, MutableState third) {
      this.kind = 1;
      this.second = messages;
      this.sixth = app;
      this.fourth = conversationId;
      this.first = first;
      this.fifth = messageId;
      this.third = third;
   }

   /**
    * The caller supplies kind; 3 selects the editor content and any value above 3 selects the
    * actions content, with fifth as the nested composable.
    */
   public ChatScreenContent2(ScreenConfig second, ScreenConfig sixth, Function0 first, Function0 third, Function0 fourth, ComposableLambda content, int mask, int kind) {
      this.kind = kind;
      this.second = second;
      this.sixth = sixth;
      this.first = first;
      this.third = third;
      this.fourth = fourth;
      this.fifth = content;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch(this.kind) {
      case 0: {
         Composer composer = (Composer)composerArg;
         int changedFlags = (Integer)changedArg;
         // The second argument is false only when the low two bits of changedFlags equal 2, e.g.
         // flags 6 gives 6 & 3 = 2. Whether the composer then skips is its own decision; when it
         // does, skipToGroupEnd keeps the earlier output.
         if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
            SpacingSpec spacing = Arrangement.spacedBy(8);
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            // Places children in a column, spaced 8 apart and centered horizontally.
            ColumnMeasurePolicy measurePolicy = ColumnPolicies.rememberMeasurePolicy(spacing, Alignment.CenterHorizontally, composer, 6);
            int keyHash = composer.compoundKeyHash;
            CompositionContext locals = composer.compositionContext();
            Modifier materialized = ComposedModifier.materialize(composer, companion);
            LayoutNode constructor = ColumnLayout.CONSTRUCTOR;
            composer.startNode();
            // On the first composition a new node is created; on later passes the existing node is
            // reused, and the setters below update it.
            if (composer.inserting) {
               composer.createNode(constructor);
            } else {
               composer.useNode();
            }

            ComposerUtils.set(composer, ColumnLayout.SET_MEASURE_POLICY, measurePolicy);
            ComposerUtils.set(composer, ColumnLayout.SET_DENSITY, locals);
            LayoutSetter keyHashSetter = ColumnLayout.SET_LAYOUT_DIRECTION;
            // The key hash is written only on insertion or when the remembered value differs from
            // the current one, which avoids rewriting an unchanged value.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
            }

            ComposerUtils.set(composer, ColumnLayout.SET_MODIFIER, materialized);
            AppText.Text(StringResources.stringResource(2131820586, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
            Context context = (Context)this.second;
            boolean contextChanged = composer.changedInstance(context);
            DialogHostState dialogHost = (DialogHostState)this.sixth;
            // Bitwise | instead of || makes both changedInstance checks run on every pass, so the
            // composer sees the same sequence of checks each time.
            boolean anyChanged = contextChanged | composer.changedInstance(dialogHost);
            Object action = composer.rememberedValue();
            EmptyMarker empty = ComposerCompanion.EMPTY;
            MutableState firstState = (MutableState)this.first;
            MutableState thirdState = (MutableState)this.third;
            // The action is rebuilt only when the context or dialog host instance changes, or when
            // nothing has been remembered yet. The three states it also captures are not part of
            // this check.
            if (anyChanged || action == empty) {
               MutableState fourthState = (MutableState)this.fourth;
               action = new ChatOffAction(context, dialogHost, firstState, thirdState, fourthState, 15);
               composer.updateRememberedValue(action);
            }

            IconButtonHost.IconButton((Function0)action, null, false, null, null, null, null, ComposableSingletons.submitButtonContent, composer, 805306368, 510);
            MutableState fifthState = (MutableState)this.fifth;
            String fifthValue = (String)fifthState.getValue();
            Object fifthWriter = composer.rememberedValue();
            // Each field's writer is created once and then reused, because only an empty slot
            // triggers creation.
            if (fifthWriter == empty) {
               fifthWriter = new StateWriter(fifthState, 23);
               composer.updateRememberedValue(fifthWriter);
            }

            TextFieldHost.TextField(fifthValue, (Function1)fifthWriter, null, false, null, ComposableSingletons.firstFieldLabel, null, null, null, null, null, true, 0, 0, null, null, composer, 1572912, 12582912, 8257468);
            String firstValue = (String)firstState.getValue();
            Object firstWriter = composer.rememberedValue();
            if (firstWriter == empty) {
               firstWriter = new StateWriter(firstState, 24);
               composer.updateRememberedValue(firstWriter);
            }

            TextFieldHost.TextField(firstValue, (Function1)firstWriter, null, false, null, ComposableSingletons.secondFieldLabel, null, null, null, null, null, true, 0, 0, null, null, composer, 1572912, 12582912, 8257468);
            String thirdValue = (String)thirdState.getValue();
            Object thirdWriter = composer.rememberedValue();
            if (thirdWriter == empty) {
               thirdWriter = new StateWriter(thirdState, 25);
               composer.updateRememberedValue(thirdWriter);
            }

            TextFieldHost.TextField(thirdValue, (Function1)thirdWriter, null, false, null, ComposableSingletons.thirdFieldLabel, null, null, null, null, null, true, 0, 0, null, null, composer, 1572912, 12582912, 8257468);
            // Closes the node opened by startNode above.
            composer.endGroup(true);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }
      case 1: {
         Composer composer = (Composer)composerArg;
         int changedFlags = (Integer)changedArg;
         if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
            Modifier rowModifier = androidx.compose.foundation.layout.c_2.d(ModifierCompanion.INSTANCE, 1.0F);
            // Lays the row out from the start, with children centered vertically.
            RowMeasurePolicy measurePolicy = RowPolicies.rememberMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 0);
            int keyHash = composer.compoundKeyHash;
            CompositionContext locals = composer.compositionContext();
            Modifier materialized = ComposedModifier.materialize(composer, rowModifier);
            LayoutNode constructor = ColumnLayout.CONSTRUCTOR;
            composer.startNode();
            if (composer.inserting) {
               composer.createNode(constructor);
            } else {
               composer.useNode();
            }

            ComposerUtils.set(composer, ColumnLayout.SET_MEASURE_POLICY, measurePolicy);
            ComposerUtils.set(composer, ColumnLayout.SET_DENSITY, locals);
            LayoutSetter keyHashSetter = ColumnLayout.SET_LAYOUT_DIRECTION;
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
            }

            ComposerUtils.set(composer, ColumnLayout.SET_MODIFIER, materialized);
            // The emoji loop runs inside its own replaceable group, which endGroup(false) closes
            // before the node's endGroup(true).
            composer.startReplaceableGroup(-962474821);

            // The list is fixed, so exactly six buttons are emitted, one per emoji.
            for(String emoji : (List<String>)ListBuilders.listOf(new String[]{"👍", "❤️", "😂", "😮", "😢", "🙏"})) {
               ArrayList messages = (ArrayList)this.second;
               boolean messagesChanged = composer.changedInstance(messages);
               RenbeRoApp app = (RenbeRoApp)this.sixth;
               boolean appChanged = messagesChanged | composer.changedInstance(app);
               String conversationId = (String)this.fourth;
               // The emoji is part of the change check, so each button keeps its own cached
               // action. Third and fifth are captured but not checked.
               boolean keysChanged = appChanged | composer.changed(conversationId) | composer.changed(emoji);
               MutableState firstState = (MutableState)this.first;
               boolean anyChanged = keysChanged | composer.changed(firstState);
               Object action = composer.rememberedValue();
               if (anyChanged || action == ComposerCompanion.EMPTY) {
                  MutableState thirdState = (MutableState)this.third;
                  String messageId = (String)this.fifth;
                  ReactionSendAction reaction = new ReactionSendAction(messages, app, conversationId, messageId, emoji, firstState, thirdState);
                  composer.updateRememberedValue(reaction);
                  action = reaction;
               }

               // The button's content is a composable lambda that renders its emoji.
               IconButtonHost.IconButtonWithContent((Function0)action, null, false, null, null, null, ComposeLambdaFactory.composableLambda(-1267569790, new EmojiContent(emoji, 5), composer), composer, 805306368, 510);
            }

            composer.endGroup(false);
            composer.endGroup(true);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }
      case 2: {
         Composer composer = (Composer)composerArg;
         int changedFlags = (Integer)changedArg;
         if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
            SpacingSpec spacing = Arrangement.spacedBy(8);
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            ColumnMeasurePolicy measurePolicy = ColumnPolicies.rememberMeasurePolicy(spacing, Alignment.CenterHorizontally, composer, 6);
            int keyHash = composer.compoundKeyHash;
            CompositionContext locals = composer.compositionContext();
            Modifier materialized = ComposedModifier.materialize(composer, companion);
            LayoutNode constructor = ColumnLayout.CONSTRUCTOR;
            composer.startNode();
            if (composer.inserting) {
               composer.createNode(constructor);
            } else {
               composer.useNode();
            }

            ComposerUtils.set(composer, ColumnLayout.SET_MEASURE_POLICY, measurePolicy);
            ComposerUtils.set(composer, ColumnLayout.SET_DENSITY, locals);
            LayoutSetter keyHashSetter = ColumnLayout.SET_LAYOUT_DIRECTION;
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
            }

            ComposerUtils.set(composer, ColumnLayout.SET_MODIFIER, materialized);
            MutableState queryState = (MutableState)this.first;
            String query = (String)queryState.getValue();
            Modifier fieldModifier = androidx.compose.foundation.layout.c_2.d(companion, 1.0F);
            boolean queryChanged = composer.changed(queryState);
            Object queryWriter = composer.rememberedValue();
            EmptyMarker empty = ComposerCompanion.EMPTY;
            // A new query writer is made only when the query state instance changes or no writer
            // has been remembered yet.
            if (queryChanged || queryWriter == empty) {
               queryWriter = new StateWriter(queryState, 17);
               composer.updateRememberedValue(queryWriter);
            }

            TextFieldHost.TextField(query, (Function1)queryWriter, fieldModifier, false, null, ComposableSingletons.searchFieldLabel, null, null, null, null, null, true, 0, 0, null, null, composer, 1573248, 12582912, 8257464);
            // Three outcomes, each in a group with a distinct key: a blank query shows a hint, no
            // hits shows a no-results text, and otherwise hit buttons are shown.
            if (StringUtils.isBlank((String)queryState.getValue())) {
               composer.startReplaceableGroup(877167427);
               AppText.Text(StringResources.stringResource(2131820836, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
               composer.endGroup(false);
            } else {
               List hits = (List)this.second;
               if (hits.isEmpty()) {
                  composer.startReplaceableGroup(877170782);
                  AppText.Text(StringResources.stringResource(2131820832, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                  composer.endGroup(false);
               } else {
                  composer.startReplaceableGroup(1422633440);

                  // Only the first eight hits are shown; for example, 12 hits give 8 buttons and 3
                  // hits give 3 buttons.
                  for(DmConversationSearchHit hit : (List<DmConversationSearchHit>)ListUtils.take(hits, 8)) {
                     MutableState thirdState = (MutableState)this.third;
                     boolean hitChanged = composer.changed(thirdState) | composer.changed(hit);
                     MutableState fourthState = (MutableState)this.fourth;
                     boolean fourthChanged = hitChanged | composer.changed(fourthState);
                     MutableState fifthState = (MutableState)this.fifth;
                     boolean anyChanged = fourthChanged | composer.changed(fifthState);
                     Object task = composer.rememberedValue();
                     // Each hit's click task is keyed on the hit and the three states it captures,
                     // so a changed hit gets a fresh task.
                     if (anyChanged || task == empty) {
                        task = new ChatOffTask(hit, thirdState, fourthState, fifthState, 7);
                        composer.updateRememberedValue(task);
                     }

                     Function0 onClick = (Function0)task;
                     Modifier rowModifier = androidx.compose.foundation.layout.c_2.d(companion, 1.0F);
                     String highlight = (String)this.sixth;
                     // The button content renders the hit together with the highlight string.
                     IconButtonHost.IconButtonWithContent(onClick, rowModifier, false, null, null, null, ComposeLambdaFactory.composableLambda(1343122740, new SearchHitContent(2, hit, highlight), composer), composer, 805306416, 508);
                  }

                  composer.endGroup(false);
               }
            }

            composer.endGroup(true);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }
      case 3: {
         Composer composer = (Composer)composerArg;
         // changedArg is not read in this branch; the flags passed on come from a fixed key via
         // ComposerUtils.
         int flags = ComposerUtils.compositeKeyHash(196609);
         ComposableLambda content = (ComposableLambda)this.fifth;
         // second and sixth are passed as one-argument callbacks, while first, third and fourth
         // are passed as no-argument ones.
         ContentCallbacks.EditorContent((Function1)this.second, (Function1)this.sixth, (Function0)this.first, (Function0)this.third, (Function0)this.fourth, content, composer, flags);
         return Unit.INSTANCE;
      }
      // Covers every kind above 3 and forwards the same slots to ActionsContent, all as
      // no-argument callbacks.
      default: {
         Composer composer = (Composer)composerArg;
         int flags = ComposerUtils.compositeKeyHash(196609);
         ComposableLambda content = (ComposableLambda)this.fifth;
         ContentCallbacks.ActionsContent((Function0)this.second, (Function0)this.sixth, (Function0)this.first, (Function0)this.third, (Function0)this.fourth, content, composer, flags);
         return Unit.INSTANCE;
      }
      }
   }
}

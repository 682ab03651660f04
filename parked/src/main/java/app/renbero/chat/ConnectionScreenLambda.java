/*
 * Bundles many small callbacks into one Function2 whose caseIndex picks the body that invoke runs,
 * with firstArg and secondArg as the captured values that each body casts to the types it needs.
 * Most cases are composable content that take a composer and change bits and either draw widgets
 * or skip the group. Case 6 handles a drag gesture, case 15 handles a closed LAN connection, and
 * the default branch handles a closed Bluetooth channel. The fields are final and set once, so the
 * creator must pair each caseIndex with arguments of the types that case casts to, or invoke
 * throws ClassCastException.
 */
package app.renbero.chat;

import Preconditions.ContinuationRef;
import Preconditions.Intrinsics;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.LayoutWeightElement;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.shared.call.CallEndReason;
import app.renbero.shared.lan.LanFailureStage;
import app.renbero.shared.ui.HelpTopic;
import app.renbero.ui.MainSection;

import base.Failure;
import base.Unit;

import app.call.CallUiState;

import channels.SuccessValue;

import checks.LayoutChecks;

import counters.CounterFactory;

import details.DetailItem;

import entries.EntryItem;

import errors.UnexpectedBranchException;

import font.FontWeights;

import functions.Function0;
import functions.Function1;
import functions.Function2;

import app.renbero.help.HelpContent;
import app.renbero.help.HelpLabels;

import helpers.GroupedStrings;
import app.renbero.internal.ResultUtils;
import helpers.StringResources;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lambdas.ComposableContent;
import lambdas.ComposeLambdaFactory;

import lan.LanConnection;
import lan.LanManager;
import lan.LanPeer;

import lanerrors.CounterFunction;
import lanerrors.LanStageException;

import layout.Arrangements;
import layout.ColumnLayoutPolicy;
import layout.ColumnPolicies;
import layout.RowLayoutPolicy;
import layout.RowPolicies;
import layout.Spacers;

import matchers.AddressMatcher;

import material.AppSurface;
import material.AppText;
import material.AppTypography;
import material.IconButtonHost;
import material.TextFields;
import material.TopAppBars;
import material.TypographyLocals;

import media.MediaFailure;

import models.ItemModel;

import node.KeyHashSetter;
import node.NodeFactory;
import node.UiNodeProps;

import numbers.Clamping;

import pairing.PairingNegotiator;

import pointer.PointerChange;

import predicates.RemovalPredicate;

import runtime.ComposerDefaults;
import runtime.EmptyValue;
import runtime.FloatState;
import runtime.LocalValueMap;
import runtime.MutableValueState;
import runtime.RuntimeHelpers;
import runtime.UiComposer;

import screen.ScreenModel;

import strings.StringChecks;
import strings.TitleTextLambda;

import style.TextAlignment;

import transport.L2capTransport;

import typography.TextStyleSpec;

import ui.Alignments;
import ui.BaseModifier;
import ui.HorizontalAlignment;
import ui.ModifierMaterializer;
import ui.UiModifier;

import units.ScreenDensity;

import views.CallEndReasonSwitch;
import views.CallViews;
import views.ClickActionLambda;
import views.ItemActionLambda;
import views.ScreenSections;
import views.SharedComposables;
import views.StateSetterLambda;
import views.SubmitActionLambda;

public final class ConnectionScreenLambda implements Function2 {
   /**
    * Selects the branch in invoke. Values 0 to 15 have their own bodies, and any other value falls
    * to the default Bluetooth branch instead of failing.
    */
   public final int caseIndex;
   /**
    * The meaning depends on caseIndex. In case 15 firstArg is the LanManager and secondArg the
    * LanPeer, and the constructors that take an action put the Function0 here.
    */
   public final Object firstArg;
   public final Object secondArg;

   public ConnectionScreenLambda(int caseIndex, Object firstArg, Object secondArg) {
      this.caseIndex = caseIndex;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
   }

   /**
    * topic becomes the case index, and the two label objects are kept in parameter order.
    */
   public ConnectionScreenLambda(Object label, int helpTitle, int topic, Object label1) {
      this.caseIndex = topic;
      this.firstArg = label;
      this.secondArg = label1;
   }

   /**
    * Stores value second and action first, the reverse of parameter order, because the bodies read
    * the click action from firstArg, as in cases 0, 8 and 14.
    */
   public ConnectionScreenLambda(Object value, Function0 action, int caseIndex) {
      this.caseIndex = caseIndex;
      this.secondArg = value;
      this.firstArg = action;
   }

   /**
    * Uses the same field layout as the three-argument constructor: action in firstArg and value in
    * secondArg.
    */
   public ConnectionScreenLambda(Object value, Function0 action, int ignored, int caseIndex) {
      this.caseIndex = caseIndex;
      this.secondArg = value;
      this.firstArg = action;
   }

   @Override
   public final Object invoke(Object arg1, Object arg2) {
      Object obj = null;
      // Each caseIndex selects a separate lambda body.
      switch(this.caseIndex) {
      case 0:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         // The second argument is false only when the low two bits of changed are exactly 2; for
         // example changed 6 gives 6&3 = 2, while 3 gives 3. When shouldExecute returns false,
         // skipToGroupEnd keeps what was composed before, and every composable case below uses
         // this same guard.
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            ComposableContent content = ComposeLambdaFactory.composableLambda(-894257734, new LabelContentLambda((HelpLabels)this.secondArg, 1), composer);
            IconButtonHost.iconButton((Function0)this.firstArg, null, false, null, null, null, content, composer, 805306368, 510);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 1:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Looks up the help entry for this topic and query text, and shows only that entry's
            // title.
            HelpTopic topic = (HelpTopic)this.firstArg;
            String query = (String)this.secondArg;
            HelpLabels labels = HelpContent.ruHeader;
            AppText.text(HelpContent.findEntry(topic, query).title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 2:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            MainSection section = (MainSection)this.secondArg;
            String title = (String)this.firstArg;
            // A null title shows the plain section header, and any other title shows a surface
            // with the title and the section label. Each branch opens its own replaceable group
            // key, so switching between them replaces the subtree rather than reusing it.
            if(title == null) {
               composer.startReplaceableGroup(767351126);
               MainSectionViews.sectionHeader(section, composer, 0);
               composer.endReplaceableGroup(false);
            } else {
               composer.startReplaceableGroup(767426053);
               AppSurface.surface(ComposeLambdaFactory.composableLambda(529843228, new CallController(title, 2), composer), null, ComposeLambdaFactory.composableLambda(-1570488290, new LabelContentLambda(section, 2), composer), composer, 390);
               composer.endReplaceableGroup(false);
            }
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 3:
      {
         UiComposer composer = (UiComposer)arg1;
         // arg2 is not read here; updateChangedFlags(1) supplies fixed change bits to
         // callEndedPanel instead.
         int flags = RuntimeHelpers.updateChangedFlags(1);
         CallViews.callEndedPanel((CallUiState)this.firstArg, (UiModifier)this.secondArg, composer, flags);
         return Unit.INSTANCE;
      }

      case 4:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            BaseModifier modifier = BaseModifier.INSTANCE;
            FillElement fill = androidx.compose.foundation.layout.c_2.c;
            HorizontalAlignment alignment = Alignments.columnAlignment;
            ColumnLayoutPolicy policy = ColumnPolicies.columnPolicy(Arrangements.center, alignment, composer, 54);
            int keyHash = composer.compoundKeyHash;
            // Emits a column node: the node is created only while the composer is inserting and is
            // otherwise reused, and then the measure policy, locals and modifier are written onto
            // it.
            LocalValueMap localMap = composer.currentCompositionContext();
            UiModifier materialized = ModifierMaterializer.materialize(composer, fill);
            NodeFactory factory = UiNodeProps.factory;
            composer.startNode();
            if(composer.inserting) {
               composer.createNode(factory);
            } else {
               composer.useNode();
            }

            RuntimeHelpers.setNodeValue(composer, UiNodeProps.measurePolicySetter, policy);
            RuntimeHelpers.setNodeValue(composer, UiNodeProps.localMapSetter, localMap);
            KeyHashSetter keyHashSetter = UiNodeProps.keyHashSetter;
            // The key hash is written again only on first insertion or when the remembered value
            // differs from the current hash.
            if(composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
            }

            RuntimeHelpers.setNodeValue(composer, UiNodeProps.modifierSetter, materialized);
            CallUiState state = (CallUiState)this.secondArg;
            CallEndReason endReason = state.endReason;
            MediaFailure mediaFailure;
            int titleRes;
            // A media failure with known details gets its own text.
            if(endReason == CallEndReason.MEDIA_FAILED && (mediaFailure = state.mediaFailure) != null) {
               // Each of the eight failure kinds maps by ordinal to its own string resource. An
               // ordinal past 7 throws UnexpectedBranchException, so a new kind needs a new case
               // here.
               switch(mediaFailure.kind.ordinal()) {
               case 0:
                  titleRes = 2131820680;
                  break;
               case 1:
                  titleRes = 2131820684;
                  break;
               case 2:
                  titleRes = 2131820686;
                  break;
               case 3:
                  titleRes = 2131820683;
                  break;
               case 4:
                  titleRes = 2131820685;
                  break;
               case 5:
                  titleRes = 2131820682;
                  break;
               case 6:
                  titleRes = 2131820681;
                  break;
               case 7:
                  titleRes = 2131820679;
                  break;
               default:
                  throw new UnexpectedBranchException(0);
               }
            } else {
               // Other end reasons go through the switch map. A null reason becomes -1 and shares
               // its text with mapped value 12, and any value outside 1 to 12 throws.
               switch(endReason == null ? -1 : CallEndReasonSwitch.$SwitchMap$app$renbero$shared$call$CallState[endReason.ordinal()]) {
               case -1:
               case 12:
                  titleRes = 2131820651;
                  break;
               case 1:
                  titleRes = 2131820644;
                  break;
               case 2:
                  titleRes = 2131820645;
                  break;
               case 3:
                  titleRes = 2131820646;
                  break;
               case 4:
                  titleRes = 2131820641;
                  break;
               case 5:
                  titleRes = 2131820650;
                  break;
               case 6:
                  titleRes = 2131820649;
                  break;
               case 7:
                  titleRes = 2131820642;
                  break;
               case 8:
                  titleRes = 2131820643;
                  break;
               case 9:
                  titleRes = 2131820647;
                  break;
               case 10:
                  titleRes = 2131820648;
                  break;
               case 11:
                  titleRes = 2131820652;
                  break;
               default:
                  throw new UnexpectedBranchException(0);
               }
            }

            // The chosen text is resolved and shown with horizontal padding 24 and the body text
            // style. A spacer of 24 then separates it from the close button, which runs firstArg.
            String title = StringResources.stringResource(titleRes, composer);
            float spacing = 24;
            UiModifier padded = androidx.compose.foundation.layout.a_2.j(modifier, spacing, 0.0F, 2);
            TextStyleSpec style = ((AppTypography)composer.consume(TypographyLocals.localTypography)).bodyText;
            AppText.text(title, padded, 0L, 0L, FontWeights.emphasized, null, 0L, new TextAlignment(3), 0L, 0, false, 0, 0, style, composer, 196656, 0, 64988);
            Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.l(modifier, spacing));
            ComposableContent closeContent = SharedComposables.closeButtonContent;
            IconButtonHost.button((Function0)this.firstArg, null, false, null, null, null, null, null, closeContent, composer, 805306368, 510);
            composer.endReplaceableGroup(true);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 5:
      {
         UiComposer composer = (UiComposer)arg1;
         // updateChangedFlags(49) replaces arg2. secondArg is the content shown in the section,
         // and firstArg is its selection callback.
         int flags = RuntimeHelpers.updateChangedFlags(49);
         ComposableContent content = (ComposableContent)this.secondArg;
         ScreenSections.selectionSection((Function1)this.firstArg, content, composer, flags);
         return Unit.INSTANCE;
      }

      case 6:
      {
         PointerChange change = (PointerChange)arg1;
         float delta = (Float)arg2;
         Intrinsics.checkNotNullParameter(change, "change");
         // The change is consumed before the offset moves, so the same drag event is marked as
         // handled for other pointer handlers.
         change.consume();
         FloatState offsetState = (FloatState)this.secondArg;
         // The new offset is the current offset plus the delta. It is converted with toDp and
         // clamped to 0..68, then stored back through toPx; if toDp yields 70, the stored value is
         // toPx(68).
         float newOffset = offsetState.offset() + delta;
         ScreenDensity density = (ScreenDensity)this.firstArg;
         float clamped = Clamping.clamp(density.toDp(newOffset), 0.0F, 68.0F);
         offsetState.setOffset(density.toPx(clamped));
         return Unit.INSTANCE;
      }

      case 7:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            List selected = (List)this.firstArg;
            String label;
            // When both lists have equal size, meaning everything is selected, a fixed grouped
            // string is shown. Otherwise the selected count is formatted in, so 3 of 5 selected
            // passes 3.
            if(selected.size() == ((List)this.secondArg).size()) {
               label = GroupedStrings.groupedStringResource(composer, -1002246498, 2131820768, composer, false);
            } else {
               composer.startReplaceableGroup(-1002244292);
               label = StringResources.formattedStringResource(2131820767, new Object[]{selected.size()}, composer);
               composer.endReplaceableGroup(false);
            }

            AppText.text(label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 8:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            Function0 action = (Function0)this.firstArg;
            boolean actionChanged = composer.changed(action);
            Object remembered = composer.rememberedValue();
            // The click lambda is rebuilt only when action changes or nothing is remembered yet.
            // The state in secondArg is captured at build time and is not checked for change.
            if(actionChanged || remembered == ComposerDefaults.EMPTY) {
               remembered = new ClickActionLambda(action, (MutableValueState)this.secondArg, 1);
               composer.updateRememberedValue(remembered);
            }

            IconButtonHost.iconButton((Function0)remembered, null, false, null, null, null, SharedComposables.stateIconContent, composer, 805306368, 510);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 9:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            UiModifier rowModifier = androidx.compose.foundation.layout.a_2.h(androidx.compose.foundation.layout.c_2.d(BaseModifier.INSTANCE, 1.0F), 12);
            // Children are spaced by 8 and placed with the shared row alignment.
            RowLayoutPolicy policy = RowPolicies.rowPolicy(Arrangements.spacedBy(8), Alignments.rowAlignment, composer, 6);
            int keyHash = composer.compoundKeyHash;
            LocalValueMap localMap = composer.currentCompositionContext();
            UiModifier materialized = ModifierMaterializer.materialize(composer, rowModifier);
            NodeFactory factory = UiNodeProps.factory;
            composer.startNode();
            if(composer.inserting) {
               composer.createNode(factory);
            } else {
               composer.useNode();
            }

            RuntimeHelpers.setNodeValue(composer, UiNodeProps.measurePolicySetter, policy);
            RuntimeHelpers.setNodeValue(composer, UiNodeProps.localMapSetter, localMap);
            KeyHashSetter keyHashSetter = UiNodeProps.keyHashSetter;
            if(composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
            }

            RuntimeHelpers.setNodeValue(composer, UiNodeProps.modifierSetter, materialized);
            MutableValueState state = (MutableValueState)this.secondArg;
            String value = (String)state.getValue();
            Object setter = composer.rememberedValue();
            EmptyValue empty = ComposerDefaults.EMPTY;
            // The value setter is created only when nothing is remembered yet, so it keeps the
            // state object captured on first composition.
            if(setter == empty) {
               setter = new StateSetterLambda(state, 4);
               composer.updateRememberedValue(setter);
            }

            Function1 onValueChange = (Function1)setter;
            if(!(1.0F > 0.0)) {
               LayoutChecks.throwIllegalArgument("invalid weight; must be greater than zero");
            }

            // Weight 1 with fill lets the text field take the row width left over after the
            // button.
            TextFields.textField(value, onValueChange, new LayoutWeightElement(1.0F, true), false, null, null, SharedComposables.inputLabel, null, null, null, null, false, 0, 0, null, null, composer, 12582960, 0, 8388472);
            RenbeRoApp app = (RenbeRoApp)this.firstArg;
            boolean appChanged = composer.changedInstance(app);
            Object submit = composer.rememberedValue();
            // The submit action is rebuilt when the app instance changes. The button is enabled
            // only when StringChecks.isBlank is false for the state's current text.
            if(appChanged || submit == empty) {
               submit = new SubmitActionLambda(app, state, 2);
               composer.updateRememberedValue(submit);
            }

            IconButtonHost.button((Function0)submit, null, !StringChecks.isBlank((String)state.getValue()), null, null, null, null, null, SharedComposables.submitButtonContent, composer, 805306368, 506);
            composer.endReplaceableGroup(true);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 10:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The actions slot gets the app from firstArg and the context from secondArg, and the
            // title is a shared fixed composable.
            TopAppBars.topAppBar(SharedComposables.topBarTitle, null, null, ComposeLambdaFactory.composableLambda(1738613462, new AppActionsLambda(7, (RenbeRoApp)this.firstArg, (Context)this.secondArg), composer), 0.0F, null, null, composer, 3078, 246);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 11:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The title is built from the ScreenModel in secondArg, and the navigation icon runs
            // the action in firstArg.
            TopAppBars.topAppBar(ComposeLambdaFactory.composableLambda(2096999408, new TitleTextLambda((ScreenModel)this.secondArg, 14), composer), null, ComposeLambdaFactory.composableLambda(-598818830, new NavigationLambda((Function0)this.firstArg, 28), composer), null, 0.0F, null, null, composer, 390, 250);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 12:
      {
         UiComposer composer = (UiComposer)arg1;
         int flags = RuntimeHelpers.updateChangedFlags(1);
         // Like case 3, this passes fixed flags from updateChangedFlags(1) and delegates with the
         // item from secondArg and the action from firstArg.
         ScreenSections.entrySection((EntryItem)this.secondArg, (Function0)this.firstArg, composer, flags);
         return Unit.INSTANCE;
      }

      case 13:
      {
         UiComposer composer = (UiComposer)arg1;
         int flags = RuntimeHelpers.updateChangedFlags(1);
         ScreenSections.detailSection((DetailItem)this.secondArg, (Function0)this.firstArg, composer, flags);
         return Unit.INSTANCE;
      }

      case 14:
      {
         UiComposer composer = (UiComposer)arg1;
         int changed = (Integer)arg2;
         if(composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            ItemModel item = (ItemModel)this.secondArg;
            // The remembered action is rebuilt when either the item instance or the action
            // changes, so it never calls a stale pair.
            boolean itemChanged = composer.changedInstance(item);
            Function0 action = (Function0)this.firstArg;
            boolean invalid = itemChanged | composer.changed(action);
            Object remembered = composer.rememberedValue();
            if(invalid || remembered == ComposerDefaults.EMPTY) {
               remembered = new ItemActionLambda(item, action, 2);
               composer.updateRememberedValue(remembered);
            }

            IconButtonHost.iconButton((Function0)remembered, null, false, null, null, null, SharedComposables.itemIconContent, composer, 805306368, 510);
         } else {
            composer.skipToGroupEnd();
         }

         return Unit.INSTANCE;
      }

      case 15:
      {
         LanConnection owner = (LanConnection)arg1;
         Throwable error = (Exception)arg2;
         // Runs when a LAN connection ends. A null error means a clean close, and then only the
         // cleanup after the counting block runs.
         Intrinsics.checkNotNullParameter(owner, "owner");
         LanManager manager = (LanManager)this.firstArg;
         if (error != null) {
            // Count the failure by stage and cause.
            PairingNegotiator negotiator = manager.pairingNegotiator;
            LanStageException stageError;
            if (error instanceof LanStageException) {
               stageError = (LanStageException) error;
            } else {
               stageError = null;
            }

            LanFailureStage stage;
            // Only a LanStageException supplies a stage. Any other error, or a stage error whose
            // stage is null, is counted under START.
            if (stageError != null) {
               stage = stageError.stage;
            } else {
               stage = null;
            }

            if (stage == null) {
               stage = LanFailureStage.START;
            }

            Throwable cause;
            // For a LanStageException the wrapped cause is classified, so a null cause falls
            // through to "other".
            if (error instanceof LanStageException) {
               cause = error.getCause();
            } else {
               cause = error;
            }

            String causeKind;
            // The first match wins: timeout, eof, transport, crypto, then IllegalArgumentException
            // or IllegalStateException as "rejected", and everything else as "other".
            if (!(cause instanceof SocketTimeoutException)) {
               if (cause instanceof EOFException) {
                  causeKind = "eof";
               } else if (cause instanceof SocketException) {
                  causeKind = "transport";
               } else if (cause instanceof GeneralSecurityException) {
                  causeKind = "crypto";
               } else if (!(cause instanceof IllegalArgumentException) && !(cause instanceof IllegalStateException)) {
                  causeKind = "other";
               } else {
                  causeKind = "rejected";
               }
            } else {
               causeKind = "timeout";
            }

            ConcurrentHashMap metrics = (ConcurrentHashMap) negotiator.metrics;
            // For example, a plain EOFException that is not wrapped counts under START, giving
            // "lan_failure_" plus START's code plus "_eof".
            String counterKey = "lan_failure_" + stage.code + '_' + causeKind;
            CounterFactory counterFactory = new CounterFactory(5);
            // computeIfAbsent creates the counter atomically on first use, so concurrent failures
            // with the same key share one AtomicLong and no increment is lost.
            AtomicLong counter = (AtomicLong)metrics.computeIfAbsent(counterKey, new CounterFunction(counterFactory, 0));
            counter.incrementAndGet();
         }

         ConcurrentHashMap activeConnections = manager.activeConnections;
         String peerId = owner.peerId;
         // The two-argument remove deletes the entry only while it still maps to this owner, so a
         // newer connection registered for the same peer stays in place.
         activeConnections.remove(peerId, owner);
         owner.close();
         String peerLabel = ((LanPeer) this.secondArg).peerLabel;
         // The disconnect is recorded with the peer label from secondArg, after the connection is
         // closed.
         manager.peerRegistry.recordDisconnect(peerId, peerLabel);
         StringBuilder suffix = new StringBuilder();
         // The message is appended only when there is an error and it has a non-null message; a
         // clean close logs the bare text.
         if (error != null) {
            String message = error.getMessage();
            if (message != null) {
               suffix.append(" — ");
               suffix.append(message);
            }
         }

         manager.log("LAN: соединение закрыто" + suffix);
         return Unit.INSTANCE;
      }

      default:
      {
         // firstArg is the mesh node, and secondArg holds the lazily set transport reference.
         MeshNode node = (MeshNode)this.firstArg;
         ContinuationRef ref = (ContinuationRef)this.secondArg;
         BluetoothDevice device = (BluetoothDevice)arg1;
         String reason = (String)arg2;
         Intrinsics.checkNotNullParameter(reason, "reason");
         // Without a device or an address, nothing is removed, and only the counting, fallback and
         // restart steps run.
         if(device != null) {
            String address = device.getAddress();
            if(address != null) {
               String deviceKey = MeshNode.addressKey(address);
               node.connectedDevices.remove(deviceKey);
               Collection peerEntries = node.activePeers.entrySet();
               AddressMatcher matcher = new AddressMatcher(address, 20);
               // Removes every active peer entry matched against this address, in addition to the
               // connected-device entry under its address key.
               peerEntries.removeIf(new RemovalPredicate(matcher, 3));
            }
         }

         // A "transport_closed" reason skips the close count and the fallback check, and any other
         // reason counts one close.
         if(!reason.equals("transport_closed")) {
            node.stats.closedCount += 1L;
            Object channel;
            // The lookup is wrapped so that an unset transport or a throwing channelOf becomes a
            // Failure value instead of escaping invoke.
            try {
               Object transport = ref.ref;
               if(transport == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("transport");
                  throw null;
               }

               channel = L2capTransport.channelOf((L2capTransport)transport);
            } catch(Throwable e) {
               channel = ResultUtils.createFailure(e);
            }

            // Fall back to GATT only when the transport still reports a channel.
            if(((SuccessValue)(!(channel instanceof Failure) ? channel : obj)) != null) {
               node.stats.fallbackCount += 1L;
               node.fallbackToGatt();
            }
         }

         // The log line and the advertising restart run for every reason, including
         // "transport_closed".
         node.log("L2CAP CoC closed (" + reason + "); GATT fallback active");
         node.restartAdvertising();
         return Unit.INSTANCE;
      }
      }
   }
}

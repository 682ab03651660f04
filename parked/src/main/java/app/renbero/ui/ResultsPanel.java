/*
 * Renders a padded column as the body of a screen. It shows a header and a title, then the contact
 * list summary and one row per contact with a status caption and an optional action button. Next
 * come incoming transfers with their per-item callbacks, and last either a results list or an
 * empty hint. All data comes from MutableState fields read during invoke, so each call draws
 * whatever those states hold. Callbacks for rows and buttons are built from these fields and the
 * scope, and are rebuilt only when an input reports a change or composer.M() returns the empty
 * marker.
 */
package app.renbero.ui;

import coroutines.CoroutineScope;

import android.content.Context;

import androidx.compose.foundation.layout.LayoutWeightElement;

import app.browser.DispatchLambda;
import app.chat.ListContentLambda;
import app.renbero.RenbeRoApp;
import app.renbero.delivery.ActionInvoker;
import app.renbero.internal.ComposeButtonKt;
import app.renbero.internal.DigestMixer;
import app.renbero.internal.StringResources;
import app.renbero.lan2.ContactEntry;
import app.renbero.lan2.ContactListState;
import app.renbero.transfer.IncomingTransferSummary;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerImpl;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.LocalValueMap;
import app.renbero.trust.MutableState;
import app.renbero.trust.State;
import app.renbero.trust.ThemeKey;

import checks.LayoutChecks;

import dialog.DialogHostState;

import functions.Function0;
import functions.Function1;
import functions.Function3;

import intrinsics.Intrinsics;

import layout.Arrangement;
import layout.ColumnMeasure;
import layout.ColumnPolicies;
import layout.ContentPadding;
import layout.RowMeasure;
import layout.RowPolicies;
import layout.SpacedArrangement;
import layout.VerticalArrangement;

import node.ColumnLayout;
import node.LayoutSetter;
import node.NodeFactory;

import composeui.Alignments;
import composeui.ComposedModifier;
import composeui.HorizontalAlignment;
import composeui.Modifier;
import composeui.ModifierCompanion;

import graphics.ColorValues;

import material.AppColors;
import material.AppText;
import material.AppTypography;
import material.IconButtonHost;
import material.Palette;
import material.TextStyles;

import text.TextStyle;

import lang.Unit;

import java.util.Iterator;
import java.util.List;

/**
 * Implements Function3 taking the content padding, the composer and an int of change bits; invoke
 * always returns Unit.
 */
public final class ResultsPanel implements Function3 {
   /**
    * Passed, per transfer, to SetStateAction with mode 0; onOpenRoom and onRemovePeer are passed
    * the same way with modes 1 and 2.
    */
   public final MutableState onOpenPeer;
   public final MutableState pinnedState;
   /**
    * Holds a ContactListState whose summary, entries and loaded flag drive the whole contact
    * section.
    */
   public final MutableState queryState;
   public final MutableState roomState;
   public final MutableState onOpenRoom;
   /**
    * Handed only to ListContentLambda, which builds the results list content.
    */
   public final MutableState onRetry;
   /**
    * Paired with navigator in DispatchLambda mode 17 to build each transfer's launch callback.
    */
   public final MutableState selectedState;
   /**
    * contactState and the room, muted, blocked, pinned, archived and error states are read only by
    * ShareLocationAction, built once per transfer row.
    */
   public final MutableState contactState;
   public final MutableState mutedState;
   public final MutableState onRemovePeer;
   /**
    * A list whose emptiness, together with peersState, decides between the results list and the
    * empty hint.
    */
   public final MutableState resultsState;
   public final RenbeRoApp chatApp;
   public final MutableState archivedState;
   public final CoroutineScope scope;
   /**
    * Nullable string: shown as an accent caption under the transfers when set, and also passed to
    * each transfer's context callback and to the results list content.
    */
   public final MutableState statusText;
   public final Context context;
   public final MutableState blockedState;
   public final MutableState errorState;
   /**
    * List of IncomingTransferSummary; the transfer section, status line and footer appear only
    * when it is non-empty.
    */
   public final MutableState peersState;
   public final DialogHostState navigator;

   /**
    * Stores every argument unchanged; the parameter order differs from the field order, so callers
    * must match this signature by position.
    */
   public ResultsPanel(MutableState resultsState, RenbeRoApp chatApp, Context context, MutableState queryState, CoroutineScope scope, MutableState peersState, DialogHostState navigator, MutableState selectedState, MutableState contactState, MutableState roomState, MutableState mutedState, MutableState blockedState, MutableState pinnedState, MutableState archivedState, MutableState errorState, MutableState onOpenPeer, MutableState onOpenRoom, MutableState onRemovePeer, MutableState statusText, MutableState onRetry) {
      this.resultsState = resultsState;
      this.chatApp = chatApp;
      this.context = context;
      this.queryState = queryState;
      this.scope = scope;
      this.peersState = peersState;
      this.navigator = navigator;
      this.selectedState = selectedState;
      this.contactState = contactState;
      this.roomState = roomState;
      this.mutedState = mutedState;
      this.blockedState = blockedState;
      this.pinnedState = pinnedState;
      this.archivedState = archivedState;
      this.errorState = errorState;
      this.onOpenPeer = onOpenPeer;
      this.onOpenRoom = onOpenRoom;
      this.onRemovePeer = onRemovePeer;
      this.statusText = statusText;
      this.onRetry = onRetry;
   }

   @Override
   public final Object invoke(Object paddingArg, Object composerArg, Object changedArg) {
      ContentPadding padding = (ContentPadding)paddingArg;
      ComposerImpl composer = (ComposerImpl)composerArg;
      int rowBit = (Integer)changedArg;
      // Bits 2 and 4 (mask 6) record the padding's status; when neither is set,
      // composer.g(padding) picks 4 or 2. Example: changedArg 0 with g returning true gives 4.
      if ((rowBit & 6) == 0) {
         rowBit |= composer.g(padding) ? 4 : 2;
      }

      // The second argument is false only when the bits under 0x13 equal 18, meaning bits 16 and 2
      // are set and bit 1 is clear. For example, changedArg 16 with g false gives 18, so false,
      // while 4 gives 4, so true. When P returns false, composer.S() runs instead of the body.
      if (composer.P(rowBit & 1, (rowBit & 0x13) != 18)) {
         ModifierCompanion modifier = ModifierCompanion.INSTANCE;
         Modifier outerPadding = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, padding), 16, 0.0F, 2);
         VerticalArrangement top = Arrangement.c;
         HorizontalAlignment start = Alignments.start;
         ColumnMeasure columnPolicy = ColumnPolicies.measurePolicy(top, start, composer, 0);
         int keyHash = composer.P;
         LocalValueMap localMap = composer.m();
         Modifier outerModifier = ComposedModifier.materialize(composer, outerPadding);
         NodeFactory factory = ColumnLayout.factory;
         // Every layout node here is opened the same way: composer.l with the factory when
         // composer.O is true, composer.k0 otherwise, then policy, locals, key hash and modifier
         // are set in that order.
         composer.a0();
         if (composer.O) {
            composer.l(factory);
         } else {
            composer.k0();
         }

         ComposerUtils.set(composer, ColumnLayout.setPolicy, columnPolicy);
         ComposerUtils.set(composer, ColumnLayout.setLocals, localMap);
         LayoutSetter setKeyHash = ColumnLayout.setKeyHash;
         // The key hash is written when composer.O is true or the value from composer.M() differs
         // from keyHash.
         if (composer.O || !Intrinsics.areEqual(composer.M(), keyHash)) {
            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
         }

         ComposerUtils.set(composer, ColumnLayout.setModifier, outerModifier);
         String headerText = StringResources.string(2131821767, composer);
         ThemeKey typographyKey = AppTypography.local;
         TextStyle headerStyle = ((TextStyles)composer.k(typographyKey)).headerStyle;
         ThemeKey colorsKey = AppColors.local;
         // The header color passes 0.72 and the palette text color to ColorValues.withAlpha; the
         // summary uses 0.65 and the no-contacts note 0.6 in the same way.
         long headerColor = ColorValues.withAlpha(0.72F, ((Palette)composer.k(colorsKey)).textColor);
         AppText.text(headerText, androidx.compose.foundation.layout.a_2.j(modifier, 0.0F, 12, 1), headerColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, headerStyle, composer, 48, 0, 65528);
         AppText.text(StringResources.string(2131821264, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TextStyles)composer.k(typographyKey)).titleStyle, composer, 0, 0, 65534);
         State query = queryState;
         // Read from the ContactListState that queryState holds at this moment.
         String summary = ((ContactListState)query.getValue()).summary;
         TextStyle summaryStyle = ((TextStyles)composer.k(typographyKey)).captionStyle;
         long summaryColor = ColorValues.withAlpha(0.65F, ((Palette)composer.k(colorsKey)).textColor);
         AppText.text(summary, null, summaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, summaryStyle, composer, 0, 0, 65530);

         // One row per contact entry: name, pairing status and an optional action button
         composer.X(291394629);
         // Rows are emitted in the iteration order of entries; an empty list emits no rows.
         Iterator iterator = ((ContactListState)query.getValue()).entries.iterator();
         EmptyMarker empty = ComposerCompanion.empty;
         RenbeRoApp app = chatApp;
         CoroutineScope coroutineScope = scope;
         while (iterator.hasNext()) {
            ContactEntry entry = (ContactEntry)iterator.next();
            Modifier rowPadding = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), 0.0F, 6, 1);
            RowMeasure rowPolicy = RowPolicies.measurePolicy(Arrangement.g, Alignments.centerVertically, composer, 54);
            int rowKeyHash = composer.P;
            LocalValueMap rowLocals = composer.m();
            Modifier rowModifier = ComposedModifier.materialize(composer, rowPadding);
            NodeFactory rowFactory = ColumnLayout.factory;
            composer.a0();
            if (composer.O) {
               composer.l(rowFactory);
            } else {
               composer.k0();
            }

            LayoutSetter setPolicy = ColumnLayout.setPolicy;
            ComposerUtils.set(composer, setPolicy, rowPolicy);
            LayoutSetter setLocals = ColumnLayout.setLocals;
            ComposerUtils.set(composer, setLocals, rowLocals);
            LayoutSetter rowSetKeyHash = ColumnLayout.setKeyHash;
            if (composer.O || !Intrinsics.areEqual(composer.M(), rowKeyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer, rowKeyHash, rowSetKeyHash);
            }

            LayoutSetter setModifier = ColumnLayout.setModifier;
            ComposerUtils.set(composer, setModifier, rowModifier);
            if (!(1.0F > 0.0)) {
               LayoutChecks.fail("invalid weight; must be greater than zero");
            }

            // Weight 1 with fill set lets the name and status column take the row width left over
            // by the action button emitted after it in the same row.
            LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
            ColumnMeasure textPolicy = ColumnPolicies.measurePolicy(Arrangement.c, start, composer, 0);
            int textKeyHash = composer.P;
            LocalValueMap textLocals = composer.m();
            Modifier textModifier = ComposedModifier.materialize(composer, weight);
            composer.a0();
            if (composer.O) {
               composer.l(rowFactory);
            } else {
               composer.k0();
            }

            ComposerUtils.set(composer, setPolicy, textPolicy);
            ComposerUtils.set(composer, setLocals, textLocals);
            if (composer.O || !Intrinsics.areEqual(composer.M(), textKeyHash)) {
               com.google.crypto.tink.shaded.protobuf.a_2.s(textKeyHash, composer, textKeyHash, rowSetKeyHash);
            }

            ComposerUtils.set(composer, setModifier, textModifier);
            ThemeKey entryTypographyKey = AppTypography.local;
            AppText.text(entry.name, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TextStyles)composer.k(entryTypographyKey)).bodyStyle, composer, 0, 0, 65534);
            boolean pending = entry.pending;
            boolean accepted = entry.accepted;
            String statusLabel;
            // accepted is checked before pending, so an entry with both flags shows the accepted
            // label and gets no button.
            if (accepted) {
               statusLabel = DigestMixer.groupString(composer, -35067097, 2131821266, composer, false);
            } else if (pending) {
               composer.X(-34931441);
               String code = entry.code;
               // A missing pairing code is replaced by six dashes so the formatted label still
               // receives a value.
               if (code == null) {
                  code = "------";
               }

               statusLabel = StringResources.formatted(2131821261, new Object[]{code}, composer);
               composer.p(false);
            } else {
               statusLabel = DigestMixer.groupString(composer, -34793460, 2131821263, composer, false);
            }

            TextStyle statusStyle = ((TextStyles)composer.k(entryTypographyKey)).captionStyle;
            AppText.text(statusLabel, null, ((Palette)composer.k(AppColors.local)).accentColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, statusStyle, composer, 0, 0, 65530);
            composer.p(true);
            // Accepted entries get no button; pending ones get EntryAction mode 0 with the pending
            // icon, and all others get EntryAction mode 1 with the idle icon.
            if (accepted) {
               composer.X(-1058039461);
               composer.p(false);
            } else if (pending) {
               composer.X(-1058037709);
               // The action is rebuilt when the scope, the app or the entry reports a change, or
               // when composer.M() returns the empty marker; otherwise the object from
               // composer.M() is passed on as is.
               boolean changed = composer.i(coroutineScope) | composer.i(app) | composer.g(entry);
               Object action = composer.M();
               if (changed || action == empty) {
                  action = new EntryAction(coroutineScope, app, entry, 0);
                  composer.h0(action);
               }

               IconButtonHost.button((Function0)action, null, false, null, null, null, ComposableSingletons.pendingEntryButton, composer, 805306368, 510);
               composer.p(false);
            } else {
               composer.X(-1058028593);
               boolean changed = composer.i(coroutineScope) | composer.i(app) | composer.g(entry);
               Object action = composer.M();
               if (changed || action == empty) {
                  action = new EntryAction(coroutineScope, app, entry, 1);
                  composer.h0(action);
               }

               IconButtonHost.button((Function0)action, null, false, null, null, null, ComposableSingletons.idleEntryButton, composer, 805306368, 510);
               composer.p(false);
            }

            composer.p(true);
         }

         composer.p(false);
         // The no-contacts note needs both the loaded flag and zero entries, so an empty list that
         // has not loaded yet shows nothing.
         if (((ContactListState)query.getValue()).loaded && ((ContactListState)query.getValue()).entries.isEmpty()) {
            composer.X(445102613);
            String noneText = StringResources.string(2131821265, composer);
            TextStyle noneStyle = ((TextStyles)composer.k(AppTypography.local)).captionStyle;
            long noneColor = ColorValues.withAlpha(0.6F, ((Palette)composer.k(AppColors.local)).textColor);
            AppText.text(noneText, androidx.compose.foundation.layout.a_2.j(modifier, 0.0F, 6, 1), noneColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, noneStyle, composer, 48, 0, 65528);
         } else {
            composer.X(435802303);
         }

         composer.p(false);

         // Incoming transfers with their per-item actions
         State peers = peersState;
         // noPeers gates the whole transfer section, including the status line and the footer text
         // after it.
         boolean noPeers = ((List)peers.getValue()).isEmpty();
         Context context = this.context;
         State status = statusText;
         if (!noPeers) {
            composer.X(445543557);
            AppText.text(StringResources.string(2131821765, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TextStyles)composer.k(AppTypography.local)).titleStyle, composer, 0, 0, 65534);
            composer.X(291470928);
            // Each transfer gets seven callbacks, each under the same rebuild rule as the contact
            // buttons. TransferSummaryRow.show receives them in a fixed order: open, launch,
            // share, peer, room, remove, context.
            for (IncomingTransferSummary peer : (List<IncomingTransferSummary>)peers.getValue()) {
               boolean openChanged = composer.i(app) | composer.i(peer);
               Object openAction = composer.M();
               if (openChanged || openAction == empty) {
                  // ActionInvoker mode 16 binds the app and this transfer.
                  openAction = new ActionInvoker(16, app, peer);
                  composer.h0(openAction);
               }

               Function0 onOpen = (Function0)openAction;
               boolean peerChanged = composer.i(peer);
               DialogHostState host = navigator;
               boolean launchChanged = peerChanged | composer.i(host);
               Object launchAction = composer.M();
               if (launchChanged || launchAction == empty) {
                  launchAction = new DispatchLambda(peer, host, selectedState, 17);
                  composer.h0(launchAction);
               }

               Function0 onLaunch = (Function0)launchAction;
               boolean shareChanged = composer.i(peer) | composer.i(coroutineScope) | composer.i(app);
               Object shareAction = composer.M();
               if (shareChanged || shareAction == empty) {
                  // Only this callback receives the contact, room, muted, blocked, pinned,
                  // archived and error states. Its change check covers the transfer, the scope and
                  // the app, not those states.
                  ShareLocationAction created = new ShareLocationAction(peer, coroutineScope, contactState, roomState, mutedState, blockedState, pinnedState, archivedState, errorState, app);
                  composer.h0(created);
                  shareAction = created;
               }

               Function0 onShare = (Function0)shareAction;
               boolean openPeerChanged = composer.i(peer);
               Object openPeerAction = composer.M();
               if (openPeerChanged || openPeerAction == empty) {
                  // SetStateAction modes 0, 1 and 2 tie this transfer to onOpenPeer, onOpenRoom
                  // and onRemovePeer respectively; each checks only the transfer for a change.
                  openPeerAction = new SetStateAction(peer, onOpenPeer, 0);
                  composer.h0(openPeerAction);
               }

               Function0 onPeer = (Function0)openPeerAction;
               boolean openRoomChanged = composer.i(peer);
               Object openRoomAction = composer.M();
               if (openRoomChanged || openRoomAction == empty) {
                  openRoomAction = new SetStateAction(peer, onOpenRoom, 1);
                  composer.h0(openRoomAction);
               }

               Function0 onRoom = (Function0)openRoomAction;
               boolean removeChanged = composer.i(peer);
               Object removeAction = composer.M();
               if (removeChanged || removeAction == empty) {
                  removeAction = new SetStateAction(peer, onRemovePeer, 2);
                  composer.h0(removeAction);
               }

               Function0 onRemove = (Function0)removeAction;
               boolean contextChanged = composer.i(context) | composer.i(peer);
               Object contextAction = composer.M();
               if (contextChanged || contextAction == empty) {
                  // DispatchLambda mode 18 binds the Android context, this transfer and the status
                  // state.
                  contextAction = new DispatchLambda(context, peer, status, 18);
                  composer.h0(contextAction);
               }

               TransferSummaryRow.show(peer, onOpen, onLaunch, onShare, onPeer, onRoom, onRemove, (Function0)contextAction, composer, 0);
            }

            composer.p(false);
            // The status line is drawn only when statusText holds a non-null string, and only
            // inside the branch where transfers exist.
            String statusValue = (String)status.getValue();
            if (statusValue == null) {
               composer.X(448295891);
               composer.p(false);
            } else {
               composer.X(448295892);
               TextStyle statusStyle = ((TextStyles)composer.k(AppTypography.local)).captionStyle;
               AppText.text(statusValue, null, ((Palette)composer.k(AppColors.local)).accentColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, statusStyle, composer, 0, 0, 65530);
               composer.p(false);
            }

            String footerText = StringResources.string(2131821766, composer);
            TextStyle footerStyle = ((TextStyles)composer.k(AppTypography.local)).titleStyle;
            AppText.text(footerText, androidx.compose.foundation.layout.a_2.k(modifier, 0.0F, 14, 0.0F, 0.0F, 13), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, footerStyle, composer, 48, 0, 65532);
            composer.p(false);
         } else {
            composer.X(435802303);
            composer.p(false);
         }

         // Results list, or a hint when there is nothing to show at all
         State results = resultsState;
         // The empty hint needs both results and transfers to be empty; with transfers but no
         // results, the list is still emitted with no items.
         if (((List)results.getValue()).isEmpty() && ((List)peers.getValue()).isEmpty()) {
            composer.X(448759032);
            String emptyText = StringResources.string(2131821764, composer);
            long emptyColor = ColorValues.withAlpha(0.6F, ((Palette)composer.k(AppColors.local)).textColor);
            AppText.text(emptyText, androidx.compose.foundation.layout.a_2.k(modifier, 0.0F, 24, 0.0F, 0.0F, 13), emptyColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131064);
            composer.p(false);
         } else {
            composer.X(449036544);
            SpacedArrangement spacing = Arrangement.h(8);
            boolean listChanged = composer.g(results) | composer.i(app) | composer.i(context);
            Object content = composer.M();
            if (listChanged || content == empty) {
               // The content is rebuilt when resultsState, the app or the context reports a
               // change; onRetry and statusText are captured from the fields but are not part of
               // the check.
               ListContentLambda created = new ListContentLambda(results, app, context, onRetry, status, 8);
               composer.h0(created);
               content = created;
            }

            ComposeButtonKt.list(24576, 495, composer, (Function1)content, null, null, null, null, spacing, null, null, false);
            composer.p(false);
         }

         composer.p(true);
      } else {
         composer.S();
      }

      // Unit is returned from both branches because Function3 needs an Object result.
      return Unit.INSTANCE;
   }
}

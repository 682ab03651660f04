/*
 * Draws a scrolling-free debug panel for the mesh chat node as a content function that the
 * composer calls with padding, itself and a flags integer. The constructor captures shared
 * MutableState handles, callbacks, the metrics map and link health. Each invoke reads their
 * current values to lay out one outer column. The column holds a title, an optional disconnect
 * button, a fingerprint subtitle, an optional error, an input field, three action buttons, status
 * and metrics lines, a line per link role, the peers panel, the selected peer block, a command
 * field with two buttons, a full-width button and a weighted log list. Each callback object is
 * built once with rememberedValue/updateRememberedValue and reused on later passes, and every
 * startNode or startReplaceGroup is closed by a matching end call so the composer's group
 * structure stays balanced.
 */
package app.renbero.chat;

import android.content.Context;

import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import app.renbero.mesh.MeshNode;

import actions.ContextAction;

import app.ble.BleRoleHealth;
import app.ble.MeshHealth;

import checks.Preconditions;

import collections.CollectionUtils;

import com.google.crypto.tink.shaded.protobuf.CompositeKeyHashes;

import core.Unit;

import app.renbero.dedup.MessageQueue;
import app.renbero.dedup.PacketDedupCache;

import app.renbero.delivery.ActionInvoker;
import app.renbero.delivery.RenbeRoTask;
import app.renbero.delivery.UiActionRunner;

import dialog.DialogHostState;

import graphics.ColorUtils;

import font.FontWeightStyle;

import app.renbero.internal.ComposeButtonKt;

import intrinsics.Intrinsics;

import lambda.ContentFunction3;
import lambda.Function0;
import lambda.Function1;

import layout.Arrangement;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.PaddingValues;
import layout.RowMeasurePolicy;
import layout.RowPolicies;
import layout.SpacedArrangement;

import modifier.Alignment;
import modifier.ComposedModifier;
import modifier.Modifier;
import modifier.ModifierCompanion;

import node.ColumnLayout;
import node.NodeFactory;
import node.NodeSetter;

import app.renbero.delivery2.PeerInfo;

import pointer.PointerInputModifierKt;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.CounterState;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import runtime.State;

import snapshots.ItemList;

import strings.StringBuilders;

import text.TextStyle;

import app.renbero.regex.StringUtils;

import ui.AppText;
import ui.ButtonColors;
import ui.ButtonDefaults;
import ui.IconButtonHost;
import ui.TextFieldHost;

import java.util.List;
import java.util.Map;

/**
 * Holds only what the constructor receives; no field is reassigned, so fresh values reach the
 * screen through the MutableState handles, which invoke reads again on every pass.
 */
public final class ChatDebugScreen implements ContentFunction3 {
    /**
     * May be null; invoke then emits an empty replace group instead of the icon button.
     */
    public final Function0 onDisconnect;
    /**
     * Typed Object but cast to Map on each pass and read by four keys whose values are cast to
     * Long; a missing key counts as 0.
     */
    public final Object metrics;
    /**
     * Its central and peripheral parts are each optional; a null part skips that role's status
     * line.
     */
    public final MeshHealth linkStats;
    /**
     * Null hides the whole selected-peer block, including the fingerprint button row.
     */
    public final PeerInfo selectedPeer;
    public final CounterState scope;
    /**
     * Captured by the title's pointer handler and by the full-width error-coloured button's
     * action; both are remembered once, so they keep this handle.
     */
    public final MutableState running;
    /**
     * Must hold a MeshNode: invoke casts its value to read the identity fingerprint, outbox,
     * packet cache and BLE queue, and passes the handle to several actions.
     */
    public final MutableState meshModel;
    public final MutableState errorMessage;
    /**
     * Backs the first text field and is handed to the start runner and the command action.
     */
    public final MutableState inputText;
    public final Context context;
    public final DialogHostState permissionLauncher;
    /**
     * Shared by the action objects and the log list content.
     */
    public final ItemList log;
    /**
     * Read as a Boolean to enable or disable the buttons and to print RUNNING or stopped.
     */
    public final MutableState isRunning;
    public final MutableState peers;
    /**
     * Feeds the peers panel and also gates the send button, which is enabled only when this holds
     * a non-null value.
     */
    public final MutableState searchQuery;
    /**
     * Backs the second text field and is passed to both command-row actions.
     */
    public final MutableState commandText;

    /**
     * Stores every argument as given; the map is kept only as Object and cast back on use.
     */
    public ChatDebugScreen(Function0 function0, Map map, MeshHealth meshHealth, PeerInfo peerInfo, CounterState counterState, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, Context context, DialogHostState dialogHostState, ItemList itemList, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8) {
        this.onDisconnect = function0;
        this.metrics = map;
        this.linkStats = meshHealth;
        this.selectedPeer = peerInfo;
        this.scope = counterState;
        this.running = mutableState;
        this.meshModel = mutableState2;
        this.errorMessage = mutableState3;
        this.inputText = mutableState4;
        this.context = context;
        this.permissionLauncher = dialogHostState;
        this.log = itemList;
        this.isRunning = mutableState5;
        this.peers = mutableState6;
        this.searchQuery = mutableState7;
        this.commandText = mutableState8;
    }

    /**
     * Arguments arrive untyped: padding, the composer, then an Integer of change flags; always
     * returns Unit.
     */
    @Override // lambda.ContentFunction3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        PaddingValues padding = (PaddingValues) obj;
        Composer composer = (Composer) obj2;
        int intValue = ((Integer) obj3).intValue();
        // When neither bit of mask 6 is set, the composer is asked whether padding changed, adding
        // 4 if so and 2 if not; flags 0 with unchanged padding become 2.
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(padding) ? 4 : 2;
        }
        Unit unit = Unit.INSTANCE;
        // The second test is false only when the bits of mask 19 read exactly 18, that is 16 and 2
        // set and 1 clear; with flags 2, 2 & 19 is 2, so the body runs unless shouldExecute
        // refuses, which leads to skipToGroupEnd.
        if (composer.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            // Scaffold padding goes on first, then 16 more on every side, over a modifier filling
            // the whole size.
            Modifier contentModifier = PaddingKt.padding(PaddingKt.padding(SizeKt.FillWholeMaxSize, padding), 16);
            // The same spacing of 8 serves the outer column and the three button rows.
            float f = 8;
            ColumnMeasurePolicy columnMeasurePolicy = ColumnPolicies.columnMeasurePolicy(Arrangement.spacedBy(f), Alignment.Start, composer, 6);
            int compositeKeyHash = composer.compositeKeyHash;
            CompositionContext localMap = composer.currentCompositionLocalMap();
            Modifier materialize = ComposedModifier.materialize(composer, contentModifier);
            NodeFactory nodeFactory = ColumnLayout.Constructor;
            // Opens the outer column node, closed by the last end(true) before return; a fresh
            // node is created only while inserting, otherwise the existing one is reused.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnMeasurePolicy);
            ComposerUtils.set(composer, ColumnLayout.setResolvedCompositionLocals, localMap);
            NodeSetter setCompositeKeyHash = ColumnLayout.setCompositeKeyHash;
            // The key hash is written only on insertion or when the remembered value differs, so
            // unchanged passes skip the update.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compositeKeyHash))) {
                CompositeKeyHashes.update(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            ComposerUtils.set(composer, ColumnLayout.setModifier, materialize);
            TextStyle headlineStyle = IconButtonHost.textStyle(composer).headline;
            // On the first pass rememberedValue yields the Empty marker, so the handler is built
            // and stored; later passes reuse it with the scope and running state it captured then.
            Object m = composer.rememberedValue();
            EmptyMarker emptyMarker = ComposerCompanion.Empty;
            MutableState mutableState8 = this.running;
            if (m == emptyMarker) {
                m = new PointerInputLambda(0, this.scope, mutableState8);
                composer.updateRememberedValue(m);
            }
            // The pointer handler is keyed on the constant Unit, so its key never changes between
            // passes.
            AppText.text("RenbeRo debug", PointerInputModifierKt.pointerInput(companion, unit, (PointerInputEventHandler) m), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, headlineStyle, composer, 6, 0, 65532);
            Function0 function0 = this.onDisconnect;
            // Both branches open a replace group with their own key and one end(false) closes it,
            // keeping the group count equal whether or not the button shows.
            if (function0 != null) {
                composer.startReplaceGroup(1389285629);
                IconButtonHost.IconButton(function0, null, false, null, null, null, AppScreensKt.composableSectionTabs, composer, 805306368, 510);
            } else {
                composer.startReplaceGroup(1380755731);
            }
            composer.end(false);
            MutableState mutableState9 = this.meshModel;
            // Subtitle pairs a fixed label with the node identity's short fingerprint; the cast
            // fails if meshModel holds anything other than a MeshNode.
            String subtitle = StringBuilders.concat("Phase 5 — advanced · ", ((MeshNode) mutableState9.getValue()).identity.shortFingerprint());
            TextStyle subtitleStyle = IconButtonHost.textStyle(composer).body;
            // Subtitle colour is the surface text colour at 70% alpha.
            long subtitleColor = ColorUtils.withAlpha(0.7F, IconButtonHost.colors(composer).onSurface);
            AppText.text(subtitle, null, subtitleColor, 0L, null, FontWeightStyle.emphasized, 0L, null, 0L, 0, false, 0, 0, subtitleStyle, composer, 0, 0, 65466);
            String str5 = (String) this.errorMessage.getValue();
            // A null error leaves an empty group; otherwise the message shows in the theme's error
            // colour.
            if (str5 == null) {
                composer.startReplaceGroup(1389695665);
            } else {
                composer.startReplaceGroup(1389695666);
                AppText.text(str5, null, IconButtonHost.colors(composer).error, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, IconButtonHost.textStyle(composer).body, composer, 0, 0, 65530);
            }
            composer.end(false);
            MutableState mutableState11 = this.inputText;
            String str6 = (String) mutableState11.getValue();
            Modifier fillMaxWidth = SizeKt.fillMaxWidth(companion, 1.0f);
            // Remembered once with no change keys, so the callback stays bound to inputText for
            // the life of this slot.
            Object m2 = composer.rememberedValue();
            if (m2 == emptyMarker) {
                m2 = new DispatchLambda(mutableState11, 3);
                composer.updateRememberedValue(m2);
            }
            TextFieldHost.TextField(str6, (Function1) m2, fillMaxWidth, false, null, AppScreensKt.composableFilesPanel, null, null, null, null, null, true, 0, 0, null, null, composer, 1573296, 12582912, 8257464);
            SpacedArrangement spacing = Arrangement.spacedBy(f);
            // Three-button row, vertically centred and spaced by 8, built on the same node factory
            // and setters as the column; only the measure policy differs.
            RowMeasurePolicy rowMeasurePolicy = RowPolicies.rowMeasurePolicy(spacing, Alignment.CenterVertically, composer, 6);
            int compositeKeyHash2 = composer.compositeKeyHash;
            CompositionContext localMap2 = composer.currentCompositionLocalMap();
            Modifier materialize2 = ComposedModifier.materialize(composer, companion);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, rowMeasurePolicy);
            ComposerUtils.set(composer, ColumnLayout.setResolvedCompositionLocals, localMap2);
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compositeKeyHash2))) {
                CompositeKeyHashes.update(compositeKeyHash2, composer, compositeKeyHash2, setCompositeKeyHash);
            }
            ComposerUtils.set(composer, ColumnLayout.setModifier, materialize2);
            Context context = this.context;
            // The two checks are joined with a non-short-circuit or, so both changedInstance calls
            // always run; the runner is rebuilt when either the context or the dialog host
            // instance changes.
            boolean changed = composer.changedInstance(context);
            DialogHostState dialogHostState = this.permissionLauncher;
            boolean changed2 = changed | composer.changedInstance(dialogHostState);
            Object m3 = composer.rememberedValue();
            ItemList itemList = this.log;
            if (changed2 || m3 == emptyMarker) {
                m3 = new UiActionRunner(context, itemList, dialogHostState, mutableState9, mutableState11, 1);
                composer.updateRememberedValue(m3);
            }
            Function0 function02 = (Function0) m3;
            State runningState = this.isRunning;
            // The start button is enabled only while isRunning is false.
            IconButtonHost.Button(function02, null, !((Boolean) runningState.getValue()).booleanValue(), null, null, null, null, null, AppScreensKt.composableGroupsPanel, composer, 805306368, 506);
            boolean changed3 = composer.changedInstance(context);
            Object m4 = composer.rememberedValue();
            if (changed3 || m4 == emptyMarker) {
                m4 = new ActionInvoker(3, context, itemList);
                composer.updateRememberedValue(m4);
            }
            // This button is enabled only while isRunning is true, the reverse of the start
            // button.
            IconButtonHost.FloatingButton((Function0) m4, null, ((Boolean) runningState.getValue()).booleanValue(), null, null, null, null, AppScreensKt.composableDevicesScreen, composer, 805306368, 506);
            boolean changed4 = composer.changedInstance(context);
            Object m5 = composer.rememberedValue();
            if (changed4 || m5 == emptyMarker) {
                // Rebuilt only when the context instance changes; the mesh handle and log are
                // captured at build time.
                m5 = new ContextAction(mutableState9, context, itemList, 3);
                composer.updateRememberedValue(m5);
            }
            IconButtonHost.FloatingButton((Function0) m5, null, false, null, null, null, null, AppScreensKt.composableSettingsPanel, composer, 805306368, 510);
            // Closes the button row node opened above.
            composer.end(true);
            String str7 = ((Boolean) runningState.getValue()).booleanValue() ? "RUNNING" : "stopped";
            State peersState = this.peers;
            int size = ((List) peersState.getValue()).size();
            MessageQueue messageQueue = ((MeshNode) mutableState9.getValue()).outbox;
            int size2;
            // The outbox size is read while holding the queue's own monitor, so it is not taken
            // mid-update by code that locks the same object.
            synchronized (messageQueue) {
                size2 = messageQueue.entries.size();
            }
            PacketDedupCache packetDedupCache = ((MeshNode) mutableState9.getValue()).packetCache;
            int size3;
            synchronized (packetDedupCache) {
                // Rendering purges expired entries under the cache's lock before counting, so the
                // shown size is the post-eviction size and each pass changes the cache.
                packetDedupCache.evictExpired();
                size3 = packetDedupCache.entries.size();
            }
            int bleQueueSize = ((MeshNode) mutableState9.getValue()).bleQueueSize();
            // Example: running with 3 peers, empty outbox, 12 cached packets and 1 queued BLE
            // frame gives "Status: RUNNING · peers=3 · outbox=0 · cache=12 · bleQ=1".
            StringBuilder sb2 = new StringBuilder("Status: ");
            sb2.append(str7);
            sb2.append(" \u00b7 peers=");
            sb2.append(size);
            sb2.append(" \u00b7 outbox=");
            sb2.append(size2);
            sb2.append(" \u00b7 cache=");
            sb2.append(size3);
            sb2.append(" \u00b7 bleQ=");
            sb2.append(bleQueueSize);
            AppText.text(sb2.toString(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, IconButtonHost.textStyle(composer).body, composer, 0, 0, 65534);
            Object obj6 = this.metrics;
            // Each counter falls back to 0 when its key is absent or mapped to null.
            Long l2 = (Long) ((Map) obj6).get("ingressDropped");
            long longValue = l2 != null ? l2.longValue() : 0L;
            Long l3 = (Long) ((Map) obj6).get("relayDropped");
            long longValue2 = l3 != null ? l3.longValue() : 0L;
            Long l4 = (Long) ((Map) obj6).get("privateReceived");
            long longValue3 = l4 != null ? l4.longValue() : 0L;
            Long l5 = (Long) ((Map) obj6).get("privateSent");
            long longValue4 = l5 != null ? l5.longValue() : 0L;
            // Example: drops 2 and 0, 5 private received and 4 sent give "Ingress: drop=2
            // relayDrop=0 · priv rx=5/tx=4".
            StringBuilder sb4 = new StringBuilder("Ingress: drop=");
            sb4.append(longValue);
            sb4.append(" relayDrop=");
            sb4.append(longValue2);
            sb4.append(" \u00b7 priv rx=");
            sb4.append(longValue3);
            sb4.append("/tx=");
            sb4.append(longValue4);
            AppText.text(sb4.toString(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, IconButtonHost.textStyle(composer).body, composer, 0, 0, 65534);
            MeshHealth meshHealth = this.linkStats;
            BleRoleHealth centralHealth = meshHealth.central;
            // No central health means an empty group and no line.
            if (centralHealth == null) {
                composer.startReplaceGroup(1392346165);
                composer.end(false);
            } else {
                composer.startReplaceGroup(1392346166);
                int readyLinks = centralHealth.readyLinks;
                int activeLinks = centralHealth.activeLinks;
                Object minMtu = centralHealth.minMtu;
                // Missing MTU bounds print as "-", so an unknown range shows "mtu=-..-".
                if (minMtu == null) {
                    minMtu = "-";
                }
                Object maxMtu = centralHealth.maxMtu;
                if (maxMtu == null) {
                    maxMtu = "-";
                }
                int queuedFrames = centralHealth.queuedFrames;
                long queuedBytes = centralHealth.queuedBytes;
                long completedOperations = centralHealth.completedOperations;
                // Integer division truncates: 1536 completed bytes show as 1 KiB, and anything
                // under 1024 shows 0.
                long completedKiB = centralHealth.completedBytes / 1024;
                long averageBytesPerSecond = centralHealth.averageBytesPerSecond;
                long failedOperations = centralHealth.failedOperations;
                long rejectedFull = centralHealth.rejectedFull;
                long preemptedFrames = centralHealth.preemptedFrames;
                long reconnects = centralHealth.reconnects;
                String lastError = centralHealth.lastError;
                String lastErrorSuffix;
                // A null lastError leaves the suffix empty; an error of "timeout" appends "
                // last=timeout".
                if (lastError == null || (lastErrorSuffix = " last=".concat(lastError)) == null) {
                    lastErrorSuffix = "";
                }
                // Example: 1 ready of 2 active links, MTU 23 to 185, 3 frames of 512 bytes queued
                // gives "Central links=1/2 mtu=23..185 q=3/512B ok=…" followed by the counters.
                StringBuilder sb5 = new StringBuilder("Central links=");
                sb5.append(readyLinks);
                sb5.append("/");
                sb5.append(activeLinks);
                sb5.append(" mtu=");
                sb5.append(minMtu);
                sb5.append("..");
                sb5.append(maxMtu);
                sb5.append(" q=");
                sb5.append(queuedFrames);
                sb5.append("/");
                sb5.append(queuedBytes);
                sb5.append("B ok=");
                sb5.append(completedOperations);
                sb5.append("/");
                sb5.append(completedKiB);
                sb5.append("KiB rate=");
                sb5.append(averageBytesPerSecond);
                sb5.append("B/s fail=");
                sb5.append(failedOperations);
                sb5.append(" full=");
                sb5.append(rejectedFull);
                sb5.append(" preempt=");
                sb5.append(preemptedFrames);
                sb5.append(" reconnect=");
                sb5.append(reconnects);
                sb5.append(lastErrorSuffix);
                AppText.text(sb5.toString(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, IconButtonHost.textStyle(composer).body, composer, 0, 0, 65534);
                composer.end(false);
            }
            BleRoleHealth peripheralHealth = meshHealth.peripheral;
            // Same format and fallbacks as the central line, with a "Peripheral" prefix and its
            // own group keys.
            if (peripheralHealth == null) {
                composer.startReplaceGroup(1393171602);
                composer.end(false);
            } else {
                composer.startReplaceGroup(1393171603);
                int readyLinks = peripheralHealth.readyLinks;
                int activeLinks = peripheralHealth.activeLinks;
                Object minMtu = peripheralHealth.minMtu;
                if (minMtu == null) {
                    minMtu = "-";
                }
                Object maxMtu = peripheralHealth.maxMtu;
                if (maxMtu == null) {
                    maxMtu = "-";
                }
                int queuedFrames = peripheralHealth.queuedFrames;
                long queuedBytes = peripheralHealth.queuedBytes;
                long completedOperations = peripheralHealth.completedOperations;
                long completedKiB = peripheralHealth.completedBytes / 1024;
                long averageBytesPerSecond = peripheralHealth.averageBytesPerSecond;
                long failedOperations = peripheralHealth.failedOperations;
                long rejectedFull = peripheralHealth.rejectedFull;
                long preemptedFrames = peripheralHealth.preemptedFrames;
                long reconnects = peripheralHealth.reconnects;
                String lastError = peripheralHealth.lastError;
                String lastErrorSuffix;
                if (lastError == null || (lastErrorSuffix = " last=".concat(lastError)) == null) {
                    lastErrorSuffix = "";
                }
                StringBuilder sb6 = new StringBuilder("Peripheral links=");
                sb6.append(readyLinks);
                sb6.append("/");
                sb6.append(activeLinks);
                sb6.append(" mtu=");
                sb6.append(minMtu);
                sb6.append("..");
                sb6.append(maxMtu);
                sb6.append(" q=");
                sb6.append(queuedFrames);
                sb6.append("/");
                sb6.append(queuedBytes);
                sb6.append("B ok=");
                sb6.append(completedOperations);
                sb6.append("/");
                sb6.append(completedKiB);
                sb6.append("KiB rate=");
                sb6.append(averageBytesPerSecond);
                sb6.append("B/s fail=");
                sb6.append(failedOperations);
                sb6.append(" full=");
                sb6.append(rejectedFull);
                sb6.append(" preempt=");
                sb6.append(preemptedFrames);
                sb6.append(" reconnect=");
                sb6.append(reconnects);
                sb6.append(lastErrorSuffix);
                AppText.text(sb6.toString(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, IconButtonHost.textStyle(composer).body, composer, 0, 0, 65534);
                composer.end(false);
            }
            List peerList = (List) peersState.getValue();
            MutableState searchQueryState = this.searchQuery;
            String query = (String) searchQueryState.getValue();
            Object m6 = composer.rememberedValue();
            if (m6 == emptyMarker) {
                m6 = new DispatchLambda(searchQueryState, 1);
                composer.updateRememberedValue(m6);
            }
            // The panel gets the current peer list and query plus a query callback remembered once
            // over searchQuery.
            AppScreensKt.composablePeersPanel(peerList, query, (Function1) m6, composer, 384);
            PeerInfo peerInfo = this.selectedPeer;
            // Without a selected peer only an empty group is emitted.
            if (peerInfo == null) {
                composer.startReplaceGroup(1394289586);
                composer.end(false);
            } else {
                composer.startReplaceGroup(1394289587);
                String str8 = peerInfo.fingerprint;
                StringBuilder sb7 = new StringBuilder("Selected fp: ");
                // Fingerprint shown as space-separated groups of four, at most eight groups
                String joinToString = str8 != null ? CollectionUtils.joinToString(CollectionUtils.take(StringUtils.chunked(str8, 4), 8), " ", null, null, null, 62) : "(none yet)";
                // Example: a 40-character fingerprint splits into ten groups of four, of which
                // eight, 32 characters, are shown.
                sb7.append(joinToString);
                // The unverified warning needs a fingerprint; a missing one shows "(none yet)"
                // with no warning.
                if (str8 != null && !peerInfo.fingerprintVerified) {
                    sb7.append("  \u26a0 unverified");
                }
                // The session marker is added independently of verification.
                if (peerInfo.hasNoiseSession) {
                    sb7.append("  \u00b7session");
                }
                String sb8 = sb7.toString();
                TextStyle textStyle = IconButtonHost.textStyle(composer).body;
                long fingerprintColor;
                // Verified peers use the primary colour, others the error colour, each read inside
                // its own replace group.
                if (peerInfo.fingerprintVerified) {
                    composer.startReplaceGroup(-1451507460);
                    fingerprintColor = IconButtonHost.colors(composer).primary;
                    composer.end(false);
                } else {
                    composer.startReplaceGroup(-1451421218);
                    fingerprintColor = IconButtonHost.colors(composer).error;
                    composer.end(false);
                }
                AppText.text(sb8, null, fingerprintColor, 0L, null, FontWeightStyle.emphasized, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 65466);
                // Row holding the single fingerprint button, opened as its own node.
                RowMeasurePolicy rowMeasurePolicy3 = RowPolicies.rowMeasurePolicy(Arrangement.spacedBy(f), Alignment.CenterVertically, composer, 6);
                int compositeKeyHash3 = composer.compositeKeyHash;
                CompositionContext localMap3 = composer.currentCompositionLocalMap();
                Modifier materialize3 = ComposedModifier.materialize(composer, companion);
                composer.startNode();
                if (composer.inserting) {
                    composer.createNode(nodeFactory);
                } else {
                    composer.useNode();
                }
                ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, rowMeasurePolicy3);
                ComposerUtils.set(composer, ColumnLayout.setResolvedCompositionLocals, localMap3);
                if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compositeKeyHash3))) {
                    CompositeKeyHashes.update(compositeKeyHash3, composer, compositeKeyHash3, setCompositeKeyHash);
                }
                ComposerUtils.set(composer, ColumnLayout.setModifier, materialize3);
                // Rebuilt when the fingerprint string or the context instance changes, so the
                // action always carries the peer's current fingerprint.
                boolean changed5 = composer.changed(str8) | composer.changedInstance(context);
                Object m7 = composer.rememberedValue();
                if (changed5 || m7 == emptyMarker) {
                    m7 = new ContextAction(str8, context, itemList, 4);
                    composer.updateRememberedValue(m7);
                }
                // The button is enabled only when a fingerprint exists.
                IconButtonHost.FloatingButton((Function0) m7, null, str8 != null, null, null, null, null, AppScreensKt.composableFingerprintButton, composer, 805306368, 506);
                // The first end closes the row node, the second the selected-peer replace group.
                composer.end(true);
                composer.end(false);
            }
            MutableState mutableState16 = this.commandText;
            String str9 = (String) mutableState16.getValue();
            // Second full-width field, bound to commandText.
            Modifier fillMaxWidth2 = SizeKt.fillMaxWidth(companion, 1.0f);
            Object m8 = composer.rememberedValue();
            if (m8 == emptyMarker) {
                m8 = new DispatchLambda(mutableState16, 2);
                composer.updateRememberedValue(m8);
            }
            TextFieldHost.TextField(str9, (Function1) m8, fillMaxWidth2, false, null, AppScreensKt.composablePermissionBanner, null, null, null, null, null, false, 0, 0, null, null, composer, 1573296, 0, 8388536);
            // Command row with two buttons, vertically centred and spaced by 8.
            RowMeasurePolicy rowMeasurePolicy4 = RowPolicies.rowMeasurePolicy(Arrangement.spacedBy(f), Alignment.CenterVertically, composer, 6);
            int compositeKeyHash4 = composer.compositeKeyHash;
            CompositionContext localMap4 = composer.currentCompositionLocalMap();
            Modifier materialize4 = ComposedModifier.materialize(composer, companion);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, rowMeasurePolicy4);
            ComposerUtils.set(composer, ColumnLayout.setResolvedCompositionLocals, localMap4);
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compositeKeyHash4))) {
                CompositeKeyHashes.update(compositeKeyHash4, composer, compositeKeyHash4, setCompositeKeyHash);
            }
            ComposerUtils.set(composer, ColumnLayout.setModifier, materialize4);
            Object m9 = composer.rememberedValue();
            if (m9 == emptyMarker) {
                // Built once over mesh, input and command state; later passes reuse it without
                // checking for changes.
                m9 = new MeshCommandAction(mutableState9, mutableState11, mutableState16, 0);
                composer.updateRememberedValue(m9);
            }
            // Enabled only while isRunning is true.
            IconButtonHost.Button((Function0) m9, null, ((Boolean) runningState.getValue()).booleanValue(), null, null, null, null, null, AppScreensKt.composableHelpSheet, composer, 805306374, 506);
            Object m10 = composer.rememberedValue();
            if (m10 == emptyMarker) {
                // Remembered once over log, search query, command text and mesh state.
                m10 = new RenbeRoTask(itemList, searchQueryState, mutableState16, mutableState9, 3);
                composer.updateRememberedValue(m10);
            }
            // Send needs both a running node and a non-null search query value; either one missing
            // disables it.
            boolean sendEnabled = ((Boolean) runningState.getValue()).booleanValue() && ((String) searchQueryState.getValue()) != null;
            IconButtonHost.Button((Function0) m10, null, sendEnabled, null, null, null, null, null, AppScreensKt.composableSendButton, composer, 805306374, 506);
            // Closes the command row node.
            composer.end(true);
            // Button colours take the theme's error colour as their first argument.
            ButtonColors colors = ButtonDefaults.colors(IconButtonHost.colors(composer).error, 0L, composer, 14);
            Modifier fillMaxWidth3 = SizeKt.fillMaxWidth(companion, 1.0f);
            Object m11 = composer.rememberedValue();
            if (m11 == emptyMarker) {
                // Built once over the running handle and reused thereafter.
                m11 = new ToggleStateAction(mutableState8, 4);
                composer.updateRememberedValue(m11);
            }
            IconButtonHost.Button((Function0) m11, fillMaxWidth3, false, null, colors, null, null, null, AppScreensKt.composableNearbyScreen, composer, 805306422, 492);
            AppText.text("Log", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, IconButtonHost.textStyle(composer).title, composer, 6, 0, 65534);
            Modifier fillMaxWidth4 = SizeKt.fillMaxWidth(companion, 1.0f);
            // A weight must be positive or an IllegalArgumentException is thrown; 1.0 with fill
            // set gives the log list the column height left after the other children.
            if (!(1.0F > 0.0)) {
                Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            Modifier weighted = fillMaxWidth4.then(new LayoutWeightElement(1.0F, true));
            // Log entries are spaced by 4, tighter than the 8 used elsewhere.
            SpacedArrangement spacedBy = Arrangement.spacedBy(4);
            Object m12 = composer.rememberedValue();
            if (m12 == emptyMarker) {
                // The log content is built once from the ItemList captured on the first pass.
                m12 = new LogListContent(itemList, 7);
                composer.updateRememberedValue(m12);
            }
            ComposeButtonKt.lazyColumn(805330944, 494, composer, (Function1) m12, null, weighted, null, null, spacedBy, null, null, false);
            // Closes the outer column node opened at the top of the body.
            composer.end(true);
            return unit;
        }
        // Reached when shouldExecute refuses; the composer skips past this group's content and
        // nothing is redrawn.
        composer.skipToGroupEnd();
        return unit;
    }
}

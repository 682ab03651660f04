/*
 * Draws the body of a lazy-list item for one PersonInfo as a row of text or icon buttons, in one
 * of two layouts chosen by `kind`. Kind 0 looks only at the contact's first device. It asks the
 * app service whether that device is blocked or has CHAT capability, then shows either a text or
 * one button whose callback wraps `content` or `onRemove`. Kind 1 always shows a button bound to
 * the `content` state. Its second button depends on whether any device is unblocked. Each callback
 * is kept in the composer's remembered slot and rebuilt only when its inputs change.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.trust.TrustCapability;
import app.renbero.chat.HexSender;
import collections.ListUtils;
import app.renbero.delivery.ActionInvoker;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import internal.StringResources;
import intrinsics.Intrinsics;
import layouts.Arrangement;
import layouts.RowMeasurePolicy;
import layouts.RowPolicies;
import lazy.LazyItemScope;
import material.AppColors;
import material.AppText;
import material.ColorScheme2;
import material.IconButtonHost;
import modifiers.Alignment;
import modifiers.ComposedModifier;
import modifiers.Modifier;
import modifiers.ModifierCompanion;
import nodes.ColumnLayout;
import nodes.LayoutSetter;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PersonInfo;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import stdlib.Unit;

import java.util.Iterator;
import java.util.List;

/**
 * Renders lazy list rows with the actions for a contact's devices.
 */
public final class PeerListItem implements ContentFunction3 {
    
    /**
     * Set to 0 or 1 by the constructors. `invoke` sends every value other than 0 to the kind 1
     * branch.
     */
    public final int kind;
    /**
     * Kind 0 reads it as a Function1 for devices with CHAT capability. Kind 1 reads it as a
     * MutableState behind the first button.
     */
    public final Object content;
    public final PersonInfo peer;
    /**
     * Kind 0 reads it as a Function1 for devices without CHAT capability. Kind 1 reads it as a
     * MutableState behind the second button when an unblocked device exists.
     */
    public final Object onRemove;
    /**
     * Supplies the service used for the capability and block lookups on each recomposition.
     */
    public final RenbeRoApp app;
    
    
    /**
     * `onMessage` is stored as `content` and `onAudioCall` as `onRemove`, so the kind 0 branch
     * reads them under those field names.
     */
    public PeerListItem(PersonInfo peer, RenbeRoApp app, Function1 onMessage, Function1 onAudioCall) {
        this.kind = 0;
        this.peer = peer;
        this.app = app;
        this.content = onMessage;
        this.onRemove = onAudioCall;
    }
    
    
    
    public PeerListItem(MutableState content, PersonInfo peer, MutableState onRemove, RenbeRoApp app) {
        this.kind = 1;
        this.content = content;
        this.peer = peer;
        this.onRemove = onRemove;
        this.app = app;
    }
    
    
    
    @Override
    public final Object invoke(Object itemScope, Object composerObj, Object changed) {
        switch (kind) {
            case 0: {
                LazyItemScope $this$item = (LazyItemScope) itemScope;
                Composer composer = (Composer) composerObj;
                int changed2 = (Integer) changed;
                Intrinsics.checkNotNullParameter($this$item, "$this$item");
                // Flag bit 0, and whether bits 0 and 4 together differ from 16, go to
                // `shouldExecute`. A false result skips the whole row.
                if (composer.shouldExecute(changed2 & 1, (changed2 & 17) != 16)) {
                    // Only the first device decides this row. Later entries in `devices` are not
                    // consulted here.
                    PeerInfo deviceRecord = (PeerInfo) ListUtils.first(peer.devices);
                    RenbeRoApp app2 = app;
                    // Both checks use the hex form of the device's peerId and query the service
                    // directly each time, with nothing cached in the composer.
                    boolean zHasCapability = MeshNode.hasCapability(app2.getService(), HexKt.toHex(deviceRecord.peerId), TrustCapability.CHAT);
                    boolean zIsPeerBlocked = app2.getService().isPeerBlocked(HexKt.toHex(deviceRecord.peerId));
                    Modifier modifierFillMaxWidth = androidx.compose.foundation.layout.c_2.d(ModifierCompanion.INSTANCE, 1.0f);
                    float f = 8;
                    Modifier modifierPadding = androidx.compose.foundation.layout.a_2.k(modifierFillMaxWidth, 0.0f, f, 0.0f, 0.0f, 13);
                    RowMeasurePolicy rowMeasurePolicyRowPolicy = RowPolicies.rowPolicy(Arrangement.spacedBy(f), Alignment.CenterVertically, composer, 6);
                    int compoundKeyHash = composer.compoundKeyHash;
                    CompositionContext compositionContext = composer.getCompositionContext();
                    Modifier modifierFrom = ComposedModifier.materialize(composer, modifierPadding);
                    // Same node sequence as the kind 1 branch: create or reuse, then set policy,
                    // context, key hash when needed, and modifier. The `endGroup(true)` after the
                    // branches closes it.
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(ColumnLayout.ConstructNode);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.SetMeasurePolicy, rowMeasurePolicyRowPolicy);
                    ComposerUtils.set(composer, ColumnLayout.SetCompositionContext, compositionContext);
                    LayoutSetter layoutSetterSetCompoundKeyHash = ColumnLayout.SetCompoundKeyHash;
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, layoutSetterSetCompoundKeyHash);
                    }
                    ComposerUtils.set(composer, ColumnLayout.SetModifier, modifierFrom);
                    // The blocked check is made before the capability check, so a blocked device
                    // shows only the secondary-coloured resource text and no button, whatever its
                    // capability.
                    if (zIsPeerBlocked) {
                        composer.startReplaceableGroup(-1504589142);
                        AppText.text(StringResources.getString(2131821462, composer), null, ((ColorScheme2) composer.consume(AppColors.INSTANCE)).secondaryText, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                        composer.endGroup(false);
                    } else {
                        EmptyMarker empty = ComposerCompanion.Empty;
                        if (zHasCapability) {
                            composer.startReplaceableGroup(-1504582383);
                            Function1 function1 = (Function1) content;
                            // The `|` is not short-circuiting, so both change checks always run.
                            // The HexSender is rebuilt only when the function or the device
                            // changed or no value is remembered yet. Otherwise the same callback
                            // instance is reused.
                            boolean zChanged = composer.changed(function1) | composer.changedInstance(deviceRecord);
                            Object objRememberedValue = composer.rememberedValue();
                            if (zChanged || objRememberedValue == empty) {
                                objRememberedValue = new HexSender(function1, deviceRecord, 1);
                                composer.updateRememberedValue(objRememberedValue);
                            }
                            
                            IconButtonHost.iconButton((Function0) objRememberedValue, null, false, null, null, null, null, null, ComposableSingletons.lambda277, composer, 805306368, 510);
                            composer.endGroup(false);
                        } else {
                            // Without CHAT capability the button wraps `onRemove` in HexSender
                            // variant 2 and uses a different icon lambda. It sits in a separately
                            // keyed group.
                            composer.startReplaceableGroup(-1504576492);
                            Function1 function12 = (Function1) onRemove;
                            boolean zChanged2 = composer.changed(function12) | composer.changedInstance(deviceRecord);
                            Object objRememberedValue2 = composer.rememberedValue();
                            if (zChanged2 || objRememberedValue2 == empty) {
                                objRememberedValue2 = new HexSender(function12, deviceRecord, 2);
                                composer.updateRememberedValue(objRememberedValue2);
                            }
                            
                            IconButtonHost.iconButton((Function0) objRememberedValue2, null, false, null, null, null, null, null, ComposableSingletons.lambda278, composer, 805306368, 510);
                            composer.endGroup(false);
                        }
                    }
                    // Closes the row node opened by `startNode`.
                    composer.endGroup(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                LazyItemScope $this$item2 = (LazyItemScope) itemScope;
                Composer composer2 = (Composer) composerObj;
                int changed3 = (Integer) changed;
                Intrinsics.checkNotNullParameter($this$item2, "$this$item");
                // Uses the same skip rule as the kind 0 branch.
                if (composer2.shouldExecute(changed3 & 1, (changed3 & 17) != 16)) {
                    Modifier modifierPadding2 = androidx.compose.foundation.layout.a_2.k(androidx.compose.foundation.layout.c_2.d(ModifierCompanion.INSTANCE, 1.0f), 0.0f, 0.0f, 0.0f, 24, 7);
                    RowMeasurePolicy rowMeasurePolicyRowPolicy2 = RowPolicies.rowPolicy(Arrangement.spacedBy(8), Alignment.CenterVertically, composer2, 6);
                    int compoundKeyHash2 = composer2.compoundKeyHash;
                    CompositionContext compositionContext2 = composer2.getCompositionContext();
                    Modifier modifierFrom2 = ComposedModifier.materialize(composer2, modifierPadding2);
                    composer2.startNode();
                    if (composer2.inserting) {
                        composer2.createNode(ColumnLayout.ConstructNode);
                    } else {
                        composer2.useNode();
                    }
                    ComposerUtils.set(composer2, ColumnLayout.SetMeasurePolicy, rowMeasurePolicyRowPolicy2);
                    ComposerUtils.set(composer2, ColumnLayout.SetCompositionContext, compositionContext2);
                    LayoutSetter layoutSetterSetCompoundKeyHash2 = ColumnLayout.SetCompoundKeyHash;
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), Integer.valueOf(compoundKeyHash2))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash2, composer2, compoundKeyHash2, layoutSetterSetCompoundKeyHash2);
                    }
                    ComposerUtils.set(composer2, ColumnLayout.SetModifier, modifierFrom2);
                    // The first button is shown in every case. Its StateSetter (variant 24) is
                    // rebuilt only when the `content` state object changes.
                    MutableState mutableState = (MutableState) content;
                    boolean zChanged3 = composer2.changed(mutableState);
                    Object objRememberedValue3 = composer2.rememberedValue();
                    EmptyMarker empty2 = ComposerCompanion.Empty;
                    if (zChanged3 || objRememberedValue3 == empty2) {
                        objRememberedValue3 = new StateSetter(mutableState, 24);
                        composer2.updateRememberedValue(objRememberedValue3);
                    }
                    
                    IconButtonHost.iconButtonSimple((Function0) objRememberedValue3, null, false, null, null, null, ComposableSingletons.lambda283, composer2, 805306368, 510);
                    PersonInfo summary = peer;
                    List deviceList = summary.devices;
                    RenbeRoApp app3 = app;
                    // Shows the second action only when at least one device is not blocked.
                    boolean hasUnblocked = false;
                    // An empty device list leaves `hasUnblocked` false, so the ActionInvoker
                    // button appears. The loop stops at the first unblocked device. For [blocked,
                    // unblocked] it sets true on the second entry.
                    if (!deviceList.isEmpty()) {
                        Iterator it = deviceList.iterator();
                        while (it.hasNext()) {
                            if (!app3.getService().isPeerBlocked(HexKt.toHex(((PeerInfo) it.next()).peerId))) {
                                hasUnblocked = true;
                                break;
                            }
                        }
                    }
                    // The two alternatives use distinct group keys, so switching between them
                    // replaces the button instead of reusing its slots.
                    if (hasUnblocked) {
                        composer2.startReplaceableGroup(1670181466);
                        MutableState mutableState2 = (MutableState) onRemove;
                        boolean zChanged4 = composer2.changed(mutableState2);
                        Object objRememberedValue5 = composer2.rememberedValue();
                        if (zChanged4 || objRememberedValue5 == empty2) {
                            objRememberedValue5 = new StateSetter(mutableState2, 25);
                            composer2.updateRememberedValue(objRememberedValue5);
                        }
                        
                        IconButtonHost.iconButtonSimple((Function0) objRememberedValue5, null, false, null, null, null, ComposableSingletons.lambda284, composer2, 805306368, 510);
                        composer2.endGroup(false);
                        
                    } else {
                        composer2.startReplaceableGroup(1670429218);
                        // The ActionInvoker (variant 12) holds both the app and this PersonInfo.
                        // It is rebuilt only when either instance changes.
                        boolean zChangedInstance = composer2.changedInstance(app3) | composer2.changedInstance(summary);
                        Object objRememberedValue4 = composer2.rememberedValue();
                        if (zChangedInstance || objRememberedValue4 == empty2) {
                            ActionInvoker actionInvoker = new ActionInvoker(12, app3, summary);
                            composer2.updateRememberedValue(actionInvoker);
                            objRememberedValue4 = actionInvoker;
                        }
                        
                        IconButtonHost.iconButtonSimple((Function0) objRememberedValue4, null, false, null, null, null, ComposableSingletons.lambda285, composer2, 805306368, 510);
                        composer2.endGroup(false);
                        
                    }
                    
                    // Closes the row node opened above.
                    composer2.endGroup(true);
                    
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            
        }
        
    }
    
    
}

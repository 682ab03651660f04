/*
 * Renders the trust panel for one peer as a scrolling column. It starts with a heading built from
 * the peer's nickname, display name or shortened id, then the id, the grouped fingerprint and
 * notices about existing trust, revocations and cancellations. One render call then chooses a
 * single action area from the visibility flag and from the current request's status and direction:
 * a hint, active-trust controls, an incoming-request form, an outgoing wait view, a proof-entry
 * form, a fixed unsupported text, or the new-request form. Each callback handed to those areas is
 * cached in the composer's remembered slots and rebuilt only when one of its listed inputs
 * changes, and the shared aliasState value closes the column as a status line.
 */
package app.renbero.ui;

import activity.DialogHostState;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.trust.TrustCapability;
import app.renbero.store.TrustRequestDirection;
import app.renbero.store.TrustRequestStatus;
import app.renbero.chat.RenbeRoCallback;
import app.renbero.chat.PermissionRequestAction;
import codec.TrustCodec;
import collections.ListUtils;
import app.renbero.internal.ResultUtils;
import app.renbero.internal.ScrollStateUtils;
import compat.StringResources;
import core.Failure;
import core.Unit;
import app.renbero.delivery.UiActionRunner;
import fonts.FontStyles;
import fonts.FontWeightStyle;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import layout.Arrangement;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.ContentPadding;
import material.AppColors;
import material.AppText;
import material.AppTypography;
import material.ColorScheme;
import material.ColorScheme2;
import modifiers.Alignment;
import modifiers.ComposedModifier;
import modifiers.ModifierChain;
import nodes.ColumnLayout;
import nodes.LayoutSetter;
import nodes.NodeFactory;
import app.renbero.delivery2.PeerInfo;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.CounterState;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.ThemeKey;
import app.renbero.regex.StringUtils;
import dallavex.PublicIdentity;
import dallavex.TrustCancellationState;
import dallavex.TrustHashing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Holds every input the panel reads as a final field and draws them in renderPanel, which the host
 * calls with padding, a composer and change flags.
 */
public final class TrustRequestPanel implements ContentFunction3 {

    public final PeerInfo peer;
    public final String peerId;
    /**
     * Only whether this set is empty affects the notices below; the set itself is a cache key for
     * the active-branch runner and is passed to activeTrustPanel.
     */
    public final Set trustedPeers;
    /**
     * Its status and direction choose the action area; a null request leads to the new-request
     * form, and any status in inactiveStatuses does too.
     */
    public final TrustRequestRecord trustRequest;
    /**
     * Scanned for REVOKED records, and its first element alone is checked for a cancellation.
     */
    public final List<TrustRequestRecord> trustRequests;
    /**
     * Chat toggle, read through isChatEnabled and written by the FieldSetter callbacks built in
     * each branch.
     */
    public final MutableState chatEnabled;
    /**
     * Files toggle, read through isFilesEnabled and written by its own FieldSetter callbacks.
     */
    public final MutableState filesEnabled;
    /**
     * Its value is read as a String and drawn as the status line at the bottom; it is also given
     * to almost every action object and is part of their cache keys.
     */
    public final MutableState aliasState;
    public final Context appContext;
    public final MeshNode meshService;
    /**
     * Reaches only activeTrustPanel; no other branch reads it.
     */
    public final boolean allowActions;
    /**
     * Given only to the RenbeRoCallback built in the active branch, and one of that callback's
     * cache keys.
     */
    public final CounterState navigator;
    /**
     * Given only to the PermissionRequestAction objects in the outgoing and proof branches.
     */
    public final DialogHostState callbacks;
    /**
     * Read as a boolean by the outgoing and proof views and also handed, as the state, to
     * ProofConfirmAction.
     */
    public final MutableState detailsExpanded;
    /**
     * Holds the proof text typed by the user; it is read as a String and written by its
     * FieldSetter in the proof branch.
     */
    public final MutableState proofInput;
    /**
     * When false, only a hint takes the place of the action area, and the cancellation notice and
     * cancel button are left out.
     */
    public final MutableState sectionVisible;
    /**
     * Read as a boolean for the outgoing and proof views; this class never writes it.
     */
    public final MutableState confirmed;

    public TrustRequestPanel(
        PeerInfo peer,
        String peerId,
        Set trustedPeers,
        TrustRequestRecord trustRequest,
        List<TrustRequestRecord> trustRequests,
        MutableState chatEnabled,
        MutableState filesEnabled,
        MutableState aliasState,
        Context appContext,
        MeshNode meshService,
        boolean allowActions,
        CounterState navigator,
        DialogHostState callbacks,
        MutableState detailsExpanded,
        MutableState proofInput,
        MutableState sectionVisible,
        MutableState confirmed
    ) {
        // Keeps the given references as they are, so later changes to the mutable states are seen
        // on the next render.
        this.peer = peer;
        this.peerId = peerId;
        this.trustedPeers = trustedPeers;
        this.trustRequest = trustRequest;
        this.trustRequests = trustRequests;
        this.chatEnabled = chatEnabled;
        this.filesEnabled = filesEnabled;
        this.aliasState = aliasState;
        this.appContext = appContext;
        this.meshService = meshService;
        this.allowActions = allowActions;
        this.navigator = navigator;
        this.callbacks = callbacks;
        this.detailsExpanded = detailsExpanded;
        this.proofInput = proofInput;
        this.sectionVisible = sectionVisible;
        this.confirmed = confirmed;
    }

    /**
     * Casts the untyped arguments, decides from the change flags whether to draw, then emits the
     * column node and its children in a fixed order; it returns Unit on both the drawing and the
     * skipping path.
     */
    @Override
    public final Object renderPanel(Object paddingArg, Object composerArg, Object changedArg) {
        ContentPadding padding = (ContentPadding) paddingArg;
        Composer $composer = (Composer) composerArg;
        int changed = ((Integer) changedArg).intValue();
        // Flag values 2 and 4 (mask 6) record whether padding changed; when the caller left both
        // clear, the composer is asked and 4 (changed) or 2 (same) is added.
        if ((changed & 6) == 0) {
            changed |= $composer.changed(padding) ? 4 : 2;
        }
        // Masking with 0x13 keeps flags 1, 2 and 16, and the body is skipped only when that result
        // is exactly 18, meaning padding same (2) and flag 16 set with flag 1 clear. Example:
        // incoming flags 0 with new padding become 4, and 4 & 0x13 = 0, which is not 18, so the
        // body runs.
        if ($composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
            // Builds the column modifier from the host padding and a remembered scroll state, so
            // the scroll position survives recomposition.
            ModifierChain columnModifier = androidx.compose.foundation.layout.a_2.h(ScrollStateUtils.scroll(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,
                    padding), ScrollStateUtils.rememberScrollState($composer)), 16);
            // Children are stacked from the start edge with 12 units of space between them.
            ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnPolicy(Arrangement.spacedBy(12), Alignment.start, $composer, 6);
            int compositeKeyHash = $composer.compositeKeyHash;
            CompositionContext localMap = $composer.currentLocalMap();
            ModifierChain materializedModifier = ComposedModifier.materialize($composer, columnModifier);
            NodeFactory nodeFactory = ColumnLayout.constructor;
            // Opens the column node; end(true) near the bottom closes it, so every child emitted
            // in between belongs to this column.
            $composer.startReusableNode();
            // A node is created only when inserting for the first time; on recomposition the
            // existing node is reused and only its properties below are re-applied.
            if ($composer.inserting) {
                $composer.createNode(nodeFactory);
            } else {
                $composer.useNode();
            }
            ComposerUtils.set($composer, ColumnLayout.setMeasurePolicy, columnPolicy);
            ComposerUtils.set($composer, ColumnLayout.setLocalMap, localMap);
            LayoutSetter layoutSetter = ColumnLayout.setCompositeKeyHash;
            // The key hash is written only when inserting or when the remembered value differs
            // from the current hash, so an unchanged hash is not applied again.
            if ($composer.inserting || !Objects.equals($composer.rememberedValue(), Integer.valueOf(compositeKeyHash))) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKeyHash, $composer, compositeKeyHash, layoutSetter);
            }
            ComposerUtils.set($composer, ColumnLayout.setModifier, materializedModifier);
            // Prefer the nickname, then the display name, then a shortened peer id.
            PeerInfo peer = this.peer;
            String alias;
            // A name is used only when it is non-null and not blank; otherwise the next choice is
            // tried.
            if (peer != null && peer.nickname != null && !StringUtils.isBlank(peer.nickname)) {
                alias = peer.nickname;
            } else if (peer != null && peer.displayName != null && !StringUtils.isBlank(peer.displayName)) {
                alias = peer.displayName;
            } else {
                // With no usable name, the first 8 characters of peerId become the heading.
                alias = StringUtils.take(8, this.peerId);
            }
            ThemeKey typographyKey = AppTypography.local;
            // The headline style is looked up from the composition locals at the moment it is
            // needed, as are the other styles below.
            AppText.text(alias, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) $composer.consume(typographyKey)).headline, $composer, 0, 0, 65534);
            // The second line shows up to 12 characters of the id in a monospace face, so it
            // carries more of the id than the 8-character fallback heading.
            String peerIdShort = StringUtils.take(12, this.peerId);
            FontWeightStyle monospace = FontStyles.monospace;
            AppText.text(peerIdShort, null, 0L, 0L, null, monospace, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131006);
            String fingerprint = peer != null ? peer.fingerprint : null;
            // Each side opens its own replace group with a distinct key and the shared end(false)
            // below closes it, so groups stay balanced whether or not text is emitted.
            if (fingerprint == null) {
                $composer.startReplaceGroup(-1806165848);
            } else {
                $composer.startReplaceGroup(-1806165847);
                // First 16 characters of the fingerprint, in groups of four.
                String groupedFingerprint = ListUtils.joinToString(StringUtils.chunked(StringUtils.take(16, fingerprint), 4), " ", null, null, null, 62);
                AppText.text(groupedFingerprint, null, 0L, 0L, null, monospace, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) $composer.consume(typographyKey)).caption, $composer, 0, 0, 65470);
            }
            $composer.end(false);
            // This caption is drawn in every case, before any notice.
            String explanation = StringResources.get(2131821809, $composer);
            AppText.text(explanation, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) $composer.consume(typographyKey)).caption, $composer, 0, 0, 65534);
            // The notice appears only when at least one trusted peer exists and the current
            // request is not ACTIVE; a null request counts as not ACTIVE.
            if (this.trustedPeers.isEmpty() || (this.trustRequest != null ? this.trustRequest.status : null) == TrustRequestStatus.ACTIVE) {
                $composer.startReplaceGroup(-1812387919);
            } else {
                $composer.startReplaceGroup(-1805703482);
                String notice = StringResources.get(2131821806, $composer);
                AppText.text(notice, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) $composer.consume(typographyKey)).body, $composer, 0, 0, 65534);
            }
            $composer.end(false);
            // Collects the REVOKED records from trustRequests in their list order.
            ArrayList revokedRequests = new ArrayList();
            for (Object obj : this.trustRequests) {
                if (((TrustRequestRecord) obj).status == TrustRequestStatus.REVOKED) {
                    revokedRequests.add(obj);
                }
            }
            // The revocation notice is shown only when at least one revoked record exists and no
            // trusted peers remain.
            if (!revokedRequests.isEmpty() && this.trustedPeers.isEmpty()) {
                $composer.startReplaceGroup(-1805407060);
                // Revocations without a proof must come from the expected revoker.
                boolean revocationsVerified = true;
                // The scan stops at the first proofless record whose revoker hex differs from
                // expectedRevokerHex; records that carry a revocationProof are not checked. A null
                // revoker gives null, which matches only a null expected value.
                for (int index = 0; index < revokedRequests.size(); index++) {
                    TrustRequestRecord revoked = (TrustRequestRecord) revokedRequests.get(index);
                    if (revoked.revocationProof == null) {
                        PublicIdentity revoker = revoked.revoker;
                        if (!Objects.equals(revoker != null ? HexKt.toHex(revoker.encoded()) : null, TrustRequestScreens.expectedRevokerHex(revoked))) {
                            revocationsVerified = false;
                            break;
                        }
                    }
                }
                // Receives true when every checked record matched or when every revoked record had
                // a proof.
                TrustRequestScreens.revokedNotice(revocationsVerified, $composer, 0);
            } else {
                $composer.startReplaceGroup(-1812387919);
            }
            $composer.end(false);
            // Cancellation details are considered only while the section is visible.
            if (((Boolean) this.sectionVisible.getValue()).booleanValue()) {
                $composer.startReplaceGroup(-612416212);
                // Only the first record of trustRequests is examined; if it is not CANCELLED no
                // notice is drawn, even when later records are cancelled.
                TrustRequestRecord latest = (TrustRequestRecord) ListUtils.firstOrNull(this.trustRequests);
                TrustCancellationState cancellationState = null;
                if (latest != null) {
                    if (latest.status != TrustRequestStatus.CANCELLED) {
                        latest = null;
                    }
                    if (latest != null) {
                        cancellationState = latest.cancellation;
                    }
                }
                if (cancellationState == null) {
                    $composer.startReplaceGroup(-1805033387);
                } else {
                    $composer.startReplaceGroup(-1805033386);
                    // Arguments in order: the summary text, whether primary is set while secondary
                    // is null, and whether any trusted peer exists.
                    TrustRequestScreens.cancellationNotice(cancellationState.summary(), cancellationState.primary != null && cancellationState.secondary == null, this.trustedPeers.isEmpty() ^ true, $composer, 0);
                }
                $composer.end(false);
            } else {
                $composer.startReplaceGroup(-1812387919);
            }
            $composer.end(false);
            // Sentinel that marks an unfilled remembered slot; each cached action below is built
            // when its slot still holds it.
            EmptyMarker empty = ComposerCompanion.Empty;
            // With the section hidden, a muted hint replaces the whole action area.
            if (!((Boolean) this.sectionVisible.getValue()).booleanValue()) {
                $composer.startReplaceGroup(-612407118);
                String hint = StringResources.get(2131821843, $composer);
                AppText.text(hint, null, ((ColorScheme2) $composer.consume(AppColors.local)).muted, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131066);
                $composer.end(false);
            } else if (this.trustRequest != null && !TrustRequestScreens.inactiveStatuses.contains(this.trustRequest.status)) {
                // Active trust: toggles plus runner, update, check and open callbacks.
                if (this.trustRequest.status == TrustRequestStatus.ACTIVE) {
                    $composer.startReplaceGroup(-1803702339);
                    boolean chatOn = TrustRequestScreens.isChatEnabled(this.chatEnabled);
                    boolean filesOn = TrustRequestScreens.isFilesEnabled(this.filesEnabled);
                    // Remembered values are read slot by slot in call order, so every cache block
                    // must keep its place. This runner is rebuilt when the alias state, context,
                    // mesh node, peer id or trusted set changes.
                    boolean runnerChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changed(this.peerId) | $composer.changedInstance(this.trustedPeers);
                    Object runner = $composer.rememberedValue();
                    // Created on the first pass or after any key change, then stored back into the
                    // same slot for later passes.
                    if (runnerChanged || runner == empty) {
                        runner = new UiActionRunner(this.appContext, this.meshService, this.peerId, this.trustedPeers, this.aliasState, 22);
                        $composer.updateRememberedValue(runner);
                    }
                    Function0 runAction = (Function0) runner;
                    // Each setter is keyed only on its own state, so changing one toggle does not
                    // rebuild the other setter.
                    boolean chatSetterChanged = $composer.changed(this.chatEnabled);
                    Object chatSetter = $composer.rememberedValue();
                    if (chatSetterChanged || chatSetter == empty) {
                        chatSetter = new FieldSetter(this.chatEnabled, 15);
                        $composer.updateRememberedValue(chatSetter);
                    }
                    Function1 onChatChange = (Function1) chatSetter;
                    boolean filesSetterChanged = $composer.changed(this.filesEnabled);
                    Object filesSetter = $composer.rememberedValue();
                    if (filesSetterChanged || filesSetter == empty) {
                        filesSetter = new FieldSetter(this.filesEnabled, 16);
                        $composer.updateRememberedValue(filesSetter);
                    }
                    Function1 onFilesChange = (Function1) filesSetter;
                    // The update task reads both toggles, so they are among its keys alongside the
                    // identity inputs.
                    boolean taskChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changed(this.peerId) | $composer.changed(this.chatEnabled) | $composer.changed(this.filesEnabled);
                    Object task = $composer.rememberedValue();
                    if (taskChanged || task == empty) {
                        task = new TrustRequestTask(this.appContext, this.meshService, this.peerId, this.chatEnabled, this.filesEnabled, this.aliasState, 1);
                        $composer.updateRememberedValue(task);
                    }
                    Function0 onUpdate = (Function0) task;
                    // The check action depends only on the alias state, context, mesh node and
                    // peer id.
                    boolean checkChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changed(this.peerId);
                    Object check = $composer.rememberedValue();
                    if (checkChanged || check == empty) {
                        check = new PeerTrustCheckAction(this.appContext, this.meshService, this.peerId, this.aliasState, 1);
                        $composer.updateRememberedValue(check);
                    }
                    Function0 onCheck = (Function0) check;
                    // The open callback is keyed on the mesh node, peer id and navigator, not on
                    // the alias state.
                    boolean callbackChanged = $composer.changedInstance(this.meshService) | $composer.changed(this.peerId) | $composer.changed(this.navigator);
                    Object callback = $composer.rememberedValue();
                    if (callbackChanged || callback == empty) {
                        callback = new RenbeRoCallback(this.meshService, this.peerId, this.navigator, 9);
                        $composer.updateRememberedValue(callback);
                    }
                    Function1 onOpen = (Function1) callback;
                    // The view receives the toggle values as plain booleans and changes them
                    // through the setters built above.
                    TrustRequestScreens.activeTrustPanel(this.trustRequest, this.trustedPeers, runAction, chatOn, filesOn, onChatChange, onFilesChange, onUpdate, onCheck, this.allowActions, onOpen, $composer, 8);
                    $composer.end(false);
                } else if (this.trustRequest.direction == TrustRequestDirection.INCOMING && this.trustRequest.status == TrustRequestStatus.PENDING) {
                    $composer.startReplaceGroup(-612327079);
                    boolean chatOn = TrustRequestScreens.isChatEnabled(this.chatEnabled);
                    PublicIdentity request = this.trustRequest.request;
                    // A toggle counts as on only if the incoming request also lists that
                    // capability; chat switched on while CHAT is absent gives false. This branch
                    // needs trustRequest.request to be non-null.
                    boolean chatAllowed = chatOn && request.capabilities.contains(TrustCapability.CHAT);
                    boolean filesAllowed = TrustRequestScreens.isFilesEnabled(this.filesEnabled) && request.capabilities.contains(TrustCapability.FILES);
                    boolean chatSetterChanged = $composer.changed(this.chatEnabled);
                    Object chatSetter = $composer.rememberedValue();
                    if (chatSetterChanged || chatSetter == empty) {
                        chatSetter = new FieldSetter(this.chatEnabled, 18);
                        $composer.updateRememberedValue(chatSetter);
                    }
                    Function1 onChatChange = (Function1) chatSetter;
                    boolean filesSetterChanged = $composer.changed(this.filesEnabled);
                    Object filesSetter = $composer.rememberedValue();
                    if (filesSetterChanged || filesSetter == empty) {
                        filesSetter = new FieldSetter(this.filesEnabled, 19);
                        $composer.updateRememberedValue(filesSetter);
                    }
                    Function1 onFilesChange = (Function1) filesSetter;
                    boolean statusChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest);
                    Object statusAction = $composer.rememberedValue();
                    if (statusChanged || statusAction == empty) {
                        // Two MeshStatusText objects are built here, one with trailing value 2 for
                        // onStatus and one with 0 for the last callback, each in its own slot.
                        statusAction = new MeshStatusText(this.appContext, this.meshService, this.trustRequest, this.aliasState, 2);
                        $composer.updateRememberedValue(statusAction);
                    }
                    Function0 onStatus = (Function0) statusAction;
                    boolean proofChanged = $composer.changed(this.chatEnabled) | $composer.changed(this.filesEnabled) | $composer.changedInstance(this.trustRequest) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService);
                    Object proofAction = $composer.rememberedValue();
                    if (proofChanged || proofAction == empty) {
                        // onProof uses the constructor taking the request, context and then mesh
                        // node with no trailing number; onFirst and onSecond use the other form
                        // with 0 and 1.
                        proofAction = new TrustProofAction(this.trustRequest, this.appContext, this.meshService, this.chatEnabled, this.filesEnabled, this.aliasState);
                        $composer.updateRememberedValue(proofAction);
                    }
                    Function0 onProof = (Function0) proofAction;
                    boolean firstChanged = $composer.changed(this.chatEnabled) | $composer.changed(this.filesEnabled) | $composer.changedInstance(this.trustRequest) | $composer.changedInstance(this.meshService) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext);
                    Object firstAction = $composer.rememberedValue();
                    if (firstChanged || firstAction == empty) {
                        firstAction = new TrustProofAction(this.trustRequest, this.meshService, this.appContext, this.chatEnabled, this.filesEnabled, this.aliasState, 0);
                        $composer.updateRememberedValue(firstAction);
                    }
                    Function0 onFirst = (Function0) firstAction;
                    boolean secondChanged = $composer.changed(this.chatEnabled) | $composer.changed(this.filesEnabled) | $composer.changedInstance(this.trustRequest) | $composer.changedInstance(this.meshService) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext);
                    Object secondAction = $composer.rememberedValue();
                    if (secondChanged || secondAction == empty) {
                        secondAction = new TrustProofAction(this.trustRequest, this.meshService, this.appContext, this.chatEnabled, this.filesEnabled, this.aliasState, 1);
                        $composer.updateRememberedValue(secondAction);
                    }
                    Function0 onSecond = (Function0) secondAction;
                    boolean lastChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest);
                    Object lastAction = $composer.rememberedValue();
                    if (lastChanged || lastAction == empty) {
                        lastAction = new MeshStatusText(this.appContext, this.meshService, this.trustRequest, this.aliasState, 0);
                        $composer.updateRememberedValue(lastAction);
                    }
                    // The two capability-filtered booleans go to the view instead of the raw
                    // toggle values.
                    TrustRequestScreens.incomingRequestPanel(this.trustRequest, chatAllowed, filesAllowed, onChatChange, onFilesChange, onStatus, onProof, onFirst, onSecond, (Function0) lastAction, $composer, 8);
                    $composer.end(false);
                } else if (this.trustRequest.direction == TrustRequestDirection.OUTGOING && this.trustRequest.status == TrustRequestStatus.PENDING) {
                    $composer.startReplaceGroup(-612245334);
                    // The view receives the current confirmed and expanded values as plain
                    // booleans, not the states themselves.
                    boolean confirmedValue = ((Boolean) this.confirmed.getValue()).booleanValue();
                    boolean permissionChanged = $composer.changedInstance(this.callbacks);
                    Object permission = $composer.rememberedValue();
                    if (permissionChanged || permission == empty) {
                        permission = new PermissionRequestAction(this.callbacks, 8);
                        $composer.updateRememberedValue(permission);
                    }
                    Function0 onPermission = (Function0) permission;
                    boolean expandedValue = ((Boolean) this.detailsExpanded.getValue()).booleanValue();
                    // Here the confirm action is a Function1 taking an argument from the view, and
                    // detailsExpanded is one of its keys.
                    boolean confirmChanged = $composer.changed(this.detailsExpanded) | $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext);
                    Object confirmAction = $composer.rememberedValue();
                    if (confirmChanged || confirmAction == empty) {
                        confirmAction = new ProofConfirmAction(this.meshService, this.trustRequest, this.appContext, this.detailsExpanded, this.aliasState, 0);
                        $composer.updateRememberedValue(confirmAction);
                    }
                    TrustRequestScreens.outgoingPendingPanel(confirmedValue, onPermission, expandedValue, (Function1) confirmAction, $composer, 0);
                    $composer.end(false);
                } else if (this.trustRequest.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF) {
                    $composer.startReplaceGroup(-612219800);
                    // The request id is decoded from hex; a thrown error is kept as a Failure and
                    // mapped to null, so a malformed id only leaves expectedProof null instead of
                    // ending the render.
                    String requestIdHex = this.trustRequest.requestHex();
                    Object decoded;
                    try {
                        decoded = HexKt.hexToBytes(requestIdHex);
                    } catch (Throwable t) {
                        decoded = ResultUtils.createFailure(t);
                    }
                    byte[] requestId = (byte[]) (decoded instanceof Failure ? null : decoded);
                    TrustRequestRecord stored;
                    PublicIdentity response;
                    // Expected proof hash from the stored request and its response, if both are known.
                    String expectedProof;
                    // The lookup needs a decoded id, a stored record and that record's response;
                    // if any of them is missing, expectedProof is null.
                    if (requestId != null && (stored = this.meshService.trustStore.findRequest(requestId)) != null && (response = stored.response) != null) {
                        Object hashed;
                        try {
                            // Expected value: SHA-256 over the material built from the stored
                            // request and its response, then encoded by TrustCodec; an error in
                            // any step also gives null.
                            hashed = TrustCodec.encode(NoiseCrypto.INSTANCE.sha256(TrustHashing.proofMaterial(stored.request, response)));
                        } catch (Throwable t) {
                            hashed = ResultUtils.createFailure(t);
                        }
                        expectedProof = (String) (hashed instanceof Failure ? null : hashed);
                    } else {
                        expectedProof = null;
                    }
                    // The typed text goes to proofPanel unchanged next to expectedProof; this
                    // method does not compare the two.
                    String enteredProof = (String) this.proofInput.getValue();
                    boolean inputSetterChanged = $composer.changed(this.proofInput);
                    Object inputSetter = $composer.rememberedValue();
                    if (inputSetterChanged || inputSetter == empty) {
                        inputSetter = new FieldSetter(this.proofInput, 13);
                        $composer.updateRememberedValue(inputSetter);
                    }
                    Function1 onProofChange = (Function1) inputSetter;
                    boolean confirmedValue = ((Boolean) this.confirmed.getValue()).booleanValue();
                    boolean permissionChanged = $composer.changedInstance(this.callbacks);
                    Object permission = $composer.rememberedValue();
                    if (permissionChanged || permission == empty) {
                        // Built with trailing value 9 here, while the outgoing branch builds its
                        // own with 8, each in its own slot.
                        permission = new PermissionRequestAction(this.callbacks, 9);
                        $composer.updateRememberedValue(permission);
                    }
                    Function0 onPermission = (Function0) permission;
                    boolean expandedValue = ((Boolean) this.detailsExpanded.getValue()).booleanValue();
                    boolean confirmChanged = $composer.changed(this.detailsExpanded) | $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext);
                    Object confirmAction = $composer.rememberedValue();
                    if (confirmChanged || confirmAction == empty) {
                        confirmAction = new ProofConfirmAction(this.meshService, this.trustRequest, this.appContext, this.detailsExpanded, this.aliasState, 1);
                        $composer.updateRememberedValue(confirmAction);
                    }
                    Function1 onConfirm = (Function1) confirmAction;
                    // Submit and reject share the same keys and differ only in the trailing 0 or
                    // 1; each sits in its own slot.
                    boolean submitChanged = $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest) | $composer.changed(this.proofInput) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext);
                    Object submitAction = $composer.rememberedValue();
                    if (submitChanged || submitAction == empty) {
                        submitAction = new DmTrustStatusAction(this.meshService, this.trustRequest, this.appContext, this.proofInput, this.aliasState, 0);
                        $composer.updateRememberedValue(submitAction);
                    }
                    Function0 onSubmit = (Function0) submitAction;
                    boolean rejectChanged = $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest) | $composer.changed(this.proofInput) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext);
                    Object rejectAction = $composer.rememberedValue();
                    if (rejectChanged || rejectAction == empty) {
                        rejectAction = new DmTrustStatusAction(this.meshService, this.trustRequest, this.appContext, this.proofInput, this.aliasState, 1);
                        $composer.updateRememberedValue(rejectAction);
                    }
                    TrustRequestScreens.proofPanel(this.trustRequest, expectedProof, enteredProof, onProofChange, confirmedValue, onPermission, expandedValue, onConfirm, onSubmit, (Function0) rejectAction, $composer, 8);
                    $composer.end(false);
                } else {
                    // Any other status outside inactiveStatuses only gets a fixed text with no
                    // actions.
                    $composer.startReplaceGroup(-612175587);
                    String unsupported = StringResources.get(2131821846, $composer);
                    AppText.text(unsupported, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer, 0, 0, 131070);
                    $composer.end(false);
                }
            } else {
                // Reached while the section is visible and the request is null or inactive; offers
                // the toggles, a check action and a TrustRequestTask.
                $composer.startReplaceGroup(-612400987);
                boolean chatOn = TrustRequestScreens.isChatEnabled(this.chatEnabled);
                boolean filesOn = TrustRequestScreens.isFilesEnabled(this.filesEnabled);
                boolean chatSetterChanged = $composer.changed(this.chatEnabled);
                Object chatSetter = $composer.rememberedValue();
                if (chatSetterChanged || chatSetter == empty) {
                    chatSetter = new FieldSetter(this.chatEnabled, 17);
                    $composer.updateRememberedValue(chatSetter);
                }
                Function1 onChatChange = (Function1) chatSetter;
                boolean filesSetterChanged = $composer.changed(this.filesEnabled);
                Object filesSetter = $composer.rememberedValue();
                if (filesSetterChanged || filesSetter == empty) {
                    filesSetter = new FieldSetter(this.filesEnabled, 14);
                    $composer.updateRememberedValue(filesSetter);
                }
                Function1 onFilesChange = (Function1) filesSetter;
                boolean checkChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changed(this.peerId);
                Object check = $composer.rememberedValue();
                if (checkChanged || check == empty) {
                    check = new PeerTrustCheckAction(this.appContext, this.meshService, this.peerId, this.aliasState, 0);
                    $composer.updateRememberedValue(check);
                }
                Function0 onCheck = (Function0) check;
                // The task reads both toggles, so a change to either one rebuilds it along with
                // the identity inputs.
                boolean taskChanged = $composer.changed(this.chatEnabled) | $composer.changed(this.filesEnabled) | $composer.changed(this.aliasState) | $composer.changedInstance(this.appContext) | $composer.changedInstance(this.meshService) | $composer.changed(this.peerId);
                Object task = $composer.rememberedValue();
                if (taskChanged || task == empty) {
                    task = new TrustRequestTask(this.appContext, this.meshService, this.peerId, this.chatEnabled, this.filesEnabled, this.aliasState, 0);
                    $composer.updateRememberedValue(task);
                }
                TrustRequestScreens.newRequestPanel(chatOn, filesOn, onChatChange, onFilesChange, onCheck, (Function0) task, $composer, 0);
                $composer.end(false);
            }
            // The cancel action is offered while waiting for proof or for an answer to an outgoing request.
            if (!((Boolean) this.sectionVisible.getValue()).booleanValue() || this.trustRequest == null || !(this.trustRequest.status == TrustRequestStatus.ACCEPTED_PENDING_PROOF || (this.trustRequest.status == TrustRequestStatus.PENDING && this.trustRequest.direction == TrustRequestDirection.OUTGOING))) {
                $composer.startReplaceGroup(-1812387919);
            } else {
                $composer.startReplaceGroup(-1797241040);
                // Uses the four-argument MeshStatusText form and is keyed on the alias state, mesh
                // node, request and context.
                boolean cancelChanged = $composer.changed(this.aliasState) | $composer.changedInstance(this.meshService) | $composer.changedInstance(this.trustRequest) | $composer.changedInstance(this.appContext);
                Object cancelAction = $composer.rememberedValue();
                if (cancelChanged || cancelAction == empty) {
                    cancelAction = new MeshStatusText(this.meshService, this.trustRequest, this.appContext, this.aliasState);
                    $composer.updateRememberedValue(cancelAction);
                }
                TrustRequestScreens.cancelRequestButton((Function0) cancelAction, $composer, 0);
            }
            $composer.end(false);
            // Read last so the status line sits at the bottom of the column; a null value emits
            // nothing.
            String statusMessage = (String) this.aliasState.getValue();
            if (statusMessage == null) {
                $composer.startReplaceGroup(-1796999892);
            } else {
                $composer.startReplaceGroup(-1796999891);
                AppText.text(statusMessage, null, ((ColorScheme2) $composer.consume(AppColors.local)).primary, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) $composer.consume(AppTypography.local)).body, $composer, 0, 0, 65530);
            }
            $composer.end(false);
            // Closes the column node opened by startReusableNode, after every child has been
            // emitted.
            $composer.end(true);
        } else {
            // No input requires drawing again, so the composer jumps to the end of this group and
            // keeps what it emitted before.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

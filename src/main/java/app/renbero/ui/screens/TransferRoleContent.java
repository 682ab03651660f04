package app.renbero.ui.screens;

import B0.b4_2;
import B0.j4_2;
import B0.k4_2;
import B0.z2_2;

import E0.U_2;
import E0.V0_2;
import E0.W0_2;
import E0.Z_2;
import E0.m0_2;
import E0.o_2;

import H2.n_2;

import P5.L5_2;
import P5.j8_2;

import Q0.r_2;

import app.renbero.RenbeRoApp;

import app.browser.DispatchLambda;

import chat.AnswerTimeoutContinuation;
import app.renbero.chat.PermissionRequestAction;

import m0.N_2;
import m0.u_2;
import m0.v_2;

import p1.z_2;

import s6.x_2;

import app.sorting.ChatScreenParams;
import app.sorting.ContactScreenParams;

import app.renbero.ui.AccountSyncToggle;
import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.FieldSetter;
import ui.PeerStateContinuation;

/** Column content of the transfer screen; what it shows depends on the chosen transfer role. */
public final class TransferRoleContent implements H6.f_2 {

    public final RenbeRoApp app;
    public final d.i launcher;
    public final H6.a_2 onContinue;
    public final Z_2 role;
    public final Z_2 contactParams;
    public final Z_2 chatParams;
    public final Z_2 step;
    public final Z_2 toggle;
    public final Z_2 ready;
    public final Z_2 receiverSync;
    public final Z_2 senderSync;

    public TransferRoleContent(RenbeRoApp app, d.i launcher, H6.a_2 onContinue, Z_2 role, Z_2 contactParams, Z_2 chatParams, Z_2 step, Z_2 toggle, Z_2 ready, Z_2 receiverSync, Z_2 senderSync) {
        this.app = app;
        this.launcher = launcher;
        this.onContinue = onContinue;
        this.role = role;
        this.contactParams = contactParams;
        this.chatParams = chatParams;
        this.step = step;
        this.toggle = toggle;
        this.ready = ready;
        this.receiverSync = receiverSync;
        this.senderSync = senderSync;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        N_2 boxScope = (N_2) obj;
        o_2 composer = (o_2) obj2;
        int flags = ((Integer) obj3).intValue();
        // Bit pair 0-1 of flags says whether the box scope changed; when the caller left it unset,
        // the scope is compared here, giving 4 if changed and 2 if not.
        if ((flags & 6) == 0) {
            flags |= composer.g(boxScope) ? 4 : 2;
        }
        // With (flags & 19) == 18 nothing changed, so the body may be skipped and the old content
        // kept (the else branch).
        if (composer.P(flags & 1, (flags & 19) != 18)) {
            Q0.o_2 modifier = Q0.o_2.a;
            r_2 paddedModifier = androidx.compose.foundation.layout.a_2.h(L5_2.b(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, boxScope), L5_2.a(composer)), 16);
            v_2 colMeasurePolicy = u_2.a(m0.k_2.h(12), Q0.c_2.X, composer, 6);
            int keyHash = composer.P;
            m0_2 localMap = composer.m();
            r_2 materializedModifier = Q0.a_2.c(composer, paddedModifier);
            z_2 nodeConstructor = p1.i.b;
            composer.a0();
            if (composer.O) {
                composer.l(nodeConstructor);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, p1.i.e, colMeasurePolicy);
            E0.b_2.x(composer, p1.i.d, localMap);
            p1.h_2 layoutSetter = p1.i.f;
            // The key hash is written again only when a node is first inserted or the stored hash
            // differs, so an unchanged node is not updated.
            if (composer.O || !I6.m_2.a(composer.M(), Integer.valueOf(keyHash))) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, layoutSetter);
            }
            E0.b_2.x(composer, p1.i.c, materializedModifier);
            W0_2 typographyLocal = k4_2.a;
            b4_2.b(j8_2.a(2131821237, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer.k(typographyLocal)).k, composer, 0, 0, 65534);
            Z_2 roleState = this.role;
            // Ordinal 0 shows the two role choices, 1 the receiver flow and 2 the sender flow; any
            // other ordinal closes its group and throws.
            int roleOrdinal = ((TransferRole) roleState.getValue()).ordinal();
            U_2 emptyMarker = E0.k_2.a;
            RenbeRoApp app = this.app;
            Z_2 contactState = this.contactParams;
            Z_2 chatState = this.chatParams;
            // Every branch opens one group with X and closes it with p(false), so each branch has
            // to keep its X and p calls balanced or later content will read the wrong slots.
            if (roleOrdinal != 0) {
                d.i launcher = this.launcher;
                Z_2 stepState = this.step;
                Z_2 toggleState = this.toggle;
                V0_2 readyState = this.ready;
                if (roleOrdinal != 1) {
                    if (roleOrdinal != 2) {
                        composer.X(-2077195999);
                        composer.p(false);
                        throw new n_2(0);
                    }
                    composer.X(33733673);
                    ChatScreenParams chatScreenParams = (ChatScreenParams) chatState.getValue();
                    b4_2.b(j8_2.a(2131821254, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer.k(typographyLocal)).l, composer, 0, 0, 65534);
                    // With no chat params yet, an empty group with the same key as the other empty
                    // branches is still emitted, so the slot layout matches every time this runs.
                    if (chatScreenParams != null) {
                        composer.X(34011805);
                        // The step value is read here even though it is not used, so this content
                        // recomposes when the step changes.
                        TransferScreenKt.readInt(stepState);
                        boolean toggled = (Boolean) toggleState.getValue();
                        boolean isReady = (Boolean) readyState.getValue();
                        Z_2 syncState = this.senderSync;
                        boolean synced = (Boolean) syncState.getValue();
                        // Actions that capture only state holders are created once and cached in
                        // the slot; emptyMarker means nothing is stored yet.
                        Object toggleAction = composer.M();
                        if (toggleAction == emptyMarker) {
                            toggleAction = new AnswerTimeoutContinuation(toggleState, 29);
                            composer.h0(toggleAction);
                        }
                        H6.c_2 function1 = (H6.c_2) toggleAction;
                        boolean launcherChanged = composer.i(launcher);
                        Object requestAction = composer.M();
                        // This action captures the launcher, so a new one is built whenever the
                        // launcher instance changes.
                        if (launcherChanged || requestAction == emptyMarker) {
                            requestAction = new PermissionRequestAction(launcher, 2);
                            composer.h0(requestAction);
                        }
                        H6.a_2 function02 = (H6.a_2) requestAction;
                        Object stepAction = composer.M();
                        if (stepAction == emptyMarker) {
                            stepAction = new PeerStateContinuation(stepState, 20);
                            composer.h0(stepAction);
                        }
                        H6.a_2 function03 = (H6.a_2) stepAction;
                        boolean appChanged = composer.i(app);
                        Object syncAction = composer.M();
                        // This action captures the app, so it is rebuilt when the app changes as
                        // well as on first composition.
                        if (appChanged || syncAction == emptyMarker) {
                            syncAction = new AccountSyncToggle(app, syncState, stepState, 1);
                            composer.h0(syncAction);
                        }
                        TransferScreenKt.showSenderState(chatScreenParams, toggled, isReady, synced, function1, function02, function03, (H6.c_2) syncAction, composer, 1597440);
                        composer.p(false);
                    } else {
                        composer.X(26741840);
                        composer.p(false);
                    }
                    composer.p(false);
                } else {
                    composer.X(32587479);
                    ContactScreenParams contactScreenParams = (ContactScreenParams) contactState.getValue();
                    b4_2.b(j8_2.a(2131821247, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer.k(typographyLocal)).l, composer, 0, 0, 65534);
                    if (contactScreenParams != null) {
                        composer.X(32865611);
                        TransferScreenKt.readInt(stepState);
                        boolean toggled = (Boolean) toggleState.getValue();
                        boolean isReady = (Boolean) readyState.getValue();
                        // The receiver flow reads receiverSync, while the sender flow reads
                        // senderSync.
                        V0_2 syncState = this.receiverSync;
                        boolean synced = (Boolean) syncState.getValue();
                        Object toggleAction = composer.M();
                        if (toggleAction == emptyMarker) {
                            toggleAction = new FieldSetter(toggleState, 1);
                            composer.h0(toggleAction);
                        }
                        H6.c_2 function12 = (H6.c_2) toggleAction;
                        boolean launcherChanged = composer.i(launcher);
                        Object requestAction = composer.M();
                        if (launcherChanged || requestAction == emptyMarker) {
                            requestAction = new PermissionRequestAction(launcher, 3);
                            composer.h0(requestAction);
                        }
                        H6.a_2 function04 = (H6.a_2) requestAction;
                        Object stepAction = composer.M();
                        if (stepAction == emptyMarker) {
                            stepAction = new PeerStateContinuation(stepState, 19);
                            composer.h0(stepAction);
                        }
                        H6.a_2 function05 = (H6.a_2) stepAction;
                        boolean appChanged = composer.i(app);
                        Object syncAction = composer.M();
                        if (appChanged || syncAction == emptyMarker) {
                            syncAction = new DispatchLambda(app, syncState, stepState, 13);
                            composer.h0(syncAction);
                        }
                        // The receiver sync action is passed as a no-arg H6.a_2, but the sender's
                        // is passed as H6.c_2.
                        TransferScreenKt.showReceiverState(contactScreenParams, toggled, isReady, synced, function12, function04, function05, (H6.a_2) syncAction, composer, 1597440);
                        composer.p(false);
                    } else {
                        composer.X(26741840);
                        composer.p(false);
                    }
                    composer.p(false);
                }
            } else {
                composer.X(31412920);
                b4_2.b(j8_2.a(2131821244, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((j4_2) composer.k(typographyLocal)).h, composer, 0, 0, 65534);
                boolean appChanged = composer.i(app);
                Object firstChoice = composer.M();
                // The first choice captures the app, so it is cached again when the app changes;
                // the second captures only state holders and is created once.
                if (appChanged || firstChoice == emptyMarker) {
                    firstChoice = new NearbyPeerScreenKt_keyFpContent_keyFp_1(app, contactState, roleState, 1);
                    composer.h0(firstChoice);
                }
                z2_2.b((H6.a_2) firstChoice, androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), false, null, null, null, null, null, ComposableSingletons.lambda_225, composer, 805306416, 508);
                Object secondChoice = composer.M();
                if (secondChoice == emptyMarker) {
                    secondChoice = new StateUpdateAction(chatState, roleState, 2);
                    composer.h0(secondChoice);
                }
                z2_2.b((H6.a_2) secondChoice, androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), false, null, null, null, null, null, ComposableSingletons.lambda_226, composer, 805306422, 508);
                composer.p(false);
            }
            // The role is read again here, so the continue button shows for every chosen role and
            // its group stays separate from the role switch above.
            if ((TransferRole) roleState.getValue() != TransferRole.UNCHOSEN) {
                composer.X(34916106);
                r_2 fillWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f);
                M0.f_2 buttonContent = ComposableSingletons.lambda_227;
                z2_2.i(this.onContinue, fillWidth, false, null, null, null, null, buttonContent, composer, 805306422, 508);
            } else {
                composer.X(26741840);
            }
            composer.p(false);
            // p(true) closes the column node opened by a0; p(false) calls above only close groups.
            composer.p(true);
        } else {
            composer.S();
        }
        return x_2.a;
    }
}

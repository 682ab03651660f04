/*
 * Draws a pairing screen as one padded column: heading and hint texts, the given bitmap centred at
 * size 248, a button built from the offer and status holder, the offer's code in the E1.p_2.d font
 * family, and two more buttons. Below them it draws one area chosen from the scanning state, then
 * a coloured status line and a closing text. The mutable inputs are the five E0.Z_2 holders handed
 * in by the caller. d reads them on each run and passes them to the actions it builds, so what a
 * tap stores decides which area a later run draws.
 */
package app.renbero.ui;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.foundation.layout.HorizontalAlignElement;

import P5.K5_2;
import P5.L5_2;
import P5.j8_2;
import app.renbero.chat.ChatInputActions;
import app.renbero.chat.PermissionRequestAction;
import app.renbero.core.RenbeRoRouter;
import app.renbero.delivery.UiActionRunner;
import app.renbero.delivery2.PairingOffer;
import app.renbero.delivery2.PeerInfo;
import app.renbero.mesh.MeshNode;

/**
 * Every input is a final field set once in the constructor, and d is the only method; it runs with
 * padding, composer and an Integer of flags.
 */
public final class ChatContent implements H6.f_2 {
    public final PairingOffer offer;
    public final H6.c_2 onCodeEntered;
    public final String localId;
    public final T6.y_2 coroutineScope;
    public final MeshNode meshNode;
    public final RenbeRoRouter router;
    public final d.i dialogHostState;
    public final Bitmap bitmap;
    public final Context context;
    public final E0.Z_2 statusText;
    public final E0.Z_2 isScanning;
    public final E0.Z_2 scannedPeer;
    public final E0.Z_2 permissionGranted;
    public final E0.Z_2 manualCode;

    /**
     * The argument order differs from the field order: mutableState through mutableState5 become
     * statusText, isScanning, scannedPeer, permissionGranted and manualCode in that sequence, so
     * callers must pass the holders in exactly that order.
     */
    public ChatContent(Bitmap bitmap, T6.y_2 coroutineScope, RenbeRoRouter renbeRoRouter, Context context, PairingOffer offer, d.i dialogHostState, H6.c_2 function1, String str, MeshNode meshNode, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5) {
        this.bitmap = bitmap;
        this.coroutineScope = coroutineScope;
        this.router = renbeRoRouter;
        this.context = context;
        this.offer = offer;
        this.dialogHostState = dialogHostState;
        this.onCodeEntered = function1;
        this.localId = str;
        this.meshNode = meshNode;
        this.statusText = mutableState;
        this.isScanning = mutableState2;
        this.scannedPeer = mutableState3;
        this.permissionGranted = mutableState4;
        this.manualCode = mutableState5;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        // The three arguments arrive as Object and are cast, so a wrong type throws
        // ClassCastException and a null Integer throws on unboxing.
        m0.N_2 padding = (m0.N_2) obj;
        E0.o_2 composer = (E0.o_2) obj2;
        int intValue = (Integer) obj3;
        I6.m_2.e(padding, "padding");
        if ((intValue & 6) == 0) {
            intValue |= composer.g(padding) ? 4 : 2;
        }
        // When composer.P returns false, the whole body is skipped and only composer.S in the else
        // branch runs.
        if (composer.P(intValue & 1, (intValue & 19) != 18)) {
            Q0.o_2 modifierChain = Q0.o_2.a;
            // The column modifier applies the given padding on top of c_2.c, then L5_2.b with
            // L5_2.a(composer), then an inset of 16.
            Q0.r_2 columnModifier = androidx.compose.foundation.layout.a_2.h(L5_2.b(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, padding), L5_2.a(composer)), 16);
            m0.v_2 measurePolicy = m0.u_2.a(m0.k_2.h(12), Q0.c_2.X, composer, 6);
            // compositeKeyHash and localMap are read before the node is set up because both are
            // written into it below; composer.O decides between composer.l(nodeFactory) and
            // composer.k0().
            int compositeKeyHash = composer.P;
            E0.m0_2 localMap = composer.m();
            Q0.r_2 materialized = Q0.a_2.c(composer, columnModifier);
            p1.j_2.l2.getClass();
            p1.z_2 nodeFactory = p1.i.b;
            composer.a0();
            if (composer.O) {
                composer.l(nodeFactory);
            } else {
                composer.k0();
            }
            E0.b_2.x(composer, p1.i.e, measurePolicy);
            E0.b_2.x(composer, p1.i.d, localMap);
            p1.h_2 keyHashSetter = p1.i.f;
            // The key hash is written only when composer.O is set or the value read back differs
            // from compositeKeyHash.
            if (composer.O || !I6.m_2.a(composer.M(), compositeKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKeyHash, composer, compositeKeyHash, keyHashSetter);
            }
            E0.b_2.x(composer, p1.i.c, materialized);
            B0.b4_2.b(j8_2.a(2131821418, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).h, composer, 0, 0, 65534);
            B0.b4_2.b(j8_2.a(2131821416, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).l, composer, 0, 0, 65534);
            X0.e_2 bitmapPainter = new X0.e_2(this.bitmap);
            String imageDescription = j8_2.a(2131821405, composer);
            Q0.r_2 imageModifier = androidx.compose.foundation.layout.c_2.l(modifierChain, 248);
            Q0.h_2 centerHorizontally = Q0.c_2.Y;
            K5_2.b(bitmapPainter, imageDescription, imageModifier.c(new HorizontalAlignElement(centerHorizontally)), composer, 0, 248);
            T6.y_2 coroutineScope = this.coroutineScope;
            RenbeRoRouter router = this.router;
            Context context = this.context;
            // Only scope, router and context are checked here. offer and statusText also go into
            // the runner, but a change in them alone does not build a new one, so the previously
            // built runner keeps its earlier offer.
            boolean changed = composer.i(coroutineScope) | composer.i(router) | composer.i(context);
            Object rememberedValue = composer.M();
            E0.U_2 empty = E0.k_2.a;
            PairingOffer peerOffer = this.offer;
            E0.Z_2 statusText = this.statusText;
            if (changed || rememberedValue == empty) {
                UiActionRunner uiActionRunner = new UiActionRunner(coroutineScope, context, router, peerOffer, statusText, 18);
                composer.h0(uiActionRunner);
                rememberedValue = uiActionRunner;
            }
            B0.z2_2.i((H6.a_2) rememberedValue, androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F), false, null, null, null, null, ComposableSingletons.lambda252, composer, 805306416, 508);
            B0.b4_2.b(j8_2.a(2131821408, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).l, composer, 0, 0, 65534);
            A1.N_2 textStyle = B0.z2_2.p(composer).e;
            E1.m_2 fontFamily = E1.p_2.d;
            B0.b4_2.b(t6.m_2.H(Q6.l_2.u(peerOffer.code, 3), " ", null, null, null, 62), new HorizontalAlignElement(centerHorizontally), 0L, 0L, null, fontFamily, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 65468);
            B0.b4_2.b(j8_2.a(2131821417, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).h, composer, 0, 0, 65534);
            B0.b4_2.b(j8_2.a(2131821388, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).l, composer, 0, 0, 65534);
            d.i dialogHostState = this.dialogHostState;
            boolean changed2 = composer.i(dialogHostState);
            Object rememberedValue2 = composer.M();
            E0.Z_2 isScanning = this.isScanning;
            E0.Z_2 scannedPeer = this.scannedPeer;
            E0.V0_2 permissionGranted = this.permissionGranted;
            // This runner is keyed on dialogHostState alone, although it also captures isScanning,
            // scannedPeer, statusText and permissionGranted.
            if (changed2 || rememberedValue2 == empty) {
                UiActionRunner uiActionRunner2 = new UiActionRunner(dialogHostState, isScanning, scannedPeer, statusText, permissionGranted, 19);
                composer.h0(uiActionRunner2);
                rememberedValue2 = uiActionRunner2;
            }
            B0.z2_2.i((H6.a_2) rememberedValue2, androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F), false, null, null, null, null, ComposableSingletons.lambda253, composer, 805306416, 508);
            Object rememberedValue3 = composer.M();
            // No key is checked, so this ChatInputActions is built only when the value read back
            // equals empty and is reused on every other run.
            if (rememberedValue3 == empty) {
                rememberedValue3 = new ChatInputActions(isScanning, scannedPeer, statusText, 1);
                composer.h0(rememberedValue3);
            }
            B0.z2_2.i((H6.a_2) rememberedValue3, androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F), false, null, null, null, null, ComposableSingletons.lambda254, composer, 805306422, 508);
            // Exactly one of four areas is drawn, each opened with its own composer.X key and
            // closed with composer.p(false). Example: isScanning true with permissionGranted false
            // shows the permission text and request button even when a peer is set. Scanning and
            // granted with no peer shows the scanner. Not scanning with no peer shows manual code
            // entry. Every remaining case has a peer and shows PeerStatusCard.
            if ((Boolean) isScanning.getValue() && !(Boolean) permissionGranted.getValue()) {
                composer.X(-671203645);
                B0.b4_2.b(j8_2.a(2131821385, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                boolean changed3 = composer.i(dialogHostState);
                Object rememberedValue4 = composer.M();
                if (changed3 || rememberedValue4 == empty) {
                    PermissionRequestAction permissionRequestAction = new PermissionRequestAction(dialogHostState, 4);
                    composer.h0(permissionRequestAction);
                    rememberedValue4 = permissionRequestAction;
                }
                B0.z2_2.b((H6.a_2) rememberedValue4, null, false, null, null, null, null, null, ComposableSingletons.lambda255, composer, 805306368, 510);
                composer.p(false);
            } else if ((Boolean) isScanning.getValue() && (PeerInfo) scannedPeer.getValue() == null) {
                composer.X(1640926994);
                // The same onCodeEntered callback goes to the scanner here and to SubmitCodeAction
                // in the manual branch.
                PairingUi.QrScannerView(48, composer, this.onCodeEntered, androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F), 260));
                composer.p(false);
            } else if (!(Boolean) isScanning.getValue() && (PeerInfo) scannedPeer.getValue() == null) {
                composer.X(-670654976);
                E0.Z_2 manualCode = this.manualCode;
                String str = (String) manualCode.getValue();
                Q0.r_2 fieldModifier = androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F);
                Object rememberedValue5 = composer.M();
                if (rememberedValue5 == empty) {
                    // TextFieldAction is built once, with no keys, around the manualCode holder
                    // and is passed as the text field's second argument.
                    rememberedValue5 = new TextFieldAction(manualCode, 6);
                    composer.h0(rememberedValue5);
                }
                B0.n2_2.a(str, (H6.c_2) rememberedValue5, fieldModifier, false, null, ComposableSingletons.lambda256, null, null, null, null, null, false, 0, 3, null, null, composer, 1573296, 805306368, 7864248);
                // The negated Q6.l_2.H result on the current manual code is passed as the submit
                // button's third argument.
                boolean isNotBlank = !Q6.l_2.H((String) manualCode.getValue());
                Q0.r_2 buttonModifier = androidx.compose.foundation.layout.c_2.d(modifierChain, 1.0F);
                H6.c_2 onCodeEntered = this.onCodeEntered;
                boolean changed4 = composer.g(onCodeEntered);
                Object rememberedValue6 = composer.M();
                if (changed4 || rememberedValue6 == empty) {
                    // manualCode goes in as the holder, not its current string, and the action is
                    // rebuilt only when onCodeEntered changes.
                    SubmitCodeAction submitCodeAction = new SubmitCodeAction(onCodeEntered, manualCode, 3);
                    composer.h0(submitCodeAction);
                    rememberedValue6 = submitCodeAction;
                }
                B0.z2_2.b((H6.a_2) rememberedValue6, buttonModifier, isNotBlank, null, null, null, null, null, ComposableSingletons.lambda257, composer, 805306416, 504);
                composer.p(false);
            } else {
                composer.X(1640957622);
                // The peer is read once, and that same object goes to PeerStatusCard.
                PeerInfo peerInfo = (PeerInfo) scannedPeer.getValue();
                if (peerInfo == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                String localId = this.localId;
                boolean changed5 = composer.g(localId);
                MeshNode meshNode = this.meshNode;
                Object rememberedValue7 = composer.M();
                // Rebuilt when localId, meshNode or context changes, or on first use; scannedPeer
                // and statusText are passed as holders.
                if ((changed5 | composer.i(meshNode) | composer.i(context)) || rememberedValue7 == empty) {
                    UiActionRunner uiActionRunner3 = new UiActionRunner(localId, meshNode, context, scannedPeer, statusText);
                    composer.h0(uiActionRunner3);
                    rememberedValue7 = uiActionRunner3;
                }
                H6.a_2 onConfirm = (H6.a_2) rememberedValue7;
                Object rememberedValue8 = composer.M();
                if (rememberedValue8 == empty) {
                    // Built once with scannedPeer, statusText and manualCode, and handed to
                    // PeerStatusCard as its fourth argument beside onConfirm.
                    rememberedValue8 = new ChatInputActions(scannedPeer, statusText, this.manualCode, 2);
                    composer.h0(rememberedValue8);
                }
                PairingUi.PeerStatusCard(peerInfo, localId, onConfirm, (H6.a_2) rememberedValue8, composer, 3072);
                composer.p(false);
            }
            // A null status draws nothing, but a composer.X key is still opened; the shared
            // composer.p(false) after the if closes whichever key was opened.
            String str3 = (String) statusText.getValue();
            if (str3 == null) {
                composer.X(-668958316);
            } else {
                composer.X(-668958315);
                long color;
                // The test is exact string equality against two strings from context: a message
                // equal to either gets colour a from B0.z2_2.n(composer). Any other text gets
                // colour w, including one that merely starts with those strings.
                if (str3.equals(context.getString(2131821421)) || str3.equals(context.getString(2131821389))) {
                    composer.X(1365103609);
                    color = B0.z2_2.n(composer).a;
                    composer.p(false);
                } else {
                    composer.X(1365189851);
                    color = B0.z2_2.n(composer).w;
                    composer.p(false);
                }
                B0.b4_2.b(str3, null, color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
            }
            composer.p(false);
            B0.b4_2.b(j8_2.a(2131821402, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, B0.z2_2.p(composer).l, composer, 0, 0, 65534);
            composer.p(true);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}

/*
 * Renders one of four bodies from the single d(scope, composer, changed) entry point: a
 * CallUiState view laid out as a row or a column depending on how two constraint extents compare,
 * a list built from a ChatListLambda over a List of items, a vertical form of headings, input
 * fields, a submit call, an optional Bitmap and a status line driven by seven state holders, and a
 * list built for a PersonInfo with a text fallback when it is null. The seven captured objects are
 * plain Object fields that each branch casts to its own types, so the constructor's argument order
 * has to match the selector. Every branch returns s6.x_2.a.
 */
package app.renbero.ui;

import P5.K5_2;
import P5.L5_2;
import P5.b7_2;
import P5.j8_2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.HorizontalAlignElement;
import androidx.compose.foundation.layout.LayoutWeightElement;

import app.call.CallUiState;
import app.renbero.RenbeRoApp;
import app.renbero.chat.ChatActivity;
import app.renbero.chat.ChatUiCallbacks;
import app.renbero.delivery2.PersonInfo;

import java.util.List;

/**
 * Composable content blocks; {@code selector} picks which block is rendered.
 */
public final class RenbeRoScreenContent2 implements H6.f_2 {
    /**
     * Fixed at construction; 0, 1 and 2 pick their own cases in d, and any other value, negative
     * ones included, runs the default branch.
     */
    public final int selector;
    public final Object capturedA;
    public final Object capturedB;
    public final Object capturedC;
    public final Object capturedD;
    public final Object capturedE;
    public final Object capturedF;
    public final Object capturedG;

    /**
     * Argument order by selector: 0 expects A a CallUiState, B a String title and C to G five
     * H6.a_2 callbacks; 1 expects A an E0.Z_2, B a List, C a RenbeRoApp, D a ChatUiCallbacks, E an
     * H6.c_2, and F and G E0.Z_2; 2 expects A a Context, B a RenbeRoApp and C to G E0.Z_2 for
     * mode, input, code, status and image; the default expects A a PersonInfo or null, B a
     * RenbeRoApp, C and D H6.c_2, and E to G E0.Z_2. A wrong type fails with ClassCastException
     * only when d runs.
     */
    public RenbeRoScreenContent2(Object capturedA, Object capturedB, Object capturedC, Object capturedD, Object capturedE, Object capturedF, Object capturedG, int selectorIndex) {
        this.selector = selectorIndex;
        this.capturedA = capturedA;
        this.capturedB = capturedB;
        this.capturedC = capturedC;
        this.capturedD = capturedD;
        this.capturedE = capturedE;
        this.capturedF = capturedF;
        this.capturedG = capturedG;
    }

    /**
     * Every branch casts scopeArg to its scope or padding type, composerArg to E0.o_2 and
     * changedArg to Integer, so a null changedArg fails on unboxing; the body runs only when
     * composer.P(...) returns true, otherwise composer.S() is called, and s6.x_2.a is returned
     * either way.
     */
    @Override
    public final Object d(Object scopeArg, Object composerArg, Object changedArg) {
        switch (this.selector) {
            case 0:
                {
                    m0.t_2 scope = (m0.t_2) scopeArg;
                    E0.o_2 composer = (E0.o_2) composerArg;
                    int changed = (Integer) changedArg;
                    I6.m_2.e(scope, "$this$BoxWithConstraints");
                    // When neither bit 2 nor bit 4 of changed is set, composer.g(scope) adds 4 if
                    // it returns true and 2 if it returns false; if either bit is already set the
                    // call is skipped and changed is kept. The other three cases repeat this with
                    // padding.
                    if ((changed & 6) == 0) {
                        changed |= composer.g(scope) ? 4 : 2;
                    }
                    // The second argument is false only when changed has bits 16 and 2 set and bit
                    // 1 clear: changed 16 with composer.g false becomes 18, 18 & 0x13 is 18 and
                    // the test is false, while a true result gives 20, 20 & 0x13 is 16 and the
                    // test is true.
                    if (composer.P(changed & 1, (changed & 0x13) != 18)) {
                        long constraints = scope.b;
                        boolean widthBounded = M1.a_2.d(constraints);
                        M1.c_2 density = scope.a;
                        // Each side falls back to positive infinity when its M1.a_2 test on the
                        // constraints is false, and Float.compare of two infinities is 0, so fully
                        // unbounded constraints take the column branch; if only the first side is
                        // unbounded the result is positive and the row is used. With 800 against
                        // 400, compare is 1 and the row is chosen.
                        int compare = Float.compare(widthBounded ? density.o0(M1.a_2.h(constraints)) : Float.POSITIVE_INFINITY,
                                M1.a_2.c(constraints) ? density.o0(M1.a_2.g(constraints)) : Float.POSITIVE_INFINITY);
                        Q0.o_2 modifier = Q0.o_2.a;
                        // The five H6.a_2 values are passed unchanged to the call components;
                        // neither layout branch invokes them itself.
                        CallUiState state = (CallUiState) capturedA;
                        String title = (String) capturedB;
                        H6.a_2 onAction = (H6.a_2) capturedC;
                        H6.a_2 firstControl = (H6.a_2) capturedD;
                        H6.a_2 secondControl = (H6.a_2) capturedE;
                        H6.a_2 thirdControl = (H6.a_2) capturedF;
                        H6.a_2 fourthControl = (H6.a_2) capturedG;
                        // Wider than tall: row layout, otherwise a column
                        if (compare > 0) {
                            // Every path pairs each composer.X call with one later
                            // composer.p(false) and each composer.a0() with one later
                            // composer.p(true), in nested order, and the two keys of an if/else
                            // differ; an edit to any branch has to keep the pairs balanced in the
                            // same way.
                            composer.X(-1591293397);
                            FillElement fillMaxSize = androidx.compose.foundation.layout.c_2.c;
                            m0.U_2 rowPolicy = m0.T_2.a(m0.k_2.h(20), Q0.c_2.M, composer, 54);
                            // keyHash and locals are read from the composer, and the fill modifier
                            // is passed through Q0.a_2.c, before composer.a0(), so these values
                            // are taken ahead of the node step that follows.
                            int keyHash = composer.P;
                            E0.m0_2 locals = composer.m();
                            Q0.r_2 materialized = Q0.a_2.c(composer, fillMaxSize);
                            p1.j_2.l2.getClass();
                            p1.z_2 factory = p1.i.b;
                            composer.a0();
                            // composer.O selects between composer.l(factory) and composer.k0();
                            // the setter writes below run in both cases.
                            if (composer.O) {
                                composer.l(factory);
                            } else {
                                composer.k0();
                            }
                            p1.h_2 setMeasurePolicy = p1.i.e;
                            // Writes go in the same order for every node in this class: measure
                            // policy through p1.i.e, locals through p1.i.d, the conditional key
                            // hash through p1.i.f, and the modifier through p1.i.c.
                            E0.b_2.x(composer, setMeasurePolicy, rowPolicy);
                            p1.h_2 setLocals = p1.i.d;
                            E0.b_2.x(composer, setLocals, locals);
                            p1.h_2 setKeyHash = p1.i.f;
                            // The key hash is written only when composer.O is true or composer.M()
                            // does not equal keyHash under I6.m_2.a; otherwise the write is
                            // skipped.
                            if (composer.O || !I6.m_2.a(composer.M(), keyHash)) {
                                com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                            }
                            p1.h_2 setModifier = p1.i.c;
                            E0.b_2.x(composer, setModifier, materialized);
                            // Only one child precedes the details pane: the video tracks when
                            // state.videoCall is true, otherwise a box holding the audio route
                            // label; both use a LayoutWeightElement of 1.0F with fill true on
                            // c_2.b.
                            if (state.videoCall) {
                                composer.X(-93169914);
                                if (!(1.0F > 0.0)) {
                                    n0.a_2.a("invalid weight; must be greater than zero");
                                }
                                CallUiComponents.showVideoTracks(state,
                                        new LayoutWeightElement(1.0F, true).c(androidx.compose.foundation.layout.c_2.b),
                                        composer, 0);
                                composer.p(false);
                            } else {
                                composer.X(-93057663);
                                if (!(1.0F > 0.0)) {
                                    n0.a_2.a("invalid weight; must be greater than zero");
                                }
                                Q0.r_2 weighted = new LayoutWeightElement(1.0F, true)
                                        .c(androidx.compose.foundation.layout.c_2.b);
                                // The nested box reuses factory and the p1.i setters already read
                                // for the row, and repeats the same read, node and write sequence
                                // with its own key hash, locals and modifier.
                                n1.H_2 boxPolicy = m0.p_2.d(Q0.c_2.y, false);
                                int boxKeyHash = composer.P;
                                E0.m0_2 boxLocals = composer.m();
                                Q0.r_2 boxModifier = Q0.a_2.c(composer, weighted);
                                composer.a0();
                                if (composer.O) {
                                    composer.l(factory);
                                } else {
                                    composer.k0();
                                }
                                E0.b_2.x(composer, setMeasurePolicy, boxPolicy);
                                E0.b_2.x(composer, setLocals, boxLocals);
                                if (composer.O || !I6.m_2.a(composer.M(), boxKeyHash)) {
                                    com.google.crypto.tink.shaded.protobuf.a_2.s(boxKeyHash, composer, boxKeyHash, setKeyHash);
                                }
                                E0.b_2.x(composer, setModifier, boxModifier);
                                CallUiComponents.showAudioRouteLabel(state.peerLabel, title, state.audioRoute, composer, 0);
                                // p(true) matches the box's composer.a0() and p(false) matches
                                // composer.X(-93057663), in that order.
                                composer.p(true);
                                composer.p(false);
                            }
                            // The details pane is sized through c_2.q(c_2.b, 296, 360) and carries
                            // no weight, so the weighted child before it takes the space that
                            // remains in the row.
                            Q0.r_2 detailsModifier = androidx.compose.foundation.layout.c_2.q(androidx.compose.foundation.layout.c_2.b,
                                    296, 360);
                            // In the row all five callbacks reach showCallDetails together, while
                            // the column splits them between showCallControls and
                            // showActionButton.
                            CallUiComponents.showCallDetails(state, title, state.videoCall, onAction, firstControl, secondControl,
                                    thirdControl, fourthControl, detailsModifier, composer, 100663296);
                            composer.p(true);
                            composer.p(false);
                        } else {
                            // The column stacks, in order: video tracks or an m0.c_2.b call, the
                            // audio route label, a second m0.c_2.b call for non-video calls only,
                            // the call controls, the action button and a final m0.c_2.b call with
                            // c_2.l(modifier, 8).
                            composer.X(-1590070509);
                            FillElement fillMaxSize = androidx.compose.foundation.layout.c_2.c;
                            Q0.h_2 centerHorizontally = Q0.c_2.Y;
                            m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.h(10), centerHorizontally, composer, 54);
                            int keyHash = composer.P;
                            E0.m0_2 locals = composer.m();
                            Q0.r_2 materialized = Q0.a_2.c(composer, fillMaxSize);
                            p1.j_2.l2.getClass();
                            p1.z_2 factory = p1.i.b;
                            composer.a0();
                            if (composer.O) {
                                composer.l(factory);
                            } else {
                                composer.k0();
                            }
                            E0.b_2.x(composer, p1.i.e, columnPolicy);
                            E0.b_2.x(composer, p1.i.d, locals);
                            p1.h_2 setKeyHash = p1.i.f;
                            if (composer.O || !I6.m_2.a(composer.M(), keyHash)) {
                                com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                            }
                            E0.b_2.x(composer, p1.i.c, materialized);
                            if (state.videoCall) {
                                composer.X(1091352110);
                                // The tracks get c_2.d(modifier, 1.0F) passed through m0.w.a and
                                // then a_2.k, with 8 as its only non-zero value.
                                CallUiComponents.showVideoTracks(state,
                                        androidx.compose.foundation.layout.a_2.k(m0.w.a(androidx.compose.foundation.layout.c_2.d(modifier,
                                        1.0F)), 0.0F, 8, 0.0F, 0.0F, 13), composer, 0);
                                composer.p(false);
                            } else {
                                composer.X(1091477629);
                                m0.c_2.b(composer, m0.w.a(modifier));
                                composer.p(false);
                            }
                            CallUiComponents.showAudioRouteLabel(state.peerLabel, title, state.audioRoute, composer, 0);
                            // Both branches of this check share the composer.p(false) below, so
                            // the non-video path surrounds the label with the same
                            // m0.c_2.b(composer, m0.w.a(modifier)) call on each side while the
                            // video path adds nothing after it.
                            if (!state.videoCall) {
                                composer.X(1420688309);
                                m0.c_2.b(composer, m0.w.a(modifier));
                            } else {
                                composer.X(1083157384);
                            }
                            composer.p(false);
                            // Controls receive the four control callbacks with false and the
                            // trailing 0 and 32; onAction goes only to the action button below.
                            CallUiComponents.showCallControls(state, firstControl, secondControl, thirdControl, fourthControl,
                                    false, composer, 0, 32);
                            // The button text comes from resource 2131820653 and Q5.B_2.a() is
                            // passed first; the colour is a fixed X0.D_2.d value, not a lookup
                            // through composer.k.
                            CallUiComponents.showActionButton(Q5.B_2.a(), X0.D_2.d(4291176488L), 2131820653, onAction,
                                    composer, 48);
                            m0.c_2.b(composer, androidx.compose.foundation.layout.c_2.l(modifier, 8));
                            composer.p(true);
                            composer.p(false);
                        }
                    } else {
                        composer.S();
                    }
                    return s6.x_2.a;
                }
            case 1:
                {
                    m0.N_2 padding = (m0.N_2) scopeArg;
                    E0.o_2 composer = (E0.o_2) composerArg;
                    int changed = (Integer) changedArg;
                    I6.m_2.e(padding, "padding");
                    if ((changed & 6) == 0) {
                        changed |= composer.g(padding) ? 4 : 2;
                    }
                    if (composer.P(changed & 1, (changed & 0x13) != 18)) {
                        Q0.r_2 listModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,
                                padding), 16, 0.0F, 2);
                        m0.h_2 spacing = m0.k_2.h(10);
                        E0.Z_2 listState = (E0.Z_2) capturedA;
                        // Checks are combined with the non-short-circuit | so every composer.g and
                        // composer.i call runs on each pass, keeping the sequence of calls on the
                        // composer the same whichever input changed; || would skip the later calls
                        // once one returned true.
                        boolean stateChanged = composer.g(listState);
                        List items = (List) capturedB;
                        boolean itemsChanged = stateChanged | composer.i(items);
                        RenbeRoApp app = (RenbeRoApp) capturedC;
                        boolean appChanged = itemsChanged | composer.i(app);
                        ChatUiCallbacks callbacks = (ChatUiCallbacks) capturedD;
                        boolean callbacksChanged = appChanged | composer.i(callbacks);
                        H6.c_2 onSelect = (H6.c_2) capturedE;
                        boolean anyChanged = callbacksChanged | composer.g(onSelect);
                        // The object from composer.M() is reused unless a compared input changed
                        // or it is E0.k_2.a; in that case a new ChatListLambda is passed to
                        // composer.h0 and used for this pass.
                        Object content = composer.M();
                        if (anyChanged || content == E0.k_2.a) {
                            // Only listState, items, app, callbacks and onSelect take part in the
                            // check; capturedF and capturedG are passed to the lambda but never
                            // compared.
                            ChatListLambda lambda = new ChatListLambda(items, (E0.Z_2) capturedF, listState, callbacks, onSelect, app, (E0.Z_2) capturedG);
                            composer.h0(lambda);
                            content = lambda;
                        }
                        // The chosen lambda goes to b7_2.a with listModifier, built from c_2.c,
                        // padding and 16, and with the spacing from m0.k_2.h(10).
                        b7_2.a(24576, 494, composer, (H6.c_2) content, null, listModifier, null, null, spacing, null, null, false);
                    } else {
                        composer.S();
                    }
                    return s6.x_2.a;
                }
            case 2:
                {
                    m0.N_2 padding = (m0.N_2) scopeArg;
                    E0.o_2 composer = (E0.o_2) composerArg;
                    int changed = (Integer) changedArg;
                    I6.m_2.e(padding, "padding");
                    if ((changed & 6) == 0) {
                        changed |= composer.g(padding) ? 4 : 2;
                    }
                    if (composer.P(changed & 1, (changed & 0x13) != 18)) {
                        Q0.o_2 modifier = Q0.o_2.a;
                        // The modifier combines c_2.c with padding through a_2.g, applies L5_2.b
                        // with the value from L5_2.a(composer), then a_2.h with 16; unlike cases 1
                        // and default, the children here are emitted directly rather than through
                        // b7_2.a.
                        Q0.r_2 columnModifier = androidx.compose.foundation.layout.a_2.h(L5_2.b(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,
                                padding), L5_2.a(composer)), 16);
                        m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.h(12), Q0.c_2.X, composer, 6);
                        int keyHash = composer.P;
                        E0.m0_2 locals = composer.m();
                        Q0.r_2 materialized = Q0.a_2.c(composer, columnModifier);
                        p1.j_2.l2.getClass();
                        p1.z_2 factory = p1.i.b;
                        composer.a0();
                        if (composer.O) {
                            composer.l(factory);
                        } else {
                            composer.k0();
                        }
                        E0.b_2.x(composer, p1.i.e, columnPolicy);
                        E0.b_2.x(composer, p1.i.d, locals);
                        p1.h_2 setKeyHash = p1.i.f;
                        if (composer.O || !I6.m_2.a(composer.M(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                        }
                        E0.b_2.x(composer, p1.i.c, materialized);
                        // Heading and sub-heading come from resources 2131821091 and 2131821090
                        // and use typography fields h and l read through
                        // composer.k(typographyKey), which every later text in this case reuses.
                        String heading = j8_2.a(2131821091, composer);
                        E0.W0_2 typographyKey = B0.k4_2.a;
                        B0.b4_2.b(heading, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((B0.j4_2) composer.k(typographyKey)).h, composer, 0, 0, 65534);
                        B0.b4_2.b(j8_2.a(2131821090, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((B0.j4_2) composer.k(typographyKey)).l, composer, 0, 0, 65534);
                        // onToggle is built only when composer.M() returns E0.k_2.a, with no
                        // change check, so the first ContextStorage and the four state holders it
                        // captured stay in use on every later pass.
                        Object onToggle = composer.M();
                        E0.U_2 empty = E0.k_2.a;
                        E0.Z_2 modeState = (E0.Z_2) capturedC;
                        E0.Z_2 inputState = (E0.Z_2) capturedD;
                        E0.Z_2 codeState = (E0.Z_2) capturedE;
                        E0.Z_2 statusState = (E0.Z_2) capturedF;
                        if (onToggle == empty) {
                            ContextStorage toggle = new ContextStorage(modeState, inputState, codeState, statusState, 1);
                            composer.h0(toggle);
                            onToggle = toggle;
                        }
                        // B0.z2_2.i receives onToggle, a full-width modifier and a ButtonLabel
                        // over modeState with index 3 wrapped by M0.l_2.d; the submit call below
                        // uses index 4.
                        B0.z2_2.i((H6.a_2) onToggle, androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), false, null, null,
                                null, null, M0.l_2.d(-1962127278, new ButtonLabel(modeState, 3), composer), composer, 805306422, 508);
                        // An extra line from resource 2131821072 appears only while
                        // AccountScreenKt.readLoading(modeState) is true; the empty branch uses
                        // key -927947138, which the code field's empty branch also uses.
                        if (AccountScreenKt.readLoading(modeState)) {
                            composer.X(-924465280);
                            B0.b4_2.b(j8_2.a(2131821072, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                    ((B0.j4_2) composer.k(typographyKey)).l, composer, 0, 0, 65534);
                        } else {
                            composer.X(-927947138);
                        }
                        composer.p(false);
                        // The input value is read from inputState on each pass, while its setter
                        // FieldSetter(inputState, 2) is built once, like onToggle, with no change
                        // check.
                        String value = (String) inputState.getValue();
                        Q0.r_2 inputModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                        Object onInputChange = composer.M();
                        if (onInputChange == empty) {
                            onInputChange = new FieldSetter(inputState, 2);
                            composer.h0(onInputChange);
                        }
                        B0.n2_2.a(value, (H6.c_2) onInputChange, inputModifier, false, null,
                                M0.l_2.d(-558757206, new ChatActivity(modeState, 25), composer), null, null, null, null, null,
                                false, 0, 3, null, null, composer, 1573296, 805306368, 7864248);
                        // The code field is rendered only when modeState holds false; it gets
                        // app.renbero.map.S_2(123), a FieldSetter with index 3 built once, and
                        // ComposableSingletons.lambda240.
                        if (!(Boolean) modeState.getValue()) {
                            composer.X(-923802283);
                            String code = (String) codeState.getValue();
                            app.renbero.map.S_2 keyboardOptions = new app.renbero.map.S_2(123);
                            Q0.r_2 codeModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                            Object onCodeChange = composer.M();
                            if (onCodeChange == empty) {
                                onCodeChange = new FieldSetter(codeState, 3);
                                composer.h0(onCodeChange);
                            }
                            B0.n2_2.a(code, (H6.c_2) onCodeChange, codeModifier, false, null, ComposableSingletons.lambda240, null, null, null,
                                    keyboardOptions, null, true, 0, 0, null, null, composer, 1573296, 12779520, 8224696);
                        } else {
                            composer.X(-927947138);
                        }
                        composer.p(false);
                        // Input must not be blank; outside the alternate mode a 6-character code is also required
                        boolean canSubmit = !Q6.l_2.H((String) inputState.getValue())
                                && ((Boolean) modeState.getValue() || ((String) codeState.getValue()).length() == 6);
                        Q0.r_2 submitModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                        // onSubmit is rebuilt only when context or app changes or the slot is
                        // empty; the five state holders it captures are not compared, so an
                        // existing DecodedPayload keeps the instances it was built with.
                        Context context = (Context) capturedA;
                        boolean contextChanged = composer.i(context);
                        RenbeRoApp app = (RenbeRoApp) capturedB;
                        boolean inputsChanged = contextChanged | composer.i(app);
                        Object onSubmit = composer.M();
                        E0.Z_2 imageState = (E0.Z_2) capturedG;
                        if (inputsChanged || onSubmit == empty) {
                            DecodedPayload submit = new DecodedPayload(context, app, modeState, inputState, statusState, codeState, imageState);
                            composer.h0(submit);
                            onSubmit = submit;
                        }
                        // The submit call gets canSubmit as its third argument and a ButtonLabel
                        // over modeState with index 4.
                        B0.z2_2.b((H6.a_2) onSubmit, submitModifier, canSubmit, null, null, null, null, null,
                                M0.l_2.d(481981844, new ButtonLabel(modeState, 4), composer), composer, 805306416, 504);
                        // A null imageState value produces only an empty X/p pair; otherwise a
                        // heading from 2131821068, the image and a caption from 2131821066 are
                        // shown.
                        String imageData = (String) imageState.getValue();
                        if (imageData == null) {
                            composer.X(-920546943);
                            composer.p(false);
                        } else {
                            composer.X(-920546942);
                            B0.b4_2.b(j8_2.a(2131821068, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                    ((B0.j4_2) composer.k(typographyKey)).h, composer, 0, 0, 65534);
                            // Bitmaps.fromText runs only when composer.g(imageData) returns true
                            // or the slot is empty, so an unchanged string reuses the Bitmap
                            // stored through composer.h0 instead of calling it again on every
                            // pass.
                            boolean dataChanged = composer.g(imageData);
                            Object bitmapValue = composer.M();
                            if (dataChanged || bitmapValue == empty) {
                                bitmapValue = Bitmaps.fromText(imageData);
                                composer.h0(bitmapValue);
                            }
                            Bitmap bitmap = (Bitmap) bitmapValue;
                            X0.e_2 image = new X0.e_2(bitmap);
                            String description = j8_2.a(2131821067, composer);
                            Q0.r_2 imageModifier = androidx.compose.foundation.layout.c_2.l(modifier, 260);
                            Q0.h_2 centerHorizontally = Q0.c_2.Y;
                            K5_2.b(image, description, imageModifier.c(new HorizontalAlignElement(centerHorizontally)), composer, 0, 248);
                            B0.b4_2.b(j8_2.a(2131821066, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                    ((B0.j4_2) composer.k(typographyKey)).l, composer, 0, 0, 65534);
                            composer.p(false);
                        }
                        // A null status adds only composer.X(-919965848); both status paths end at
                        // the shared composer.p(false) after the if/else, and composer.p(true)
                        // then closes the column opened by composer.a0().
                        String status = (String) statusState.getValue();
                        if (status == null) {
                            composer.X(-919965848);
                        } else {
                            composer.X(-919965847);
                            long color;
                            // The colour depends on exact string equality with
                            // context.getString(2131821078): a match takes field a of the
                            // B0.t0_2.a value and anything else takes field w, so the status has
                            // to be set from that same resource for the first colour to appear.
                            if (status.equals(context.getString(2131821078))) {
                                composer.X(-1690505146);
                                color = ((B0.r0_2) composer.k(B0.t0_2.a)).a;
                                composer.p(false);
                            } else {
                                composer.X(-1690418904);
                                color = ((B0.r0_2) composer.k(B0.t0_2.a)).w;
                                composer.p(false);
                            }
                            B0.b4_2.b(status, null, color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                                    131066);
                        }
                        composer.p(false);
                        composer.p(true);
                    } else {
                        composer.S();
                    }
                    return s6.x_2.a;
                }
            default:
                {
                    m0.N_2 padding = (m0.N_2) scopeArg;
                    E0.o_2 composer = (E0.o_2) composerArg;
                    int changed = (Integer) changedArg;
                    I6.m_2.e(padding, "padding");
                    if ((changed & 6) == 0) {
                        changed |= composer.g(padding) ? 4 : 2;
                    }
                    if (composer.P(changed & 1, (changed & 0x13) != 18)) {
                        PersonInfo person = (PersonInfo) capturedA;
                        // A null person yields a column, built with padding and 24 through a_2.h,
                        // holding only the text from resource 2131821452; none of capturedB to
                        // capturedG is read on this path.
                        if (person == null) {
                            composer.X(1161229718);
                            Q0.r_2 columnModifier = androidx.compose.foundation.layout.a_2.h(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,
                                    padding), 24);
                            m0.v_2 columnPolicy = m0.u_2.a(m0.k_2.c, Q0.c_2.X, composer, 0);
                            int keyHash = composer.P;
                            E0.m0_2 locals = composer.m();
                            Q0.r_2 materialized = Q0.a_2.c(composer, columnModifier);
                            p1.j_2.l2.getClass();
                            p1.z_2 factory = p1.i.b;
                            composer.a0();
                            if (composer.O) {
                                composer.l(factory);
                            } else {
                                composer.k0();
                            }
                            E0.b_2.x(composer, p1.i.e, columnPolicy);
                            E0.b_2.x(composer, p1.i.d, locals);
                            p1.h_2 setKeyHash = p1.i.f;
                            if (composer.O || !I6.m_2.a(composer.M(), keyHash)) {
                                com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                            }
                            E0.b_2.x(composer, p1.i.c, materialized);
                            B0.b4_2.b(j8_2.a(2131821452, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                    null, composer, 0, 0, 131070);
                            composer.p(true);
                            composer.p(false);
                        } else {
                            // The non-null path opens and closes an empty group right away, so
                            // each path contributes exactly one top-level X/p pair.
                            composer.X(1157237569);
                            composer.p(false);
                            Q0.r_2 listModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,
                                    padding), 16, 0.0F, 2);
                            m0.h_2 spacing = m0.k_2.h(10);
                            // All seven inputs are compared here, again with the non-short-circuit
                            // | so each composer.i or composer.g call runs on every pass; any true
                            // result or an empty slot builds a fresh ChatListLambda through its
                            // person-first constructor.
                            boolean personChanged = composer.i(person);
                            RenbeRoApp app = (RenbeRoApp) capturedB;
                            boolean appChanged = personChanged | composer.i(app);
                            H6.c_2 onPrimary = (H6.c_2) capturedC;
                            boolean primaryChanged = appChanged | composer.g(onPrimary);
                            H6.c_2 onSecondary = (H6.c_2) capturedD;
                            boolean secondaryChanged = primaryChanged | composer.g(onSecondary);
                            E0.Z_2 firstState = (E0.Z_2) capturedE;
                            boolean firstStateChanged = secondaryChanged | composer.g(firstState);
                            E0.Z_2 secondState = (E0.Z_2) capturedF;
                            boolean secondStateChanged = firstStateChanged | composer.g(secondState);
                            E0.Z_2 thirdState = (E0.Z_2) capturedG;
                            boolean anyChanged = secondStateChanged | composer.g(thirdState);
                            Object content = composer.M();
                            if (anyChanged || content == E0.k_2.a) {
                                ChatListLambda lambda = new ChatListLambda(person, app, onPrimary, onSecondary, firstState, secondState, thirdState);
                                composer.h0(lambda);
                                content = lambda;
                            }
                            b7_2.a(24576, 494, composer, (H6.c_2) content, null, listModifier, null, null, spacing, null, null, false);
                        }
                    } else {
                        composer.S();
                    }
                    return s6.x_2.a;
                }
        }
    }
}

/*
 * Supplies composable content bodies as one Function3 whose int index, fixed at construction,
 * picks which body invoke runs. Each call casts its three arguments to a receiver scope, an E0.o_2
 * composer and an Integer flags value, then checks the receiver against the lambda's receiver
 * name. After that it either emits content through the composer or calls S. Most bodies make one
 * B0.b4_2.b call with a string that j8_2.a fetches from a numeric id. Indices 3, 4, 14, 15, 26 and
 * 28 and the default also draw in a theme value, a modifier, a nested layout or another lambda,
 * and every branch returns Unit.INSTANCE.
 */
package app.renbero.ui;

import P5.j8_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Instances differ only in index. Values 0 through 28 each have their own case, and any other
 * value, negative ones included, falls through to the default TextButton body.
 */
public final class ButtonContentRenderer implements Function3 {
    public final int index;

    /**
     * No range check is made here. An out-of-range index is only handled by invoke's switch, which
     * treats it like the default case.
     */
    public ButtonContentRenderer(int index) {
        this.index = index;
    }

    // Each index selects one composable content lambda.
    @Override
    public final Object invoke(Object rawScope, Object rawComposer, Object rawFlags) {
        // Every branch has the same skeleton: cast the arguments, check the receiver, run the
        // flags condition, then either emit content or call S.
        switch (this.index) {
            case 0: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                // A wrong argument type throws ClassCastException in the casts above, and a null
                // rawFlags throws NullPointerException when it is unboxed into this int.
                int flags = (Integer) rawFlags;
                // checkNotNullParameter fails on a null receiver, so null is rejected before the
                // composer is touched; the string only names the receiver in the failure message.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                // The first argument is bit 0 of flags. The second is false only when bit 0 is
                // clear and bit 4 is set: flags 16 gives 16 & 17 = 16, so false; flags 17 gives
                // 17, so true; flags 0 gives 0, so true. When P returns false, the else path runs
                // instead.
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Only the text and the composer carry values; every other argument is null,
                    // zero or false. Plain text-only cases all end with 131070, and the branches
                    // that pass a color, modifier or style use other trailing ints.
                    B0.b4_2.b(j8_2.a(2131821432, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    // The b call is skipped on this path; every branch uses this same S fallback.
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                // Same shape as case 0, but with the TextButton receiver name and a different
                // string id.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821437, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                // Button receiver again; only the string id separates this from case 0.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821367, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                // Cases 3, 4, 15 and 26 receive an o0.b_2 item scope instead of a button scope.
                o0.b_2 itemScope = (o0.b_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(itemScope, "$this$item");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    String text = j8_2.a(2131821368, composer);
                    // Field l of the value composer.k returns for B0.k4_2.a goes into the last
                    // object slot, where plain cases pass null.
                    A1.N_2 textStyle = ((B0.j4_2) composer.k(B0.k4_2.a)).l;
                    // Field s of the B0.t0_2.a lookup fills the third slot, which plain cases
                    // leave at 0L.
                    long color = ((B0.r0_2) composer.k(B0.t0_2.a)).s;
                    // Q0.o_2.a is wrapped through a_2.j with 0.0f, 12 and 1. Because a modifier, a
                    // color and a style are all passed, the ints after composer become 48 and
                    // 65528.
                    B0.b4_2.b(text, androidx.compose.foundation.layout.a_2.j(Q0.o_2.a, 0.0f, 12, 1), color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 48, 0, 65528);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                o0.b_2 itemScope = (o0.b_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(itemScope, "$this$item");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    String text = j8_2.a(2131821362, composer);
                    long color = ((B0.r0_2) composer.k(B0.t0_2.a)).s;
                    // Matches case 3 except that no style is passed and a_2.j gets 24 instead of
                    // 12, so the last int is 131064.
                    B0.b4_2.b(text, androidx.compose.foundation.layout.a_2.j(Q0.o_2.a, 0.0f, 24, 1), color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131064);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                // Cases 5, 9, 10 and 11 all use the Button receiver and differ from one another
                // only in string id.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821373, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                // Cases 6, 7, 8, 12 and 19 are the OutlinedButton bodies, each with its own string
                // id.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$OutlinedButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821396, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$OutlinedButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821414, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$OutlinedButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821406, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821383, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 10: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821387, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821395, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$OutlinedButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821390, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 13: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                // TextButton bodies are cases 1, 13, 22, 25, 27 and 28 plus the default; only 28
                // and the default add a color.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821411, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 14: {
                // This is the only branch whose receiver is an m0.w card scope, and the only one
                // that builds its own layout node.
                m0.w cardScope = (m0.w) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(cardScope, "$this$Card");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // The padded modifier from h with 18 is built before the node starts and is
                    // materialized a few steps later.
                    Q0.r_2 padding = androidx.compose.foundation.layout.a_2.h(Q0.o_2.a, 18);
                    // The measure policy comes from m0.u_2.a, called with m0.k_2.h(6), Q0.c_2.X,
                    // the composer and 6.
                    m0.v_2 measurePolicy = m0.u_2.a(m0.k_2.h(6), Q0.c_2.X, composer, 6);
                    // The P field, unlike the P method in the condition, is captured here and
                    // compared again before the reconciler call.
                    int keyHash = composer.P;
                    // The context and the materialized modifier are both taken before a0, then
                    // written onto the node after it is started.
                    E0.m0_2 compositionContext = composer.m();
                    Q0.r_2 materialized = Q0.a_2.c(composer, padding);
                    // The getClass() result is discarded.
                    p1.j_2.l2.getClass();
                    p1.z_2 constructor = p1.i.b;
                    // Emit a layout node that holds the two texts below
                    composer.a0();
                    // O picks between l with the constructor from p1.i.b and k0; only the true
                    // path uses the constructor.
                    if (composer.O) {
                        composer.l(constructor);
                    } else {
                        composer.k0();
                    }
                    // The x calls write the measure policy, the composition context and, after the
                    // key check, the materialized modifier against the p1.i fields e, d and c, in
                    // that order.
                    E0.b_2.x(composer, p1.i.e, measurePolicy);
                    E0.b_2.x(composer, p1.i.d, compositionContext);
                    p1.h_2 reconciler = p1.i.f;
                    // If O is false and M() already equals Integer keyHash, s is skipped; a true O
                    // or any other stored value calls it with keyHash twice.
                    if (composer.O || !Intrinsics.areEqual(composer.M(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, reconciler);
                    }
                    E0.b_2.x(composer, p1.i.c, materialized);
                    // The first text takes field h of the k4_2 lookup as its style and ends with
                    // 65534. The second text takes color s and ends with 131066.
                    B0.b4_2.b(j8_2.a(2131821022, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(B0.k4_2.a)).h, composer, 0, 0, 65534);
                    B0.b4_2.b(j8_2.a(2131821021, composer), null, ((B0.r0_2) composer.k(B0.t0_2.a)).s, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                    // Called once after both texts, so the texts emitted between a0 and this call
                    // are the ones placed inside the node.
                    composer.p(true);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 15: {
                o0.b_2 itemScope = (o0.b_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(itemScope, "$this$item");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // The content here comes from ComposableSingletons.lambda263, passed as the
                    // fifth argument, rather than from a string id. The modifier is
                    // c_2.d(Q0.o_2.a, 1.0f).
                    B0.z2_2.d(androidx.compose.foundation.layout.c_2.d(Q0.o_2.a, 1.0f), null, null, null, ComposableSingletons.lambda263, composer, 196614, 30);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 16: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Same receiver and string id as case 0, so indices 0 and 16 produce identical
                    // calls.
                    B0.b4_2.b(j8_2.a(2131821432, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 17: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Indices 17 and 23 also share one string id and receiver, so they produce the
                    // same call.
                    B0.b4_2.b(j8_2.a(2131821440, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 18: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Plain Button body with its own string id.
                    B0.b4_2.b(j8_2.a(2131821048, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 19: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$OutlinedButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // OutlinedButton body; see case 6 for the rest of that group.
                    B0.b4_2.b(j8_2.a(2131821434, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 20: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Case 28 uses this same string id, but with the TextButton receiver and an
                    // added color.
                    B0.b4_2.b(j8_2.a(2131821027, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 21: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // The default branch reuses this string id, adding the TextButton receiver and
                    // color w.
                    B0.b4_2.b(j8_2.a(2131821014, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 22: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Plain TextButton body with no color, unlike cases 28 and the default.
                    B0.b4_2.b(j8_2.a(2131820979, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 23: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821440, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 24: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Plain Button body; its id differs from cases 17 and 23 right above and below
                    // it numerically.
                    B0.b4_2.b(j8_2.a(2131821439, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 25: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Plain TextButton body with no color.
                    B0.b4_2.b(j8_2.a(2131821111, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 26: {
                o0.b_2 itemScope = (o0.b_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(itemScope, "$this$item");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Item scope again, with style h as in the first text of case 14, so it ends
                    // with 65534 instead of 131070.
                    B0.b4_2.b(j8_2.a(2131821441, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(B0.k4_2.a)).h, composer, 0, 0, 65534);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 27: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Plain TextButton body, the last one without a color.
                    B0.b4_2.b(j8_2.a(2131821214, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            case 28: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    // Field w of the t0_2 lookup is the color here, in place of field s used in
                    // cases 3, 4 and 14; the color-only call ends with 131066.
                    B0.b4_2.b(j8_2.a(2131821027, composer), null, ((B0.r0_2) composer.k(B0.t0_2.a)).w, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            // Any index outside 0 to 28 lands here. It mirrors case 28 but uses case 21's string
            // id.
            default: {
                m0.V_2 buttonScope = (m0.V_2) rawScope;
                E0.o_2 composer = (E0.o_2) rawComposer;
                int flags = (Integer) rawFlags;
                Intrinsics.checkNotNullParameter(buttonScope, "$this$TextButton");
                if (composer.P(flags & 1, (flags & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(2131821014, composer), null, ((B0.r0_2) composer.k(B0.t0_2.a)).w, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                } else {
                    composer.S();
                }
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Renders one small piece of UI from a single string, with the piece chosen by caseIndex inside f.
 * Most cases first pass the changed-flags integer to composer.P and then either draw or call S.
 * Cases 6 to 9 instead forward the text to a screen function with flags from E0.b_2.A(1). Case 0
 * keeps a shared icon vector in the static field Q5.J_2.a, building it on first use and reusing it
 * afterwards.
 */
package app.renbero.chat;

import B0.R0_2;
import B0.b4_2;
import B0.j4_2;
import B0.k4_2;

import P5.j8_2;
import P5.x0_2;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.screens.TransferScreenKt;

/**
 * Holds only the branch index and the text, and both are final, so one instance always renders the
 * same branch.
 */
public final class AcceptedAnswer implements H6.e_2 {
    /**
     * Values 0 to 10 select their own case in f; any other value, including a negative one,
     * reaches the default branch, which draws the same plain text as case 10.
     */
    public final int caseIndex;
    /**
     * May be null; cases 4 and 5 test for that, and the other cases pass it on unchanged.
     */
    public final String text;

    public AcceptedAnswer(String str, int i) {
        this.caseIndex = i;
        this.text = str;
    }

    /**
     * Behaves like the two-argument constructor; tag is accepted but never stored or read.
     */
    public AcceptedAnswer(String str, int tag, int i) {
        this.caseIndex = i;
        this.text = str;
    }

    /**
     * Every branch casts obj to E0.o_2 and obj2 to Integer, so other argument types throw
     * ClassCastException and a null obj2 throws NullPointerException when unboxed. Every branch
     * returns the shared s6.x_2.a value.
     */
    @Override
    public final Object f(Object obj, Object obj2) {
        String str = this.text;
        s6.x_2 unit = s6.x_2.a;
        switch (this.caseIndex) {
            case 0: {
                E0.o_2 composer = (E0.o_2) obj;
                int changed = (Integer) obj2;
                // The first argument is the lowest bit of changed, and the second is false only
                // when the two low bits equal 2. For example, changed 6 gives (0, false) and
                // changed 5 gives (1, true). When P returns false nothing is drawn and S is called
                // instead.
                if (composer.P(changed & 1, (changed & 3) != 2)) {
                    // Lazily builds and caches the "help outline" icon
                    d1.e_2 helpOutline = Q5.J_2.a;
                    // The vector is built only while the static cache is null; once it is stored,
                    // later calls and other instances reuse it, so edits to the path below appear
                    // only when the cache is empty.
                    if (helpOutline == null) {
                        d1.d_2 imageVectorBuilder = new d1.d_2("Filled.HelpOutline", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int defaultFillType = app.core.wrapper.G_2.a;
                        X0.I_2 fill = new X0.I_2(X0.p_2.b);
                        // The path calls fall into four groups, each starting with i and ending
                        // with a; path.a, read after all of them, is what gets handed to the
                        // builder.
                        A4.u_2 path = new A4.u_2(1);
                        path.i(11.0F, 18.0F);
                        path.e(2.0F);
                        path.n(-2.0F);
                        path.e(-2.0F);
                        path.n(2.0F);
                        path.a();
                        path.i(12.0F, 2.0F);
                        path.b(6.48F, 2.0F, 2.0F, 6.48F, 2.0F, 12.0F);
                        path.k(4.48F, 10.0F, 10.0F, 10.0F);
                        path.k(10.0F, -4.48F, 10.0F, -10.0F);
                        path.j(17.52F, 2.0F, 12.0F, 2.0F);
                        path.a();
                        path.i(12.0F, 20.0F);
                        path.c(-4.41F, 0.0F, -8.0F, -3.59F, -8.0F, -8.0F);
                        path.k(3.59F, -8.0F, 8.0F, -8.0F);
                        path.k(8.0F, 3.59F, 8.0F, 8.0F);
                        path.k(-3.59F, 8.0F, -8.0F, 8.0F);
                        path.a();
                        path.i(12.0F, 6.0F);
                        path.c(-2.21F, 0.0F, -4.0F, 1.79F, -4.0F, 4.0F);
                        path.e(2.0F);
                        path.c(0.0F, -1.1F, 0.9F, -2.0F, 2.0F, -2.0F);
                        path.k(2.0F, 0.9F, 2.0F, 2.0F);
                        path.c(0.0F, 2.0F, -3.0F, 1.75F, -3.0F, 5.0F);
                        path.e(2.0F);
                        path.c(0.0F, -2.25F, 3.0F, -2.5F, 3.0F, -5.0F);
                        path.c(0.0F, -2.21F, -1.79F, -4.0F, -4.0F, -4.0F);
                        path.a();
                        d1.d_2.a(imageVectorBuilder, path.a, 0, fill);
                        helpOutline = imageVectorBuilder.b();
                        Q5.J_2.a = helpOutline;
                    }
                    R0_2.a(helpOutline, str, null, 0L, composer, 0, 12);
                } else {
                    composer.S();
                }
                return unit;
            }
            case 1: {
                E0.o_2 composer2 = (E0.o_2) obj;
                int changed2 = (Integer) obj2;
                if (composer2.P(changed2 & 1, (changed2 & 3) != 2)) {
                    E1.m_2 fontWeight = E1.p_2.d;
                    // Makes the same text call as case 10, but with the font weight from E1.p_2.d
                    // in the sixth argument and a different final mask.
                    b4_2.b(str, null, 0L, 0L, null, fontWeight, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131006);
                } else {
                    composer2.S();
                }
                return unit;
            }
            case 2: {
                E0.o_2 composer3 = (E0.o_2) obj;
                int changed3 = (Integer) obj2;
                if (composer3.P(changed3 & 1, (changed3 & 3) != 2)) {
                    // Passes 1 in the twelfth argument and 3072 as the second flag word, where
                    // case 10 passes 0 in both places.
                    b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 1, 0, null, composer3, 0, 3072, 122878);
                } else {
                    composer3.S();
                }
                return unit;
            }
            case 3: {
                E0.o_2 composer4 = (E0.o_2) obj;
                int changed4 = (Integer) obj2;
                if (composer4.P(changed4 & 1, (changed4 & 3) != 2)) {
                    // The style is the g field of the value composer4.k returns for the key
                    // k4_2.a, and it is read again on every pass.
                    A1.N_2 textStyle = ((j4_2) composer4.k(k4_2.a)).g;
                    b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer4, 0, 0, 65534);
                } else {
                    composer4.S();
                }
                return unit;
            }
            case 4: {
                E0.o_2 composer5 = (E0.o_2) obj;
                int changed5 = (Integer) obj2;
                if (composer5.P(1 & changed5, (changed5 & 3) != 2)) {
                    // A null text is replaced by the string x0_2.i returns for resource
                    // 2131820810. A non-null text is kept, and the composer's X and p(false) calls
                    // are made instead, under key 427005809.
                    if (str == null) {
                        str = x0_2.i(composer5, 427006305, 2131820810, composer5, false);
                    } else {
                        composer5.X(427005809);
                        composer5.p(false);
                    }
                    A1.N_2 textStyle2 = ((j4_2) composer5.k(k4_2.a)).o;
                    // Unlike the other text cases, this one passes a modifier built from Q0.o_2.a
                    // with 7 and 5, plus 48 in the first flag word.
                    b4_2.b(str, androidx.compose.foundation.layout.a_2.i(Q0.o_2.a, 7, 5), 0L, 0L, null, null, 0L, null, 0L, 0, false, 2, 0, textStyle2, composer5, 48, 3072, 57340);
                } else {
                    composer5.S();
                }
                return unit;
            }
            case 5: {
                E0.o_2 composer6 = (E0.o_2) obj;
                int changed6 = (Integer) obj2;
                if (composer6.P(changed6 & 1, (changed6 & 3) != 2)) {
                    // The text itself is never shown here; only whether it is null matters. Null
                    // picks resource 2131820970 for j8_2.a, and any string, even an empty one,
                    // picks 2131820858.
                    b4_2.b(j8_2.a(str == null ? 2131820970 : 2131820858, composer6), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer6, 0, 0, 131070);
                } else {
                    composer6.S();
                }
                return unit;
            }
            // Cases 6 to 9 skip the P check and ignore obj2 apart from unboxing it. They forward
            // the text with flags from E0.b_2.A(1).
            case 6: {
                E0.o_2 composer7 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags = E0.b_2.A(1);
                AccountScreenKt.showSectionTitle(str, composer7, updateChangedFlags);
                return unit;
            }
            case 7: {
                E0.o_2 composer8 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = E0.b_2.A(1);
                TransferScreenKt.showQrCode(str, composer8, updateChangedFlags2);
                return unit;
            }
            case 8: {
                E0.o_2 composer9 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = E0.b_2.A(1);
                TransferScreenKt.showDetailRow(str, composer9, updateChangedFlags3);
                return unit;
            }
            // Makes exactly the same call as case 8.
            case 9: {
                E0.o_2 composer10 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags4 = E0.b_2.A(1);
                TransferScreenKt.showDetailRow(str, composer10, updateChangedFlags4);
                return unit;
            }
            case 10: {
                E0.o_2 composer11 = (E0.o_2) obj;
                int changed11 = (Integer) obj2;
                if (composer11.P(changed11 & 1, (changed11 & 3) != 2)) {
                    b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer11, 0, 0, 131070);
                } else {
                    composer11.S();
                }
                return unit;
            }
            // Identical to case 10.
            default: {
                E0.o_2 composer12 = (E0.o_2) obj;
                int changed12 = (Integer) obj2;
                if (composer12.P(changed12 & 1, (changed12 & 3) != 2)) {
                    b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer12, 0, 0, 131070);
                } else {
                    composer12.S();
                }
                return unit;
            }
        }
    }
}

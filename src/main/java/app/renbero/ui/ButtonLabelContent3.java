/*
 * Supplies the label content for eight slots, chosen by $kind, each driven by the value held in
 * $flagState. Every case first passes bits of the changed mask to composer.P and only produces
 * content when that call returns true; otherwise it calls composer.S. Each case then picks one of
 * two string resources from the flag and passes the string on together with the composer. Every
 * path returns kotlin.Unit.INSTANCE.
 */
package app.renbero.ui;

import P5.j8_2;

public final class ButtonLabelContent3 implements H6.f_2 {
    public final int $kind;
    public final E0.Z_2 $flagState;

    public ButtonLabelContent3(E0.Z_2 flagState, int kind) {
        this.$kind = kind;
        this.$flagState = flagState;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        // What $flagState must hold depends on the case: cases 0 and 1 read a Number as a long,
        // cases 2 and 5 to 7 and default cast to Boolean, and cases 3 and 4 go through
        // AccountScreenKt.readFlag.
        switch (this.$kind) {
            case 0: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                // The second argument is false only when bit 4 is set and bit 0 is clear: 16 gives
                // false, while 17 and 0 both give true.
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    String str;
                    // A long of zero adds the "✓ " prefix to resource 2131820800; case 1 below
                    // uses the same resource pattern with the test inverted, marking a nonzero
                    // value.
                    if (((Number) this.$flagState.getValue()).longValue() == 0L) {
                        composer.X(720467910);
                        str = "✓ " + j8_2.a(2131820800, composer);
                        composer.p(false);
                    } else {
                        // The unmarked string goes through P5.x0_2.i with the same resource id and
                        // a different key from the marked branch.
                        str = P5.x0_2.i(composer, 720469791, 2131820800, composer, false);
                    }
                    B0.b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    String str;
                    if (((Number) this.$flagState.getValue()).longValue() != 0L) {
                        composer.X(1110475051);
                        str = "✓ " + j8_2.a(2131820801, composer);
                        composer.p(false);
                    } else {
                        str = P5.x0_2.i(composer, 1110476804, 2131820801, composer, false);
                    }
                    B0.b4_2.b(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    // Unlike the other cases, the chosen string is passed to
                    // AccountScreenKt.TitledBox rather than to B0.b4_2.b.
                    AccountScreenKt.TitledBox(j8_2.a(((Boolean) this.$flagState.getValue()).booleanValue() ? 2131820729 : 2131821192, composer), composer, 0);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    // Cases 3 and 4 read the flag through AccountScreenKt.readFlag rather than
                    // casting the state value themselves.
                    B0.b4_2.b(j8_2.a(AccountScreenKt.readFlag(this.$flagState) ? 2131821074 : 2131821071, composer), null, 0L, 0L, null, null, 0L, null,
                            0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(AccountScreenKt.readFlag(this.$flagState) ? 2131821069 : 2131821076, composer), null, 0L, 0L, null, null, 0L, null,
                            0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(((Boolean) this.$flagState.getValue()).booleanValue() ? 2131821738 : 2131821734, composer), null,
                            0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(((Boolean) this.$flagState.getValue()).booleanValue() ? 2131821551 : 2131821552, composer), null,
                            0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(((Boolean) this.$flagState.getValue()).booleanValue() ? 2131821596 : 2131821597, composer), null,
                            0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
            // Any $kind outside 0 to 7, such as 8 or -1, lands here and uses the 2131821665 and
            // 2131821625 pair.
            default: {
                E0.o_2 composer = (E0.o_2) obj2;
                int intValue = (Integer) obj3;
                if (composer.P(intValue & 1, (intValue & 17) != 16)) {
                    B0.b4_2.b(j8_2.a(((Boolean) this.$flagState.getValue()).booleanValue() ? 2131821665 : 2131821625, composer), null,
                            0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

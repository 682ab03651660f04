/*
 * Adapts a three-argument callable into a call to SettingsScreen.settingsScreenContent. d casts
 * its arguments to an m0.N_2 box scope, an E0.o_2 composer and an int, and passes them last, after
 * the app, the context, a d.i value and 26 captured states. Nothing is computed here: every other
 * value comes from the constructor and is forwarded unchanged on each call, and d always returns
 * s6.x_2.a.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;

public final class ScreenHostLambda implements H6.f_2 {
    public final RenbeRoApp $app;
    public final Context $context;
    /**
     * Holds the d.i value passed as dialogHostState, despite the field name.
     */
    public final d.i $dialStatus;
    public final E0.Z_2 $dialStatus$delegate;
    /**
     * Fields are declared in text order ($1, $10, $11 and so on, then $2, $20), but the
     * constructor fills them and d forwards them in numeric order, so go by the suffix, not by the
     * position in this list.
     */
    public final E0.Z_2 $dialStatus$delegate$1;
    public final E0.Z_2 $dialStatus$delegate$10;
    public final E0.Z_2 $dialStatus$delegate$11;
    public final E0.Z_2 $dialStatus$delegate$12;
    public final E0.Z_2 $dialStatus$delegate$13;
    public final E0.Z_2 $dialStatus$delegate$14;
    public final E0.Z_2 $dialStatus$delegate$15;
    public final E0.Z_2 $dialStatus$delegate$16;
    public final E0.Z_2 $dialStatus$delegate$17;
    public final E0.Z_2 $dialStatus$delegate$18;
    public final E0.Z_2 $dialStatus$delegate$19;
    public final E0.Z_2 $dialStatus$delegate$2;
    public final E0.Z_2 $dialStatus$delegate$20;
    public final E0.Z_2 $dialStatus$delegate$21;
    public final E0.Z_2 $dialStatus$delegate$22;
    public final E0.Z_2 $dialStatus$delegate$23;
    public final E0.Z_2 $dialStatus$delegate$24;
    public final E0.Z_2 $dialStatus$delegate$25;
    public final E0.Z_2 $dialStatus$delegate$3;
    public final E0.Z_2 $dialStatus$delegate$4;
    public final E0.Z_2 $dialStatus$delegate$5;
    public final E0.Z_2 $dialStatus$delegate$6;
    public final E0.Z_2 $dialStatus$delegate$7;
    public final E0.Z_2 $dialStatus$delegate$8;
    public final E0.Z_2 $dialStatus$delegate$9;

    /**
     * mutableState goes into $dialStatus$delegate and each mutableStateN into suffix N-1, so
     * mutableState11 lands in $10 and mutableState26 in $25.
     */
    public ScreenHostLambda(RenbeRoApp renbeRoApp, H6.a_2 function0, Context context, d.i dialogHostState, E0.Z_2 mutableState, H6.a_2 function02, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5, E0.Z_2 mutableState6, E0.Z_2 mutableState7, E0.Z_2 mutableState8, E0.Z_2 mutableState9, E0.Z_2 mutableState10, E0.Z_2 mutableState11, E0.Z_2 mutableState12, E0.Z_2 mutableState13, E0.Z_2 mutableState14, E0.Z_2 mutableState15, E0.Z_2 mutableState16, E0.Z_2 mutableState17, E0.Z_2 mutableState18, E0.Z_2 mutableState19, E0.Z_2 mutableState20, E0.Z_2 mutableState21, E0.Z_2 mutableState22, E0.Z_2 mutableState23, E0.Z_2 mutableState24, E0.Z_2 mutableState25, E0.Z_2 mutableState26) {
        this.$app = renbeRoApp;
        this.$context = context;
        this.$dialStatus = dialogHostState;
        this.$dialStatus$delegate = mutableState;
        this.$dialStatus$delegate$1 = mutableState2;
        this.$dialStatus$delegate$2 = mutableState3;
        this.$dialStatus$delegate$3 = mutableState4;
        this.$dialStatus$delegate$4 = mutableState5;
        this.$dialStatus$delegate$5 = mutableState6;
        this.$dialStatus$delegate$6 = mutableState7;
        this.$dialStatus$delegate$7 = mutableState8;
        this.$dialStatus$delegate$8 = mutableState9;
        this.$dialStatus$delegate$9 = mutableState10;
        this.$dialStatus$delegate$10 = mutableState11;
        this.$dialStatus$delegate$11 = mutableState12;
        this.$dialStatus$delegate$12 = mutableState13;
        this.$dialStatus$delegate$13 = mutableState14;
        this.$dialStatus$delegate$14 = mutableState15;
        this.$dialStatus$delegate$15 = mutableState16;
        this.$dialStatus$delegate$16 = mutableState17;
        this.$dialStatus$delegate$17 = mutableState18;
        this.$dialStatus$delegate$18 = mutableState19;
        this.$dialStatus$delegate$19 = mutableState20;
        this.$dialStatus$delegate$20 = mutableState21;
        this.$dialStatus$delegate$21 = mutableState22;
        this.$dialStatus$delegate$22 = mutableState23;
        this.$dialStatus$delegate$23 = mutableState24;
        this.$dialStatus$delegate$24 = mutableState25;
        this.$dialStatus$delegate$25 = mutableState26;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        // The casts expect a box scope, a composer and a boxed Integer in that order; any other
        // type throws ClassCastException.
        m0.N_2 boxScope = (m0.N_2) obj;
        E0.o_2 composer = (E0.o_2) obj2;
        int changed = (Integer) obj3;
        // States go out as $dialStatus$delegate, then $1 through $25 in order. Adding or removing
        // one requires changing the fields, the constructor and this call together so that
        // positions stay aligned.
        SettingsScreen.settingsScreenContent(this.$app, this.$context, this.$dialStatus, this.$dialStatus$delegate, this.$dialStatus$delegate$1, this.$dialStatus$delegate$2, this.$dialStatus$delegate$3, this.$dialStatus$delegate$4, this.$dialStatus$delegate$5, this.$dialStatus$delegate$6, this.$dialStatus$delegate$7, this.$dialStatus$delegate$8, this.$dialStatus$delegate$9, this.$dialStatus$delegate$10, this.$dialStatus$delegate$11, this.$dialStatus$delegate$12, this.$dialStatus$delegate$13, this.$dialStatus$delegate$14, this.$dialStatus$delegate$15, this.$dialStatus$delegate$16, this.$dialStatus$delegate$17, this.$dialStatus$delegate$18, this.$dialStatus$delegate$19, this.$dialStatus$delegate$20, this.$dialStatus$delegate$21, this.$dialStatus$delegate$22, this.$dialStatus$delegate$23, this.$dialStatus$delegate$24, this.$dialStatus$delegate$25, boxScope, composer, changed);
        return s6.x_2.a;
    }
}

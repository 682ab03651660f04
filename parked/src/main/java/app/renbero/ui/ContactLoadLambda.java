/*
 * Packs one of three sets of captured arguments into a two-argument callable. The constructor that
 * ran picks the set and records it in variant. Variants 0 and 1 each keep a built action across
 * calls. They OR together the change flags of some captured values, build a new SearchSubmitAction
 * or ShareLocationAction only when a flag is set or M returns E0.k_2.a, store it with h0, and hand
 * it to B0.z2_2.k with a fixed ComposableSingletons lambda. Variant 2 forwards every captured
 * value to AccountScreenKt.TransferScreen. Field names follow variant 0, so other variants keep
 * unrelated types in them.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.transfer.FileTransferService;

import java.util.List;
import java.util.Set;

public final class ContactLoadLambda implements H6.e_2 {
    /**
     * Set only by the constructors, to 0, 1 or 2; f switches on it, so the runtime type of each
     * field depends on this value.
     */
    public final int variant;
    public final boolean $sms;
    /**
     * Holds a Context in variants 0 and 1, and the Set handed to TransferScreen in variant 2.
     */
    public final Object $context;
    /**
     * Holds a T6.y_2 in variant 0, the first Double in variant 1 and a FileTransferService in
     * variant 2.
     */
    public final Object $scope;
    public final Object $app;
    public final String $peerId;
    public final Object $dialStatus$delegate;
    public final Object $dialStatus$delegate$1;
    public final Object $dialStatus$delegate$2;
    public final Object $dialStatus$delegate$3;
    public final Object $dialStatus$delegate$4;
    /**
     * Holds the sixth state in variant 0, the second Double in variant 1 and the M0.f_2 icon in
     * variant 2.
     */
    public final Object $dialStatus$delegate$5;

    /**
     * The six states fill $dialStatus$delegate through $5 in the same order in which f later hands
     * them to SearchSubmitAction.
     */
    public ContactLoadLambda(E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5, E0.Z_2 mutableState6, T6.y_2 coroutineScope, Context context, RenbeRoApp renbeRoApp, String str, boolean z) {
        this.variant = 0;
        this.$sms = z;
        this.$context = context;
        this.$scope = coroutineScope;
        this.$app = renbeRoApp;
        this.$peerId = str;
        this.$dialStatus$delegate = mutableState;
        this.$dialStatus$delegate$1 = mutableState2;
        this.$dialStatus$delegate$2 = mutableState3;
        this.$dialStatus$delegate$3 = mutableState4;
        this.$dialStatus$delegate$4 = mutableState5;
        this.$dialStatus$delegate$5 = mutableState6;
    }

    /**
     * Only five states are taken here, because $dialStatus$delegate$5 holds the second Double; f
     * must cast it to Double in this variant, not to a state.
     */
    public ContactLoadLambda(Double d, Double d2, RenbeRoApp renbeRoApp, String str, Context context, boolean z, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5) {
        this.variant = 1;
        this.$scope = d;
        this.$dialStatus$delegate$5 = d2;
        this.$app = renbeRoApp;
        this.$peerId = str;
        this.$context = context;
        this.$sms = z;
        this.$dialStatus$delegate = mutableState;
        this.$dialStatus$delegate$1 = mutableState2;
        this.$dialStatus$delegate$2 = mutableState3;
        this.$dialStatus$delegate$3 = mutableState4;
        this.$dialStatus$delegate$4 = mutableState5;
    }

    /**
     * Fields keep the TransferScreen arguments in the order in which f passes them back out.
     */
    public ContactLoadLambda(String str, Set set, FileTransferService fileTransferService, H6.a_2 function0, H6.c_2 function1, boolean z, H6.a_2 function02, List list, H6.c_2 function12, H6.c_2 function13, M0.f_2 composableIcon, int i) {
        this.variant = 2;
        this.$peerId = str;
        this.$context = set;
        this.$scope = fileTransferService;
        this.$app = function0;
        this.$dialStatus$delegate = function1;
        this.$sms = z;
        this.$dialStatus$delegate$1 = function02;
        this.$dialStatus$delegate$2 = list;
        this.$dialStatus$delegate$3 = function12;
        this.$dialStatus$delegate$4 = function13;
        this.$dialStatus$delegate$5 = composableIcon;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                E0.o_2 composer = (E0.o_2) obj;
                int changed = (Integer) obj2;
                // P gets bit 0 of changed and whether the low two bits differ from 2. For changed
                // = 2 the second argument is false; for changed = 3 it is true. When P returns
                // false, only S runs and nothing is built.
                if (composer.P(changed & 1, (changed & 3) != 2)) {
                    boolean sms = this.$sms;
                    // Only sms, context, scope, app and peerId feed the change check. The six
                    // states are not compared, so replacing one of them alone does not cause a new
                    // action to be built.
                    boolean zChanged = composer.h(sms);
                    Context context = (Context) this.$context;
                    boolean zChangedInstance = zChanged | composer.i(context);
                    T6.y_2 coroutineScope = (T6.y_2) this.$scope;
                    boolean zChangedInstance2 = zChangedInstance | composer.i(coroutineScope);
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.$app;
                    boolean zChangedInstance3 = zChangedInstance2 | composer.i(renbeRoApp);
                    String str = this.$peerId;
                    boolean zChanged2 = zChangedInstance3 | composer.g(str);
                    Object objRememberedValue = composer.M();
                    // A new SearchSubmitAction is built when any compared value changed or when M
                    // yields the E0.k_2.a marker; otherwise the stored action is reused.
                    if (zChanged2 || objRememberedValue == E0.k_2.a) {
                        objRememberedValue = new SearchSubmitAction((E0.Z_2) this.$dialStatus$delegate, (E0.Z_2) this.$dialStatus$delegate$1, (E0.Z_2) this.$dialStatus$delegate$2, (E0.Z_2) this.$dialStatus$delegate$3, (E0.Z_2) this.$dialStatus$delegate$4, (E0.Z_2) this.$dialStatus$delegate$5, coroutineScope, context, renbeRoApp, str, sms);
                        composer.h0(objRememberedValue);
                    }
                    // The third argument is fixed to false here, while variant 1 passes $sms in
                    // that position.
                    B0.z2_2.k((H6.a_2) objRememberedValue, null, false, null, null, null, ComposableSingletons.lambda179, composer, 805306368, 510);
                } else {
                    composer.S();
                }
                // Every branch returns the shared s6.x_2.a value.
                return s6.x_2.a;
            case 1:
                E0.o_2 composer2 = (E0.o_2) obj;
                int changed2 = (Integer) obj2;
                if (composer2.P(changed2 & 1, (changed2 & 3) != 2)) {
                    Double d = (Double) this.$scope;
                    // The two Doubles are compared through g, then app, peerId and context. $sms
                    // is not part of this check but is read fresh for the k call on every pass.
                    boolean zChanged3 = composer2.g(d);
                    Double d2 = (Double) this.$dialStatus$delegate$5;
                    boolean zChanged4 = zChanged3 | composer2.g(d2);
                    RenbeRoApp renbeRoApp2 = (RenbeRoApp) this.$app;
                    boolean zChangedInstance4 = zChanged4 | composer2.i(renbeRoApp2);
                    String str2 = this.$peerId;
                    boolean zChanged5 = zChangedInstance4 | composer2.g(str2);
                    Context context2 = (Context) this.$context;
                    boolean zChangedInstance5 = zChanged5 | composer2.i(context2);
                    Object objRememberedValue2 = composer2.M();
                    if (zChangedInstance5 || objRememberedValue2 == E0.k_2.a) {
                        objRememberedValue2 = new ShareLocationAction(d, d2, renbeRoApp2, str2, context2, (E0.Z_2) this.$dialStatus$delegate, (E0.Z_2) this.$dialStatus$delegate$1, (E0.Z_2) this.$dialStatus$delegate$2, (E0.Z_2) this.$dialStatus$delegate$3, (E0.Z_2) this.$dialStatus$delegate$4);
                        composer2.h0(objRememberedValue2);
                    }
                    B0.z2_2.k((H6.a_2) objRememberedValue2, null, this.$sms, null, null, null, ComposableSingletons.lambda183, composer2, 805306368, 506);
                } else {
                    composer2.S();
                }
                return s6.x_2.a;
            default:
                E0.o_2 composer3 = (E0.o_2) obj;
                ((Integer) obj2).intValue();
                // Arguments leave in the order in which the variant 2 constructor took them. The
                // final int comes from E0.b_2.A with a fixed constant, not from obj2.
                AccountScreenKt.TransferScreen(this.$peerId, (Set) this.$context, (FileTransferService) this.$scope, (H6.a_2) this.$app, (H6.c_2) this.$dialStatus$delegate, this.$sms, (H6.a_2) this.$dialStatus$delegate$1, (List) this.$dialStatus$delegate$2, (H6.c_2) this.$dialStatus$delegate$3, (H6.c_2) this.$dialStatus$delegate$4, (M0.f_2) this.$dialStatus$delegate$5, composer3, E0.b_2.A(24577));
                return s6.x_2.a;
        }
    }
}

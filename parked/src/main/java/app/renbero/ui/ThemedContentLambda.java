/*
 * Composes content through B0.z_2.b. It reads colour fields n and o from the B0.r0_2 that
 * composer.k returns for B0.t0_2.a and turns them into B0.h4_2 colours. It then wraps three inner
 * lambdas, TopBarTitleLambda, ChatHeaderLambda and TopBarContent, with M0.l_2.d, and passes them
 * together with the colours. The captured values flow only into those inner lambdas.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.chat.ChatHeaderLambda;

public final class ThemedContentLambda implements H6.e_2 {
    public final Context $context;
    public final E0.Z_2 $dialStatus$delegate;
    public final H6.a_2 $dialStatus$delegate$1;
    /**
     * Holds the d.i value passed as dialogHostState, despite the field name, and is forwarded to
     * TopBarContent.
     */
    public final d.i $isBusy$delegate;
    public final E0.Z_2 $onContactClick;
    public final E0.Z_2 $onDeleteContact;
    public final E0.Z_2 $selectedAccent$delegate;
    public final H6.a_2 $showCloseButton;
    public final E0.Z_2 $showDeleteConfirm$delegate;
    public final boolean $showFilePicker;

    public ThemedContentLambda(boolean z, E0.Z_2 mutableState, H6.a_2 function0, E0.Z_2 mutableState2, H6.a_2 function02, Context context, d.i dialogHostState, E0.Z_2 mutableState5, E0.Z_2 mutableState6, E0.Z_2 mutableState7) {
        this.$showFilePicker = z;
        this.$onContactClick = mutableState;
        this.$showCloseButton = function0;
        this.$dialStatus$delegate = mutableState2;
        this.$dialStatus$delegate$1 = function02;
        this.$context = context;
        this.$isBusy$delegate = dialogHostState;
        this.$showDeleteConfirm$delegate = mutableState5;
        this.$selectedAccent$delegate = mutableState6;
        this.$onDeleteContact = mutableState7;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        int changed = (Integer) obj2;
        // When P returns false, S is called and no colours or lambdas are built.
        if (composer.P(changed & 1, (changed & 3) != 2)) {
            float defaultsValue = B0.i4_2.a;
            E0.W0_2 localColors = B0.t0_2.a;
            // Fields n and o are read through two separate k calls and passed with the fixed flag
            // 22 to B0.i4_2.b.
            B0.h4_2 buttonColors = B0.i4_2.b(((B0.r0_2) composer.k(localColors)).n, ((B0.r0_2) composer.k(localColors)).o, composer, 22);
            TopBarTitleLambda titleLambda = new TopBarTitleLambda(this.$showFilePicker, this.$onContactClick, 1);
            // Each M0.l_2.d call gets its own fixed integer alongside the lambda and the composer.
            M0.f_2 composableLambdaComposableLambda = M0.l_2.d(-937464836, titleLambda, composer);
            // $onContactClick reaches both TopBarTitleLambda, with 1, and ChatHeaderLambda, with
            // 24.
            ChatHeaderLambda chatHeaderLambda = new ChatHeaderLambda(this.$onContactClick, 24);
            M0.f_2 composableLambdaComposableLambda3 = M0.l_2.d(-1011049414, chatHeaderLambda, composer);
            // TopBarContent receives every remaining captured value, including $showFilePicker and
            // $onDeleteContact.
            TopBarContent topBarContent = new TopBarContent(this.$showCloseButton, this.$dialStatus$delegate, this.$dialStatus$delegate$1, this.$context, this.$isBusy$delegate, this.$showDeleteConfirm$delegate, this.$selectedAccent$delegate, this.$showFilePicker, this.$onDeleteContact);
            B0.z_2.b(composableLambdaComposableLambda, null, composableLambdaComposableLambda3, M0.l_2.d(1712205233, topBarContent, composer), 0.0f, null, buttonColors, composer, 3462, 178);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}

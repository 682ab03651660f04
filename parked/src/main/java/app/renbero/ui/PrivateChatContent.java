/*
 * Fills the private chat screen inside the given padding. It lays out three action entries (new
 * chat, files, add chat), each bound to one callback and followed by its string label, then a
 * status area. The status area shows the empty-chats text when hasPeers is false, and a consent
 * prompt when there are peers but no pairing records. Otherwise it shows one ConsentContent block
 * per pairing record, whose accepted flag is read from the app's ConsentStore. Everything runs
 * only when the composer.P gate passes; otherwise composer.S is called.
 */
package app.renbero.ui;

import P5.L5_2;
import P5.j8_2;

import app.renbero.RenbeRoApp;
import app.renbero.R;

import approvals.ConsentHolder;
import certs.CertIdentity;
import dallavex.DeviceCertBody;
import app.renbero.chat.ConsentContent;
import consent.ConsentStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import pairing.PairingRecord;

import java.util.Iterator;
import java.util.List;

public final class PrivateChatContent implements Function3 {
    public PrivateChatContent(Function0 onPrimaryAction, boolean hasPeers, Function0 onFileAction,
        Function0 onOtherAction, List<PairingRecord> peers, RenbeRoApp app, E0.Z_2 state) {
        this.onPrimaryAction = onPrimaryAction; this.hasPeers = hasPeers; this.onFileAction = onFileAction;
        this.onOtherAction = onOtherAction; this.peers = peers; this.app = app; this.state = state;
    }

    public final RenbeRoApp app;
    public final E0.Z_2 state;
    public final Function0 onOtherAction;
    public final Function0 onFileAction;
    public final boolean hasPeers;
    public final Function0 onPrimaryAction;
    public final List<PairingRecord> peers;
    @Override public final Object invoke(Object paddingArg, Object composerArg, Object flagsArg) {
        m0.N_2 padding=(m0.N_2)paddingArg;
        E0.o_2 composer=(E0.o_2)composerArg;
        int flags=(Integer)flagsArg;
        Intrinsics.checkNotNullParameter(padding,"padding");
        // If the bits under mask 6 arrive clear, flags gets 4 or 2 from composer.g(padding). P's
        // second argument is false only when flags & 19 equals 18. For example, incoming 0 with g
        // false gives 2, and 2 & 19 = 2, so it is true.
        if((flags&6)==0) flags|=composer.g(padding)?4:2;
        if(composer.P(flags&1,(flags&19)!=18)){
            Q0.o_2 modifier=Q0.o_2.a;
            Q0.r_2 columnModifier=androidx.compose.foundation.layout.a_2.h(L5_2.b(
                androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c,padding),
                L5_2.a(composer)),16);
            m0.v_2 measurePolicy=m0.u_2.a(m0.k_2.h(12),Q0.c_2.X,composer,6);
            int key=composer.P;
            E0.m0_2 compositionLocal=composer.m();
            Q0.r_2 modifierChain=Q0.a_2.c(composer,columnModifier);
            p1.j_2.l2.getClass();
            p1.z_2 constructor=p1.i.b;
            composer.a0();
            if(composer.O) composer.l(constructor); else composer.k0();
            E0.b_2.x(composer,p1.i.e,measurePolicy);
            E0.b_2.x(composer,p1.i.d,compositionLocal);
            p1.h_2 updater=p1.i.f;
            if(composer.O||!Intrinsics.areEqual(composer.M(),Integer.valueOf(key)))
                com.google.crypto.tink.shaded.protobuf.a_2.s(key,composer,key,updater);
            E0.b_2.x(composer,p1.i.c,modifierChain);
            // Each of the three entries gets its own modifier from c_2.d(modifier, 1.0f), built on
            // the same base modifier.
            Q0.r_2 weighted=androidx.compose.foundation.layout.c_2.d(modifier,1.0f);
            M0.f_2 newChat=ComposableSingletons.lambda131;
            Function0 newChatAction=onPrimaryAction;
            boolean peersAvailable=hasPeers;
            // Only the new-chat entry receives hasPeers as its third argument; the files and
            // add-chat entries pass false there.
            B0.z2_2.b(newChatAction,weighted,peersAvailable,null,null,null,null,null,newChat,composer,805306416,504);
            B0.b4_2.b(j8_2.a(R.string.action_new_chat,composer),null,0L,0L,null,null,0L,null,0L,0,
                false,0,0,((B0.j4_2)composer.k(B0.k4_2.a)).l,composer,0,0,65534);
            Q0.r_2 filesWeighted=androidx.compose.foundation.layout.c_2.d(modifier,1.0f);
            M0.f_2 fileSend=B1Files();
            Q0.r_2 filesModifier=filesWeighted;
            Function0 fileAction=onFileAction;
            B0.z2_2.i(fileAction,filesModifier,false,null,null,null,null,fileSend,composer,805306416,508);
            B0.b4_2.b(j8_2.a(R.string.action_files,composer),null,0L,0L,null,null,0L,null,0L,0,false,0,0,
                ((B0.j4_2)composer.k(B0.k4_2.a)).l,composer,0,0,65534);
            Q0.r_2 otherWeighted=androidx.compose.foundation.layout.c_2.d(modifier,1.0f);
            M0.f_2 addPeers=ComposableSingletons.lambda133;
            B0.z2_2.i(onOtherAction,otherWeighted,false,null,null,null,null,addPeers,composer,805306416,508);
            B0.b4_2.b(j8_2.a(R.string.action_add_chat,composer),null,0L,0L,null,null,0L,null,0L,0,false,0,0,
                ((B0.j4_2)composer.k(B0.k4_2.a)).l,composer,0,0,65534);
            // Branch order matters: hasPeers false wins even when peers is non-empty, and the
            // consent prompt appears only when hasPeers is true and peers is empty.
            if(!peersAvailable){
                composer.X(-169013505);
                B0.b4_2.b(j8_2.a(R.string.chats_empty,composer),null,((B0.r0_2)
                        composer.k(B0.t0_2.a)).w,0L,null,null,0L,null,0L,0,false,0,0,
                    null,composer,0,0,131066);
                composer.p(false);
            } else if(peers.isEmpty()){
                composer.X(-168797745);
                B0.b4_2.b(j8_2.a(R.string.chat_consent_peer,composer),null,0L,0L,null,null,0L,null,0L,0,
                    false,0,0,null,composer,0,0,131070);
                composer.p(false);
            } else {
                composer.X(-168659547);
                // consentHolder() and isAccepted are called again for every record each time this
                // body runs.
                Iterator iterator=peers.iterator();
                while(iterator.hasNext()){
                    DeviceCertBody peer=((PairingRecord)iterator.next()).cert;
                    RenbeRoApp renbeRoApp=app;
                    ConsentHolder consentHolder=renbeRoApp.consentHolder();
                    CertIdentity identity=peer.identity;
                    // accepted is read here and handed to ConsentContent together with the cert,
                    // app and shared state, so each block gets the value from this pass.
                    boolean accepted=((ConsentStore)consentHolder.store).isAccepted(identity);
                    B0.z2_2.d(androidx.compose.foundation.layout.c_2.d(modifier,1.0f),null,null,null,
                        M0.l_2.d(-950161730,
                            new ConsentContent(peer,renbeRoApp,accepted,state),composer),composer,
                        196614,30);
                }
                composer.p(false);
            }
            // p(true) runs after whichever of the three status branches ran its own p(false).
            composer.p(true);
        } else composer.S();
        return Unit.INSTANCE;
    }

    /**
     * Returns ComposableSingletons.lambda132, the content given to the files entry.
     */
    private static M0.f_2 B1Files() { return ComposableSingletons.lambda132; }
}

/*
 * Coroutine body that runs all its work in one pass of invokeSuspend with no suspension points.
 * create builds a fresh instance bound to the continuation and stores the scope on it. Parsing the
 * peer hex or an id can fail; a failure is caught and leads to skipping rather than an exception.
 * Each id is turned into a READ_RECEIPT payload through the MeshNode before being sent.
 */
package app.renbero.ui;

import P5.E7_2;

import app.renbero.RenbeRoApp;
import app.renbero.crypto.PrivateMsgType;
import app.renbero.crypto.noise.NoiseSession;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.core.QueueClass;

import app.chat.PeerStateStore;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import pairing.IdTransform;
import app.renbero.delivery2.PeerInfo;
import app.renbero.dedup.SealedBox;
import selectors.KeySelector;

import java.util.List;

/**
 * Clears the unread state of the given peer and sends it a read receipt for each
 * listed id. Receipts go out as CONTROL traffic, encrypted with the Noise session
 * when one exists, otherwise sealed to the peer's known key.
 */
public final class ReadReceiptSender extends SuspendLambda
    implements Function2 {
    public ReadReceiptSender(RenbeRoApp app, String peerHex, List<String> peerIds,MeshNode mesh,
        Continuation continuation) {
        super(2, continuation);
        this.app = app;
        this.peerHex = peerHex;
        this.peerIds = peerIds;
        this.mesh=mesh;
    }

    public final String peerHex;
    public final MeshNode mesh;
    public final List<String> peerIds;
    public final RenbeRoApp app;
    @Override public final Object invoke(Object scope, Object continuation) {
        return ((ReadReceiptSender) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
    @Override public final Continuation create(Object scope, Continuation continuation) {
        ReadReceiptSender result=new ReadReceiptSender(app,peerHex,peerIds,mesh,continuation);
        // The scope is set on the new instance, which is the one whose invokeSuspend runs.
        result.scope=scope;
        return result;
    }
    public Object scope;

    @Override public final Object invokeSuspend(Object result) {
        CoroutineScope scope=(CoroutineScope)this.scope;
        E7_2.b(result);
        PeerStateStore peerStateStore=app.peerStateStore();
        // Unread state is cleared before any parsing, so it is cleared even when peerHex is not
        // valid hex.
        peerStateStore.setUnread(peerHex,null);
        Object receipt;
        // A thrown parse error is caught and passed through E7_2.a. A result that is an s6.j_2
        // becomes null, and a null peer skips every receipt instead of throwing.
        try {
            receipt=HexKt.hexToBytes(peerHex);
        } catch (Throwable e) {
            receipt=E7_2.a(e);
        }
        byte[] encodedPeer=receipt instanceof s6.j_2?null:(byte[])receipt;
        if(encodedPeer!=null){
            // The ids iterated below are peerIds after P6.l_2.b and P6.l_2.e with IdTransform(27)
            // and IdTransform(28), wrapped with KeySelector(27), not peerIds directly.
            P6.j_2 originalIds=P6.l_2.e(P6.l_2.b(
                t6.m_2.t(peerIds), new IdTransform(27)), new IdTransform(28));
            t6.b_2 iterator=new P6.b_2(originalIds.iterator(), new KeySelector(27));
            while(iterator.hasNext()){
                String id=(String)iterator.next();
                try {
                    receipt=HexKt.hexToBytes(id);
                } catch (Throwable e) {
                    receipt=E7_2.a(e);
                }
                // An id that fails to parse is skipped the same way, and the loop moves on to the
                // next one.
                byte[] originalId=receipt instanceof s6.j_2?null:
                    (byte[]) receipt;
                if(originalId!=null){
                    MeshNode meshNode=mesh;
                    // Both the peer id and the receipt id must be exactly 8 bytes; otherwise this
                    // id is skipped silently.
                    if(encodedPeer.length==8&&originalId.length==8){
                        // The payload carries the READ_RECEIPT type and the original id, with an
                        // empty byte array as the remaining argument.
                        byte[] plaintextReceipt=meshNode.buildPrivatePayload(PrivateMsgType.READ_RECEIPT,originalId,new byte[0]);
                        NoiseSession session=meshNode.noiseSessions.getSession(encodedPeer);
                        // An existing Noise session takes priority, and continue skips the sealed
                        // path, so each receipt is sent at most once.
                        if(session!=null){
                            meshNode.sendEncrypted(encodedPeer,session.encrypt(plaintextReceipt),
                                "read-receipt",QueueClass.CONTROL); continue;}
                        PeerInfo peer=meshNode.peers.find(encodedPeer);
                        // Without a session, the receipt is sealed to the peer's static key. An
                        // unknown peer or a missing key means nothing is sent for this id.
                        byte[] staticKey=peer!=null?peer.staticKey:null;
                        if(staticKey!=null) MeshNode.sendSealed$default(meshNode,encodedPeer,SealedBox.seal(
                            staticKey, plaintextReceipt), QueueClass.CONTROL, null, null, 56);
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}

/*
 * A no-argument callback that pushes a screen for the captured DmChat's peer onto the list.
 * Variant 0 pushes VerifyPeer; any other variant pushes TrustConsent. The peer hex is read from
 * the chat at call time.
 */
package app.renbero.chat;

public final class EntryAdder implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final DmChat chat;
    public final O0.s_2 list;

    public EntryAdder(DmChat dmChat, O0.s_2 list, int i) {
        this.variant = i;
        this.chat = dmChat;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.list.add(new VerifyPeer(this.chat.peerHex));
                return kotlin.Unit.INSTANCE;
            default:
                this.list.add(new TrustConsent(this.chat.peerHex));
                return kotlin.Unit.INSTANCE;
        }
    }
}

/*
 * Renders one entry of a keyed chat list: a key beginning with "poll:" is resolved against the
 * poll list and drawn as a poll summary, and any other key is matched to a chat card and handed to
 * the item content function. Poll interaction is on only when the active state is true, disabled
 * is false and enabled is true. Only the poll's creator receives the extra action. Callbacks are
 * remembered in the composer and rebuilt when the app, the conversation id or the poll changes.
 */
package app.renbero.ui;

import app.browser.DispatchLambda;
import app.renbero.RenbeRoApp;
import app.renbero.ui.screens.PeerScreenKt;
import chatui.ChatCallback;
import core.Unit;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import intrinsics.Intrinsics;
import app.chat.action.ResolvedConversationPoll;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import java.util.Iterator;
import java.util.List;

public final class PollItemContent implements ContentFunction3 {

    /**
     * Compared with each poll's creator id to decide whether the creator-only action is offered.
     */
    public final String localPeerIdHex;

    /**
     * Together with enabled and activeState, this flag gates poll interaction, and any one of the
     * three can switch it off.
     */
    public final boolean disabled;

    public final boolean enabled;

    public final RenbeRoApp app;

    public final String conversationId;

    /**
     * Chat cards searched by key for entries that are not polls.
     */
    public final List items;

    /**
     * Called with the matching card, the composer and flags 0.
     */
    public final ContentFunction3 itemContent;

    /**
     * Polls searched by id once the prefix is stripped.
     */
    public final List polls;

    public final MutableState activeState;

    public PollItemContent(String str, boolean z, boolean z2, RenbeRoApp renbeRoApp, String str2, List list, ContentFunction3 contentFunction3, List list2, MutableState mutableState) {
        this.localPeerIdHex = str;
        this.disabled = z;
        this.enabled = z2;
        this.app = renbeRoApp;
        this.conversationId = str2;
        this.items = list;
        this.itemContent = contentFunction3;
        this.polls = list2;
        this.activeState = mutableState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String str = (String) obj;
        Composer composer = (Composer) obj2;
        int iIntValue = ((Integer) obj3).intValue();
        Intrinsics.checkNotNullParameter(str, "key");
        int i2 = iIntValue;
        // When the caller leaves the key bits unset, the key's own change status is folded in: 4
        // if it changed, 2 if not.
        if ((iIntValue & 6) == 0) {
            i2 = iIntValue | (composer.changed(str) ? 4 : 2);
        }
        boolean z = true;
        // shouldExecute receives the force bit and whether the masked flags differ from 18; when
        // it returns false, the previous output is kept.
        if (composer.shouldExecute(i2 & 1, (i2 & 19) != 18)) {
            // Keys starting with "poll:" refer to a poll; all others to a regular chat card.
            String strRemovePrefix = StringUtils.removePrefix(str, "poll:");
            // The prefix is stripped first, and the result is discarded when the key does not
            // start with it; for "poll:abc" the search id becomes "abc".
            if (!StringUtils2.startsWith(str, "poll:", false)) {
                strRemovePrefix = null;
            }
            ResolvedConversationPoll resolvedConversationPoll = null;
            if (strRemovePrefix != null) {
                // The first poll with a matching id wins, and a poll key with no match falls
                // through to the chat-card search using the full key.
                Iterator it = this.polls.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (Intrinsics.areEqual(((ResolvedConversationPoll) next).id, strRemovePrefix)) {
                        resolvedConversationPoll = (ResolvedConversationPoll) next;
                        break;
                    }
                }
            }
            if (resolvedConversationPoll != null) {
                composer.startGroup(2093758140);
                // Interaction is on only when all three conditions hold at once.
                boolean z2 = (((Boolean) this.activeState.getValue()).booleanValue() && !this.disabled && this.enabled) ? z : false;
                RenbeRoApp renbeRoApp = this.app;
                boolean changedInstance = composer.changedInstance(renbeRoApp);
                String str2 = this.conversationId;
                boolean zChanged = changedInstance | composer.changed(str2) | composer.changedInstance(resolvedConversationPoll);
                Object objRememberedValue = composer.rememberedValue();
                EmptyMarker emptyMarker = ComposerCompanion.EMPTY;
                // The vote callback is rebuilt when the app, the conversation id or the poll
                // changes.
                if (zChanged || objRememberedValue == emptyMarker) {
                    objRememberedValue = new ChatCallback(renbeRoApp, str2, resolvedConversationPoll, 5);
                    composer.updateRememberedValue(objRememberedValue);
                }
                Function1 function1 = (Function1) objRememberedValue;
                String creatorPeerIdHex = resolvedConversationPoll.creatorPeerIdHex;
                String str3 = this.localPeerIdHex;
                Function0 function0;
                // When the local peer created the poll it gets a second remembered action; for
                // anyone else null is passed, and an empty group keeps a group in both branches.
                if (StringUtils2.textEquals(creatorPeerIdHex, str3)) {
                    composer.startGroup(2094372312);
                    boolean zChanged2 = composer.changedInstance(renbeRoApp) | composer.changed(str2) | composer.changedInstance(resolvedConversationPoll);
                    Object objRememberedValue2 = composer.rememberedValue();
                    if (zChanged2 || objRememberedValue2 == emptyMarker) {
                        objRememberedValue2 = new DispatchLambda(renbeRoApp, str2, resolvedConversationPoll, 9);
                        composer.updateRememberedValue(objRememberedValue2);
                    }
                    function0 = (Function0) objRememberedValue2;
                    composer.endGroup(false);
                } else {
                    composer.startGroup(2094793539);
                    composer.endGroup(false);
                    function0 = null;
                }
                PeerScreenKt.PeerSummaryBlock(resolvedConversationPoll, str3, z2, function1, function0, composer, 48);
                composer.endGroup(false);
            } else {
                composer.startGroup(2094856935);
                Iterator it2 = this.items.iterator();
                Object next2;
                while (true) {
                    if (!it2.hasNext()) {
                        next2 = null;
                        break;
                    }
                    next2 = it2.next();
                    // Uses the first card whose key equals the whole key.
                    if (Intrinsics.areEqual(((ChatCard) next2).getKey(), str)) {
                        break;
                    }
                }
                ChatCard chatCard = (ChatCard) next2;
                // When no card is found an empty group is emitted, so the entry draws nothing.
                if (chatCard != null) {
                    composer.startGroup(1037411022);
                    Integer numValueOf = 0;
                    this.itemContent.invoke(chatCard, composer, numValueOf);
                } else {
                    composer.startGroup(2041549800);
                }
                composer.endGroup(false);
                composer.endGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

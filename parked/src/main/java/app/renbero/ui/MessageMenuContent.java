/*
 * Supplies the items of a per-message DropdownMenu, each built by B0.r_2.b from a text lambda and
 * a click handler. Each handler is stored in the composer slot and rebuilt only when the slot
 * holds E0.k_2.a or a value it checks through composer.g or composer.i reports a change. Reply and
 * edit items appear only when allowedActions holds REPLY or EDIT. Copy, pin, forward and share are
 * always shown, with their fourth argument taken from allowedActions.contains. pinState is passed
 * to every handler except the first item's.
 */
package app.renbero.ui;

import android.content.Context;
import app.browser.DispatchLambda;
import app.renbero.RenbeRoApp;
import app.renbero.delivery.DeliveryAction;
import app.renbero.delivery.UiActionRunner;
import app.renbero.shared.chat.MessageActionId;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/** Wrapper Compose lambda for sub composables. */
public final class MessageMenuContent implements H6.f_2 {
    public final ArrayList messages;
    public final E0.Z_2 copyAction;
    public final Map actionMap;
    public final Context context;
    public final E0.Z_2 selectState;
    public final Set allowedActions;
    public final E0.Z_2 replyTarget;
    public final E0.Z_2 replyText;
    public final E0.Z_2 editTarget;
    public final RenbeRoApp app;
    public final String messageText;
    public final ArrayList pinnedMessages;
    public final E0.Z_2 shareTarget;
    public final E0.Z_2 copyTarget;
    public final E0.Z_2 pinState;
    public final E0.Z_2 forwardTarget;
    public final E0.Z_2 deleteTarget;

    public MessageMenuContent(E0.Z_2 copyAction, ArrayList messages, Map actionMap, Context context, E0.Z_2 selectState, Set allowedActions, E0.Z_2 replyTarget, E0.Z_2 replyText, E0.Z_2 editTarget, RenbeRoApp app, String messageText, ArrayList pinnedMessages, E0.Z_2 shareTarget, E0.Z_2 copyTarget, E0.Z_2 pinState, E0.Z_2 forwardTarget, E0.Z_2 deleteTarget) {
        this.copyAction = copyAction;
        this.messages = messages;
        this.actionMap = actionMap;
        this.context = context;
        this.selectState = selectState;
        this.allowedActions = allowedActions;
        this.replyTarget = replyTarget;
        this.replyText = replyText;
        this.editTarget = editTarget;
        this.app = app;
        this.messageText = messageText;
        this.pinnedMessages = pinnedMessages;
        this.shareTarget = shareTarget;
        this.copyTarget = copyTarget;
        this.pinState = pinState;
        this.forwardTarget = forwardTarget;
        this.deleteTarget = deleteTarget;
    }

    @Override
    public final Object d(Object scopeArg, Object composerArg, Object changedArg) {
        m0.w scope = (m0.w) scopeArg;
        E0.o_2 composer = (E0.o_2) composerArg;
        int n = (Integer) changedArg;
        I6.m_2.e(scope, "$this$DropdownMenu");
        // The mask here is 0x11, not the 3 used by two-argument lambdas. For example, n = 16
        // passes (0, false) to composer.P and n = 17 passes (1, true).
        if (composer.P(n & 1, (n & 0x11) != 16)) {
            M0.f_2 actionItemText = ComposableSingletons.lambda140;
            E0.Z_2 copyAction = this.copyAction;
            boolean changed = composer.g(copyAction);
            Object cached = composer.M();
            E0.U_2 empty = E0.k_2.a;
            // The first item's handler is created on the first pass, when the slot equals
            // E0.k_2.a, and again whenever copyAction reports a change.
            if (changed || cached == empty) {
                cached = new ActionHandler(this.copyTarget, copyAction, 14);
                composer.h0(cached);
            }
            B0.r_2.b(actionItemText, (H6.a_2) cached, null, false, null, null, composer, 6, 508);
            M0.f_2 copyItemText = ComposableSingletons.lambda141;
            ArrayList messages = this.messages;
            boolean changed2 = composer.i(messages);
            Map actionMap = this.actionMap;
            boolean changed3 = changed2 | composer.i(actionMap);
            Context context = this.context;
            boolean changed4 = changed3 | composer.i(context);
            E0.Z_2 selectState = this.selectState;
            boolean changed5 = changed4 | composer.g(selectState);
            Object cached2 = composer.M();
            E0.Z_2 pinState = this.pinState;
            if (changed5 || cached2 == empty) {
                // The copy handler is UiActionRunner with selector 9. It is rebuilt when messages,
                // actionMap, context or selectState reports a change.
                UiActionRunner uiActionRunner = new UiActionRunner(messages, context, pinState, actionMap, selectState, 9);
                composer.h0(uiActionRunner);
                cached2 = uiActionRunner;
            }
            H6.a_2 copyHandler = (H6.a_2) cached2;
            Set allowedActions = this.allowedActions;
            // The fourth argument is whether COPY is allowed. The final int is 476 here, against
            // 508 where the fourth argument is a constant false; pin, forward and share follow the
            // same pairing.
            B0.r_2.b(copyItemText, copyHandler, null, allowedActions.contains(MessageActionId.COPY), null, null, composer, 6, 476);
            boolean canReply = allowedActions.contains(MessageActionId.REPLY);
            E0.Z_2 replyTarget = this.replyTarget;
            E0.Z_2 replyText = this.replyText;
            // Each branch calls composer.X with its own key and then composer.p(false). The shown
            // branch uses 52541685 and the hidden one 13892590.
            if (canReply) {
                composer.X(52541685);
                M0.f_2 replyItemText = ComposableSingletons.lambda142;
                boolean changed6 = composer.g(replyTarget) | composer.i(messages) | composer.g(replyText) | composer.g(selectState);
                Object cached3 = composer.M();
                if (changed6 || cached3 == empty) {
                    // The reply handler is UiActionRunner with selector 10, built over messages,
                    // replyTarget, replyText, pinState and selectState.
                    UiActionRunner uiActionRunner = new UiActionRunner(messages, replyTarget, replyText, pinState, selectState, 10);
                    composer.h0(uiActionRunner);
                    cached3 = uiActionRunner;
                }
                B0.r_2.b(replyItemText, (H6.a_2) cached3, null, false, null, null, composer, 6, 508);
                composer.p(false);
            } else {
                composer.X(13892590);
                composer.p(false);
            }
            boolean canEdit = allowedActions.contains(MessageActionId.EDIT);
            RenbeRoApp app = this.app;
            String messageText = this.messageText;
            if (canEdit) {
                composer.X(53257165);
                M0.f_2 editItemText = ComposableSingletons.lambda143;
                boolean changed7 = composer.i(messages);
                E0.Z_2 editTarget = this.editTarget;
                boolean changed8 = changed7 | composer.g(editTarget) | composer.i(actionMap) | composer.i(app) | composer.g(messageText) | composer.g(replyText) | composer.g(replyTarget) | composer.g(selectState);
                Object cached4 = composer.M();
                if (changed8 || cached4 == empty) {
                    // The edit handler captures the most state of any item: messages, actionMap,
                    // app, messageText and five state holders. Any of the eight change checks
                    // above rebuilds it.
                    ViewActionHandler viewActionHandler = new ViewActionHandler(messages, actionMap, app, messageText, editTarget, replyText, replyTarget, pinState, selectState);
                    composer.h0(viewActionHandler);
                    cached4 = viewActionHandler;
                }
                B0.r_2.b(editItemText, (H6.a_2) cached4, null, false, null, null, composer, 6, 508);
            } else {
                composer.X(13892590);
            }
            // Unlike the reply block, this composer.p(false) sits after the if/else, so it runs
            // whether or not the edit item was shown.
            composer.p(false);
            M0.f_2 pinItemText = ComposableSingletons.lambda144;
            ArrayList pinnedMessages = this.pinnedMessages;
            boolean changed9 = composer.i(pinnedMessages) | composer.i(actionMap) | composer.i(app) | composer.g(messageText) | composer.g(selectState);
            Object cached5 = composer.M();
            if (changed9 || cached5 == empty) {
                // The pin action works on pinnedMessages rather than messages.
                DeliveryAction deliveryAction = new DeliveryAction(pinnedMessages, pinState, actionMap, app, messageText, selectState);
                composer.h0(deliveryAction);
                cached5 = deliveryAction;
            }
            B0.r_2.b(pinItemText, (H6.a_2) cached5, null, allowedActions.contains(MessageActionId.PIN), null, null, composer, 6, 476);
            M0.f_2 forwardItemText = ComposableSingletons.lambda145;
            Object cached6 = composer.M();
            // Forward and delete handlers check no inputs. Each is created once, when its slot
            // holds E0.k_2.a, and reused on every later pass.
            if (cached6 == empty) {
                cached6 = new ActionHandler(this.forwardTarget, pinState, 15);
                composer.h0(cached6);
            }
            B0.r_2.b(forwardItemText, (H6.a_2) cached6, null, allowedActions.contains(MessageActionId.FORWARD), null, null, composer, 54, 476);
            M0.f_2 shareItemText = ComposableSingletons.lambda146;
            E0.Z_2 shareTarget = this.shareTarget;
            boolean changed10 = composer.g(shareTarget) | composer.i(messages);
            Object cached7 = composer.M();
            if (changed10 || cached7 == empty) {
                // The share handler is a DispatchLambda with selector 10. It is rebuilt when
                // shareTarget or messages reports a change.
                cached7 = new DispatchLambda(messages, shareTarget, pinState, 10);
                composer.h0(cached7);
            }
            B0.r_2.b(shareItemText, (H6.a_2) cached7, null, allowedActions.contains(MessageActionId.SHARE), null, null, composer, 6, 476);
            M0.f_2 deleteItemText = ComposableSingletons.lambda147;
            Object cached8 = composer.M();
            if (cached8 == empty) {
                cached8 = new ActionHandler(this.deleteTarget, pinState, 16);
                composer.h0(cached8);
            }
            // The delete item is always present, and its fourth argument is always false
            // regardless of allowedActions.
            B0.r_2.b(deleteItemText, (H6.a_2) cached8, null, false, null, null, composer, 54, 508);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}

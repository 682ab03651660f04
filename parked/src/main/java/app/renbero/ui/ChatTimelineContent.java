package app.renbero.ui;

import P5.j8_2;

import android.content.Context;

import actions.ChatActions;
import app.renbero.RenbeRoApp;
import app.renbero.shared.ui.TypographyFontFamily;
import callbacks.ChatCallbacks;
import callbacks.StateUpdater;
import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.chat.action.ResolvedConversationPoll;
import app.sorting.ChatSession;
import app.renbero.help.TypographyPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composable content for the chat timeline. It reads the observable state fields on every call and
 * forwards plain values and cached callbacks to AccountScreenKt.ChatTimeline.
 */
public final class ChatTimelineContent implements H6.g {
    public final boolean readOnly;
    public final boolean canCompose;
    public final boolean secureMode;
    public final ChatSession session;
    public final m0.N_2 contentPadding;
    public final List polls;
    public final ChatMessage replyTarget;
    public final ChatMessage editTarget;
    public final List messages;
    public final Map resolvedMessages;
    public final E0.Z_2 inputText;
    public final RenbeRoApp app;
    public final String conversationId;
    public final E0.Z_2 replyState;
    public final long sessionStartMs;
    public final E0.Z_2 editState;
    public final H6.a_2 onAttach;
    public final H6.a_2 onSend;
    public final E0.Z_2 selectedIds;
    public final E0.Z_2 meshEnabled;
    public final E0.Z_2 statusText;
    public final E0.Z_2 subtitleText;
    public final E0.Z_2 typography;
    public final boolean showHeaderAction;
    public final H6.a_2 onHeaderAction;
    public final E0.Z_2 headerState;
    public final String title;
    public final List members;
    public final Set blockedIds;
    public final Context context;
    public final E0.Z_2 messageMenuState;
    public final E0.Z_2 reactionPickerState;
    public final E0.Z_2 forwardDialogState;
    public final E0.Z_2 deleteDialogState;
    public final E0.Z_2 mediaViewerState;

    public ChatTimelineContent(boolean readOnly, boolean canCompose, boolean secureMode, ChatSession session,
            m0.N_2 contentPadding, List polls, ChatMessage replyTarget, ChatMessage editTarget, List messages,
            Map resolvedMessages, E0.Z_2 inputText, RenbeRoApp app, String conversationId, E0.Z_2 replyState,
            long sessionStartMs, E0.Z_2 editState, H6.a_2 onAttach, H6.a_2 onSend, E0.Z_2 selectedIds,
            E0.Z_2 meshEnabled, E0.Z_2 statusText, E0.Z_2 subtitleText, E0.Z_2 typography, boolean showHeaderAction,
            H6.a_2 onHeaderAction, E0.Z_2 headerState, String title, List members, Set blockedIds, Context context,
            E0.Z_2 messageMenuState, E0.Z_2 reactionPickerState, E0.Z_2 forwardDialogState,
            E0.Z_2 deleteDialogState, E0.Z_2 mediaViewerState) {
        this.readOnly = readOnly;
        this.canCompose = canCompose;
        this.secureMode = secureMode;
        this.session = session;
        this.contentPadding = contentPadding;
        this.polls = polls;
        this.replyTarget = replyTarget;
        this.editTarget = editTarget;
        this.messages = messages;
        this.resolvedMessages = resolvedMessages;
        this.inputText = inputText;
        this.app = app;
        this.conversationId = conversationId;
        this.replyState = replyState;
        this.sessionStartMs = sessionStartMs;
        this.editState = editState;
        this.onAttach = onAttach;
        this.onSend = onSend;
        this.selectedIds = selectedIds;
        this.meshEnabled = meshEnabled;
        this.statusText = statusText;
        this.subtitleText = subtitleText;
        this.typography = typography;
        this.showHeaderAction = showHeaderAction;
        this.onHeaderAction = onHeaderAction;
        this.headerState = headerState;
        this.title = title;
        this.members = members;
        this.blockedIds = blockedIds;
        this.context = context;
        this.messageMenuState = messageMenuState;
        this.reactionPickerState = reactionPickerState;
        this.forwardDialogState = forwardDialogState;
        this.deleteDialogState = deleteDialogState;
        this.mediaViewerState = mediaViewerState;
    }

    @Override
    public final Object h(Object fileCardsArg, Object renderArg, Object composerArg, Object changedArg) {
        List fileCards = (List) fileCardsArg;
        H6.f_2 renderFileCard = (H6.f_2) renderArg;
        E0.o_2 composer = (E0.o_2) composerArg;
        ((Integer) changedArg).getClass();
        I6.m_2.e(fileCards, "fileCards");
        I6.m_2.e(renderFileCard, "renderFileCard");
        E0.Z_2 inputText = this.inputText;
        String inputValue = (String) inputText.getValue();
        boolean readOnly = this.readOnly;
        boolean secureMode = this.secureMode;
        E0.Z_2 meshEnabled = this.meshEnabled;
        // Read-only always blocks sending. Otherwise the user can send if composing is allowed, or
        // if mesh is on, secure mode is on and a session exists. All three of those are required
        // together.
        boolean canSend = !readOnly && (canCompose || (Boolean) meshEnabled.getValue() && secureMode && session != null);
        String placeholder = j8_2.a(2131821099, composer);
        Q0.r_2 modifier = androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, contentPadding);
        // Presizes the list to the number of file cards, with 10 used when the size is not known.
        int fileCardCount = t6.n_2.n(fileCards, 10);
        ArrayList fileAttachments = new ArrayList<>(fileCardCount);
        for (ChatFileCard fileCard : (List<ChatFileCard>) fileCards) {
            String key = fileCard.getKey();
            long timestampMs = fileCard.getTimestampMs();
            fileAttachments.add(new ChatTimelineAttachment(timestampMs, key));
        }
        List polls = this.polls;
        int pollCount = t6.n_2.n(polls, 10);
        ArrayList pollAttachments = new ArrayList<>(pollCount);
        for (ResolvedConversationPoll poll : (List<ResolvedConversationPoll>) polls) {
            // The "poll:" prefix keeps poll keys in their own namespace apart from file card keys
            // in the combined attachment list.
            String pollKey = r.q_2.d("poll:", poll.id);
            long timestampMs = poll.timestampMs;
            pollAttachments.add(new ChatTimelineAttachment(timestampMs, pollKey));
        }
        // Poll and file attachments go into one list that ChatTimeline receives as its
        // attachments.
        ArrayList attachments = t6.m_2.O(pollAttachments, fileAttachments);
        E0.Z_2 selectedIds = this.selectedIds;
        Set selected = (Set) selectedIds.getValue();
        String referenceText = null;
        ChatMessage replyTarget = this.replyTarget;
        ChatMessage editTarget = this.editTarget;
        int groupKey;
        int labelRes;
        String referenceLabel;
        // A reply takes precedence over an edit. If both targets are set, the label and the text
        // come from the reply.
        if (replyTarget != null) {
            groupKey = -287035425;
            labelRes = 2131820760;
            referenceLabel = P5.x0_2.i(composer, groupKey, labelRes, composer, false);
        } else if (editTarget == null) {
            // With no target, the group is still opened and closed so the composer's group
            // structure matches the other branches.
            composer.X(-307998197);
            composer.p(false);
            referenceLabel = null;
        } else {
            groupKey = -287032448;
            labelRes = 2131820811;
            referenceLabel = P5.x0_2.i(composer, groupKey, labelRes, composer, false);
        }
        ChatMessage reference;
        if (replyTarget == null) {
            reference = editTarget;
        } else {
            reference = replyTarget;
        }
        Map resolvedMessages = this.resolvedMessages;
        // Prefers the resolved message text. It falls back to the raw message text when the id has
        // no resolved entry or when that entry's text is null. With no reference, the text stays
        // null.
        if (reference != null) {
            ResolvedChatMessage resolved = (ResolvedChatMessage) resolvedMessages.get(reference.id);
            if (resolved != null) {
                referenceText = resolved.text;
                if (referenceText == null) {
                    referenceText = reference.text;
                }
            } else {
                referenceText = reference.text;
            }
        }
        String status = (String) this.statusText.getValue();
        String subtitle = (String) subtitleText.getValue();
        E0.V0_2 typography = this.typography;
        TypographyFontFamily fontFamily = ((TypographyPreferences) typography.getValue()).fontFamily;
        int fontSize = ((TypographyPreferences) typography.getValue()).fontSize;
        // Each cached callback is rebuilt when any value it captures changes, or when its slot is
        // still empty. Otherwise the remembered instance is reused. If a captured value is added
        // without being added to the change check, the callback keeps a stale copy of it.
        boolean inputChanged = composer.g(inputText);
        RenbeRoApp app = this.app;
        boolean appChanged = inputChanged | composer.i(app);
        String conversationId = this.conversationId;
        boolean textCallbackChanged = appChanged | composer.g(conversationId);
        Object cachedTextCallback = composer.M();
        E0.U_2 empty = E0.k_2.a;
        if (textCallbackChanged || cachedTextCallback == empty) {
            cachedTextCallback = new ChatCallbacks(app, conversationId, inputText, 3);
            composer.h0(cachedTextCallback);
        }
        H6.c_2 onTextChange = (H6.c_2) cachedTextCallback;
        // This change check must list every argument passed to ReferencedMessageAction below.
        boolean referenceInputsChanged = composer.g(inputText) | composer.g(replyTarget) | composer.i(app) | composer.g(conversationId);
        E0.Z_2 replyState = this.replyState;
        boolean referenceStateChanged = referenceInputsChanged | composer.g(replyState) | composer.g(editTarget) | composer.i(resolvedMessages);
        long sessionStartMs = this.sessionStartMs;
        boolean startChanged = referenceStateChanged | composer.f(sessionStartMs);
        E0.Z_2 editState = this.editState;
        boolean openReferenceChanged = startChanged | composer.g(editState);
        Object cachedOpenReference = composer.M();
        if (openReferenceChanged || cachedOpenReference == empty) {
            ReferencedMessageAction referencedMessageAction = new ReferencedMessageAction(replyTarget, app, conversationId, editTarget,
                    sessionStartMs, inputText, replyState, resolvedMessages, editState);
            composer.h0(referencedMessageAction);
            cachedOpenReference = referencedMessageAction;
        }
        H6.a_2 openReference = (H6.a_2) cachedOpenReference;
        H6.a_2 onHeaderAction = this.onHeaderAction;
        E0.Z_2 headerState = this.headerState;
        boolean showHeaderAction = this.showHeaderAction;
        // The numeric keys identify each lambda to the composer. Keep them stable and unique
        // within this function.
        M0.f_2 headerContent = M0.l_2.d(1580596443, new ChatHeaderContent(secureMode, showHeaderAction, onHeaderAction, headerState), composer);
        String title = this.title;
        M0.f_2 attachmentsContent = M0.l_2.d(2070350906, new ChatAttachmentsContent(title, readOnly, secureMode, app, conversationId,
                fileCards, renderFileCard, polls, meshEnabled), composer);
        boolean selectionChanged = composer.g(selectedIds);
        Object cachedSelectionCallback = composer.M();
        if (selectionChanged || cachedSelectionCallback == empty) {
            cachedSelectionCallback = new StateUpdater(selectedIds, 22);
            composer.h0(cachedSelectionCallback);
        }
        H6.c_2 onSelectionChange = (H6.c_2) cachedSelectionCallback;
        // The clear callback captures the edit, reply and selection states, so any of them
        // changing rebuilds it.
        boolean clearInputsChanged = composer.g(editState) | composer.g(replyState) | composer.g(selectedIds);
        Object cachedClearCallback = composer.M();
        if (clearInputsChanged || cachedClearCallback == empty) {
            cachedClearCallback = new ChatCallbacks((Object) editState, (Object) replyState, (Object) selectedIds, 4);
            composer.h0(cachedClearCallback);
        }
        H6.c_2 onClearSelection = (H6.c_2) cachedClearCallback;
        Set blockedIds = this.blockedIds;
        Context context = this.context;
        E0.Z_2 deleteDialogState = this.deleteDialogState;
        E0.Z_2 mediaViewerState = this.mediaViewerState;
        List members = this.members;
        E0.Z_2 messageMenuState = this.messageMenuState;
        E0.Z_2 reactionPickerState = this.reactionPickerState;
        E0.Z_2 forwardDialogState = this.forwardDialogState;
        M0.f_2 messagesContent = M0.l_2.d(-2025428864,
                new ChatMessagesContent(resolvedMessages, members, blockedIds, app, conversationId, editState, replyState,
                        selectedIds, context, inputText, messageMenuState, reactionPickerState, title, forwardDialogState,
                        deleteDialogState, mediaViewerState), composer);
        // This must match every value captured by ChatActions below, or clearing a reference can
        // act on an old target.
        boolean clearReferenceChanged = composer.g(replyState) | composer.g(editState) | composer.g(replyTarget) | composer.g(inputText)
                | composer.i(app) | composer.g(conversationId);
        Object cachedClearReference = composer.M();
        if (clearReferenceChanged || cachedClearReference == empty) {
            ChatActions chatActions = new ChatActions(replyTarget, app, conversationId, replyState, editState, inputText, 3);
            composer.h0(chatActions);
            cachedClearReference = chatActions;
        }
        H6.a_2 clearReference = (H6.a_2) cachedClearReference;
        // The trailing integers are change masks passed through to ChatTimeline. Their bits depend
        // on the argument order, so keep them in step with the parameter list.
        AccountScreenKt.ChatTimeline(messages, resolvedMessages, inputValue, onTextChange, openReference, canSend, placeholder,
                modifier, headerContent, attachments, attachmentsContent, this.onAttach, onSend, selected, onSelectionChange,
                onClearSelection, messagesContent, referenceLabel, referenceText, clearReference, status, subtitle, fontFamily,
                fontSize, conversationId, composer, 100663296, 12582960, 512);
        return s6.x_2.a;
    }
}

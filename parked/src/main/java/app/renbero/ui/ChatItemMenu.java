/*
 * Fills a dropdown menu with eight entries, rendered in a fixed order through
 * DropdownMenuItemHost.render. Each entry gets a click handler object kept in the composer's
 * remembered slots. A handler is rebuilt only when a key checked just before it reports a change,
 * or when its slot still holds ComposerCompanion.Empty on first composition; otherwise the stored
 * instance is reused. Each handler captures onSave alongside its own state. The booleans passed to
 * render come from the lists, the first message's attachment and the transfer flags. Slots are
 * read in call order, so the sequence of changed and rememberedValue calls must stay the same on
 * every pass.
 */
package app.renbero.ui;

import android.content.Context;

import app.chat.ChatMessage;
import app.renbero.RenbeRoApp;
import app.renbero.collections.CollectionUtils;
import app.renbero.core.Unit;
import app.renbero.delivery.BulkActionTask;
import app.renbero.delivery.UiActionRunner;
import app.renbero.functions.ContentFunction3;
import app.renbero.functions.Function0;
import app.renbero.lambdas.ComposableLambda;
import app.renbero.lambdas.ComposableLambdas;
import app.renbero.lang.Intrinsics;
import app.renbero.layout.ColumnScope;
import app.renbero.material.DropdownMenuItemHost;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.State;
import app.renbero.trust.UiComposer;

import java.util.List;
import java.util.Set;

/**
 * Content of a chat item's dropdown menu. Each entry's click handler is remembered and only
 * rebuilt when the state it captures changes.
 */
public final class ChatItemMenu implements ContentFunction3 {
    public final MutableState onDelete;
    public final List items;
    public final List downloads;
    public final List pending;
    public final MutableState onShare;
    public final MutableState onRename;
    public final Set hiddenIds;
    public final MutableState onOpen;
    public final RenbeRoApp app;
    public final String chatId;
    public final Function0 onDismiss;
    public final MutableState onCancel;
    public final boolean isIncoming;
    public final boolean isActive;
    public final boolean canCancel;
    public final Context context;
    public final MutableState onRetry;
    /**
     * Every handler built in invoke captures this state, but none of them checks it as a change
     * key, so a new onSave instance alone rebuilds no handler.
     */
    public final MutableState onSave;
    public final Set fileIds;
    public final MutableState onForward;
    /**
     * Passed together with context to AdaptiveLambda to build the label of the transfer entry.
     */
    public final long transferId;
    public final MutableState canDownload;
    public final MutableState onCopy;
    public final MutableState onMove;

    public ChatItemMenu(MutableState onDelete, List items, List downloads, List pending, MutableState onShare,
            MutableState onRename, Set hiddenIds, MutableState onOpen, RenbeRoApp app, String chatId,
            Function0 onDismiss, MutableState onCancel, boolean isIncoming, boolean isActive, boolean canCancel,
            Context context, MutableState onRetry, MutableState onSave, Set fileIds, MutableState onForward,
            long transferId, MutableState canDownload, MutableState onCopy, MutableState onMove) {
        this.onDelete = onDelete;
        this.items = items;
        this.downloads = downloads;
        this.pending = pending;
        this.onShare = onShare;
        this.onRename = onRename;
        this.hiddenIds = hiddenIds;
        this.onOpen = onOpen;
        this.app = app;
        this.chatId = chatId;
        this.onDismiss = onDismiss;
        this.onCancel = onCancel;
        this.isIncoming = isIncoming;
        this.isActive = isActive;
        this.canCancel = canCancel;
        this.context = context;
        this.onRetry = onRetry;
        this.onSave = onSave;
        this.fileIds = fileIds;
        this.onForward = onForward;
        this.transferId = transferId;
        this.canDownload = canDownload;
        this.onCopy = onCopy;
        this.onMove = onMove;
    }

    /**
     * Receives the menu's ColumnScope, the composer and the changed-flags bitmask as plain
     * Objects, and always returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object $this$DropdownMenu, Object composerObj, Object dirtyObj) {
        ColumnScope scope = (ColumnScope) $this$DropdownMenu;
        UiComposer $composer = (UiComposer) composerObj;
        int $dirty = (Integer) dirtyObj;
        Intrinsics.checkNotNullParameter(scope, "$this$DropdownMenu");
        // The second argument is true unless the 0x11 bits of dirty equal exactly 16. For example,
        // dirty 17 gives 17 & 0x11 = 17, so true, while dirty 16 gives false. When shouldExecute
        // returns false, the else branch at the end runs instead.
        if ($composer.shouldExecute($dirty & 1, ($dirty & 0x11) != 16)) {
            ComposableLambda deleteText = ComposableSingletons.lambda149;
            MutableState onDelete = this.onDelete;
            boolean deleteChanged = $composer.changed(onDelete);
            Object deleteHandler = $composer.rememberedValue();
            EmptyMarker empty = ComposerCompanion.Empty;
            MutableState onSave = this.onSave;
            // On first composition the slot returns Empty, so the handler is built then. After
            // that it is rebuilt only when onDelete changed; otherwise the same ActionHandler is
            // kept.
            if (deleteChanged || deleteHandler == empty) {
                deleteHandler = new ActionHandler(onSave, onDelete, 9);
                $composer.updateRememberedValue(deleteHandler);
            }
            Function0 deleteAction = (Function0) deleteHandler;
            List items = this.items;
            // The boolean is true when at least one of items, downloads or pending has an element.
            // For example, empty items and pending with one download still yields true.
            DropdownMenuItemHost.render(deleteText, deleteAction, null,
                    !items.isEmpty() || !downloads.isEmpty() || !pending.isEmpty(), null, null, $composer, 6, 476);
            // The label comes from SelectedCountLabel over fileIds with 0. The next entry uses the
            // same class over hiddenIds with 1.
            ComposableLambda fileCountText = ComposableLambdas.composableLambda(-2015718094,
                    new SelectedCountLabel(0, fileIds), $composer);
            MutableState onShare = this.onShare;
            boolean shareChanged = $composer.changed(onShare);
            Object shareHandler = $composer.rememberedValue();
            if (shareChanged || shareHandler == empty) {
                // Differs from the delete handler only in the captured state and the trailing int.
                shareHandler = new ActionHandler(onSave, onShare, 10);
                $composer.updateRememberedValue(shareHandler);
            }
            DropdownMenuItemHost.render(fileCountText, (Function0) shareHandler, null, false, null, null, $composer, 6, 508);
            Set hiddenIds = this.hiddenIds;
            ComposableLambda hiddenCountText = ComposableLambdas.composableLambda(379332723,
                    new SelectedCountLabel(1, hiddenIds), $composer);
            MutableState onRename = this.onRename;
            // The non-short-circuit | makes every changed and changedInstance call run on each
            // pass. The composer therefore sees the same call sequence whether or not an earlier
            // key changed.
            boolean renameChanged = $composer.changed(onRename) | $composer.changedInstance(hiddenIds);
            MutableState onOpen = this.onOpen;
            boolean openChanged = renameChanged | $composer.changed(onOpen);
            Object renameHandler = $composer.rememberedValue();
            if (openChanged || renameHandler == empty) {
                // Rebuilt when onRename, hiddenIds or onOpen reports a change. The task captures
                // those three plus onSave.
                BulkActionTask task = new BulkActionTask(hiddenIds, onSave, onRename, onOpen, 9);
                $composer.updateRememberedValue(task);
                renameHandler = task;
            }
            DropdownMenuItemHost.render(hiddenCountText, (Function0) renameHandler, null, false, null, null, $composer, 6, 508);
            ComposableLambda firstItemText = ComposableSingletons.firstItemText;
            // Four keys feed this handler: items, app, chatId and onDismiss. UiActionRunner
            // captures all of them plus onSave.
            boolean itemsChanged = $composer.changedInstance(items);
            RenbeRoApp app = this.app;
            boolean appChanged = itemsChanged | $composer.changedInstance(app);
            String chatId = this.chatId;
            boolean chatChanged = appChanged | $composer.changed(chatId);
            Function0 onDismiss = this.onDismiss;
            boolean dismissChanged = chatChanged | $composer.changed(onDismiss);
            Object firstHandler = $composer.rememberedValue();
            if (dismissChanged || firstHandler == empty) {
                UiActionRunner runner = new UiActionRunner(items, onDismiss, onSave, app, chatId);
                $composer.updateRememberedValue(runner);
                firstHandler = runner;
            }
            Function0 firstAction = (Function0) firstHandler;
            // When firstOrNull yields null or the first message has no attachment, the boolean
            // passed to render is false.
            ChatMessage first = (ChatMessage) CollectionUtils.firstOrNull(items);
            DropdownMenuItemHost.render(firstItemText, firstAction, null,
                    (first != null ? first.attachment : null) != null, null, null, $composer, 6, 476);
            ComposableLambda forwardText = ComposableSingletons.forwardItemText;
            Object forwardHandler = $composer.rememberedValue();
            // This slot has no change key, so the ActionHandler made on first composition stays
            // for as long as the slot lives, even if onForward is replaced.
            if (forwardHandler == empty) {
                forwardHandler = new ActionHandler(onSave, onForward, 11);
                $composer.updateRememberedValue(forwardHandler);
            }
            DropdownMenuItemHost.render(forwardText, (Function0) forwardHandler, null, false, null, null, $composer, 54, 508);
            Context context = this.context;
            ComposableLambda transferText = ComposableLambdas.composableLambda(-1025449418,
                    new AdaptiveLambda(context, transferId, 0), $composer);
            MutableState onCancel = this.onCancel;
            boolean cancelChanged = $composer.changed(onCancel);
            Object cancelHandler = $composer.rememberedValue();
            if (cancelChanged || cancelHandler == empty) {
                cancelHandler = new ActionHandler(onSave, onCancel, 12);
                $composer.updateRememberedValue(cancelHandler);
            }
            Function0 cancelAction = (Function0) cancelHandler;
            State canDownload = this.canDownload;
            // canDownload is read here and again for the copy entry. Unboxing a null value would
            // throw.
            boolean downloadAllowed = (Boolean) canDownload.getValue();
            boolean isIncoming = this.isIncoming;
            boolean isActive = this.isActive;
            // True only when all four conditions hold. For example, download allowed, not incoming
            // and active, but canCancel false, gives false. The copy entry below ignores
            // canCancel, so it would still get true.
            DropdownMenuItemHost.render(transferText, cancelAction, null,
                    downloadAllowed && !isIncoming && isActive && canCancel, null, null, $composer, 6, 476);
            ComposableLambda copyText = ComposableSingletons.copyItemText;
            Object copyHandler = $composer.rememberedValue();
            // Like the forward entry, this handler has no change key and is created only once,
            // from onCopy and onSave.
            if (copyHandler == empty) {
                copyHandler = new ActionHandler(onSave, onCopy, 13);
                $composer.updateRememberedValue(copyHandler);
            }
            DropdownMenuItemHost.render(copyText, (Function0) copyHandler, null,
                    (Boolean) canDownload.getValue() && !isIncoming && isActive, null, null, $composer, 54, 476);
            ComposableLambda moveText = ComposableSingletons.moveItemText;
            // The move runner is keyed on items, context and onRetry, but it is also built from
            // onMove and onSave.
            boolean moveChanged = $composer.changedInstance(items) | $composer.changedInstance(context);
            MutableState onRetry = this.onRetry;
            boolean retryChanged = moveChanged | $composer.changed(onRetry);
            Object moveHandler = $composer.rememberedValue();
            if (retryChanged || moveHandler == empty) {
                // Uses a different UiActionRunner constructor from the first-item entry: it takes
                // context, onMove, onRetry and 7.
                UiActionRunner runner = new UiActionRunner(items, context, onSave, onMove, onRetry, 7);
                $composer.updateRememberedValue(runner);
                moveHandler = runner;
            }
            DropdownMenuItemHost.render(moveText, (Function0) moveHandler, null, false, null, null, $composer, 6, 508);
        } else {
            // Taken when shouldExecute returns false: no entries are emitted on this pass.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

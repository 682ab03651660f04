/*
 * Draws the chat-list dropdown menu. It has one item per ChatListFilter entry, then a fixed item
 * whose action is a FlagResetAction, then one more item that appears only while transferVisible is
 * false. Each item's click action is kept with rememberedValue and rebuilt only when the composer
 * reports a change in the values it captures, or when nothing has been stored yet. Every filter
 * action and the last item receive filterMenuState. Picking a filter writes it into currentFilter
 * and sets filterMenuState to false.
 */
package app.renbero.ui.screens;

import material.DropdownMenuItemHost;

import app.renbero.trust.Composer;
import app.renbero.trust.MutableState;
import app.renbero.trust.ComposerCompanion;

import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.FlagResetAction;
import app.renbero.ui.CameraPermissionAction;

import android.content.Context;

import java.util.Iterator;

import layout.CardScope;

import lang.Unit;

import functions.ContentFunction3;
import functions.Function0;

import composable.ComposableIcon;
import composable.ComposeLambdaFactory;

import intrinsics.Intrinsics;

import activity.DialogHostState;

/**
 * Used as the content lambda of a DropdownMenu. The three arguments are the card scope, the
 * composer and the change mask.
 */
public final class FilterMenuContent implements ContentFunction3 {
    /**
     * Passed only to the CameraPermissionAction of the last item.
     */
    public final DialogHostState transferLauncher;
    public final MutableState currentFilter;
    public final Context context;
    /**
     * Shared by all three kinds of menu action. Filter items set it to false when clicked.
     */
    public final MutableState filterMenuState;
    public final MutableState transferVisible;
    public final Function0 onDismiss;

    public FilterMenuContent(Function0 function0, Context context, DialogHostState dialogHostState, MutableState currentFilter, MutableState filterMenuState, MutableState transferVisible) {
        this.onDismiss = function0;
        this.context = context;
        this.transferLauncher = dialogHostState;
        this.currentFilter = currentFilter;
        this.filterMenuState = filterMenuState;
        this.transferVisible = transferVisible;
    }

    @Override
    public final Object drawMenu(Object obj, Object obj2, Object obj3) {
        CardScope cardScope = (CardScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        Intrinsics.checkNotNullParameter(cardScope, "$this$DropdownMenu");
        // The bits of the change mask tell the composer whether this call may be skipped. When it
        // is skipped, skipToGroupEnd keeps the composer's group structure aligned.
        if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            // The filter loop sits in its own replaceable group, closed by the endGroup after the
            // loop.
            composer.startReplaceableGroup(-793011259);
            Iterator it = ChatListFilter.entries.iterator();
            MutableState menuState = this.filterMenuState;
            while (it.hasNext()) {
                ChatListFilter chatListFilter = (ChatListFilter) it.next();
                ComposableIcon rememberComposableLambda = ComposeLambdaFactory.composableLambda(-399547553, new FilterLabelContent(chatListFilter), composer);
                MutableState mutableState = this.currentFilter;
                // A bitwise | is used so both changed calls always run. Each call consumes
                // composer state, and a short-circuiting || would skip the second.
                boolean changed = composer.changed(mutableState) | composer.changed(chatListFilter.ordinal());
                Object rememberedValue = composer.rememberedValue();
                if (changed || rememberedValue == ComposerCompanion.Empty) {
                    // Kind 0 makes the action store this filter and clear menuState when clicked.
                    rememberedValue = new FilterTransferAction(chatListFilter, mutableState, menuState, 0);
                    composer.updateRememberedValue(rememberedValue);
                }
                DropdownMenuItemHost.DropdownMenuItem(rememberComposableLambda, (Function0) rememberedValue, null, false, null, null, composer, 6, 508);
            }
            composer.endGroup(false);
            ComposableIcon composableIcon = ComposableSingletons.lambda215;
            Function0 function0 = this.onDismiss;
            boolean changed2 = composer.changed(function0);
            Object rememberedValue2 = composer.rememberedValue();
            if (changed2 || rememberedValue2 == ComposerCompanion.Empty) {
                rememberedValue2 = new FlagResetAction(function0, menuState, 0);
                composer.updateRememberedValue(rememberedValue2);
            }
            DropdownMenuItemHost.DropdownMenuItem(composableIcon, (Function0) rememberedValue2, null, false, null, null, composer, 6, 508);
            // Both branches open a group with a different key, so the single endGroup below closes
            // whichever one ran, and the composer can tell the two layouts apart.
            if (!(Boolean) this.transferVisible.getValue()) {
                composer.startReplaceableGroup(1187637306);
                ComposableIcon composableIcon2 = ComposableSingletons.lambda216;
                Context context = this.context;
                boolean changed3 = composer.changedInstance(context);
                DialogHostState dialogHostState = this.transferLauncher;
                boolean changed4 = changed3 | composer.changedInstance(dialogHostState);
                Object rememberedValue3 = composer.rememberedValue();
                if (changed4 || rememberedValue3 == ComposerCompanion.Empty) {
                    rememberedValue3 = new CameraPermissionAction(menuState, context, dialogHostState);
                    composer.updateRememberedValue(rememberedValue3);
                }
                DropdownMenuItemHost.DropdownMenuItem(composableIcon2, (Function0) rememberedValue3, null, false, null, null, composer, 6, 508);
            } else {
                composer.startReplaceableGroup(1176337062);
            }
            composer.endGroup(false);
        } else {
            // Skipping leaves the menu items from the previous composition in place.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

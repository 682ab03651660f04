/*
 * Forwards a box-scoped Compose content call to AccountScreenKt.ChatScreen, adding no logic of its
 * own. It holds the chat view model, a navigation object, an Android Context, a dialog host, the
 * app, a settings store and thirty-one E0.Z_2 state holders. d passes all of these in declaration
 * order, followed by the box scope, the composer and the caller's changed int. The result is
 * always s6.x_2.a.
 */
package app.renbero.ui;

import android.content.Context;
import app.renbero.RenbeRoApp;

/** Wrapper Compose lambda for sub composables. */
public final class MessageMenuWrapper implements H6.f_2 {
    /**
     * Each field is read only in d, where it is handed to ChatScreen.
     */
    public final T6.y_2 chatViewModel;
    public final app.renbero.sync.Q_2 navController;
    public final Context context;
    public final d.i dialogHost;
    public final RenbeRoApp chatApp;
    public final m2.i settingsStore;
    /**
     * The thirty-one state holders, from draftState to exportState, are passed to ChatScreen in
     * exactly this order. Adding, removing or reordering one means changing the constructor, the
     * field list and the ChatScreen call together.
     */
    public final E0.Z_2 draftState;
    public final E0.Z_2 searchState;
    public final E0.Z_2 filterState;
    public final E0.Z_2 sortState;
    public final E0.Z_2 queryState;
    public final E0.Z_2 selectionState;
    public final E0.Z_2 loadState;
    public final E0.Z_2 errorState;
    public final E0.Z_2 busyState;
    public final E0.Z_2 pendingState;
    public final E0.Z_2 sheetState;
    public final E0.Z_2 cardsState;
    public final E0.Z_2 itemsState;
    public final E0.Z_2 routeState;
    public final E0.Z_2 dismissState;
    public final E0.Z_2 mediaState;
    public final E0.Z_2 contactState;
    public final E0.Z_2 profileState;
    public final E0.Z_2 blockedState;
    public final E0.Z_2 locationState;
    public final E0.Z_2 attachState;
    public final E0.Z_2 deleteState;
    public final E0.Z_2 menuState;
    public final E0.Z_2 pickerState;
    public final E0.Z_2 phaseState;
    public final E0.Z_2 recorderState;
    public final E0.Z_2 uriState;
    public final E0.Z_2 peerState;
    public final E0.Z_2 keyState;
    public final E0.Z_2 previewState;
    public final E0.Z_2 exportState;

    /**
     * Stores every argument unchanged, without checks, so ChatScreen receives exactly what was
     * passed, nulls included.
     */
    public MessageMenuWrapper(T6.y_2 chatViewModel, app.renbero.sync.Q_2 navController, Context context, d.i dialogHost, RenbeRoApp chatApp, m2.i settingsStore, E0.Z_2 draftState, E0.Z_2 searchState, E0.Z_2 filterState, E0.Z_2 sortState, E0.Z_2 queryState, E0.Z_2 selectionState, E0.Z_2 loadState, E0.Z_2 errorState, E0.Z_2 busyState, E0.Z_2 pendingState, E0.Z_2 sheetState, E0.Z_2 cardsState, E0.Z_2 itemsState, E0.Z_2 routeState, E0.Z_2 dismissState, E0.Z_2 mediaState, E0.Z_2 contactState, E0.Z_2 profileState, E0.Z_2 blockedState, E0.Z_2 locationState, E0.Z_2 attachState, E0.Z_2 deleteState, E0.Z_2 menuState, E0.Z_2 pickerState, E0.Z_2 phaseState, E0.Z_2 recorderState, E0.Z_2 uriState, E0.Z_2 peerState, E0.Z_2 keyState, E0.Z_2 previewState, E0.Z_2 exportState) {
        this.chatViewModel = chatViewModel;
        this.navController = navController;
        this.context = context;
        this.dialogHost = dialogHost;
        this.chatApp = chatApp;
        this.settingsStore = settingsStore;
        this.draftState = draftState;
        this.searchState = searchState;
        this.filterState = filterState;
        this.sortState = sortState;
        this.queryState = queryState;
        this.selectionState = selectionState;
        this.loadState = loadState;
        this.errorState = errorState;
        this.busyState = busyState;
        this.pendingState = pendingState;
        this.sheetState = sheetState;
        this.cardsState = cardsState;
        this.itemsState = itemsState;
        this.routeState = routeState;
        this.dismissState = dismissState;
        this.mediaState = mediaState;
        this.contactState = contactState;
        this.profileState = profileState;
        this.blockedState = blockedState;
        this.locationState = locationState;
        this.attachState = attachState;
        this.deleteState = deleteState;
        this.menuState = menuState;
        this.pickerState = pickerState;
        this.phaseState = phaseState;
        this.recorderState = recorderState;
        this.uriState = uriState;
        this.peerState = peerState;
        this.keyState = keyState;
        this.previewState = previewState;
        this.exportState = exportState;
    }

    @Override
    public final Object d(Object scopeArg, Object composerArg, Object changedArg) {
        // The casts throw ClassCastException if scopeArg is not an m0.N_2, composerArg is not an
        // E0.o_2 or changedArg is not an Integer.
        m0.N_2 boxScope = (m0.N_2) scopeArg;
        E0.o_2 composer = (E0.o_2) composerArg;
        int n = (Integer) changedArg;
        // ChatScreen runs on every call to d. The changed int comes straight from the caller, with
        // no check on its bits, unlike the other lambdas in this package.
        AccountScreenKt.ChatScreen(this.chatViewModel, this.navController, this.context, this.dialogHost, this.chatApp, this.settingsStore, this.draftState, this.searchState, this.filterState, this.sortState, this.queryState, this.selectionState, this.loadState, this.errorState, this.busyState, this.pendingState, this.sheetState, this.cardsState, this.itemsState, this.routeState, this.dismissState, this.mediaState, this.contactState, this.profileState, this.blockedState, this.locationState, this.attachState, this.deleteState, this.menuState, this.pickerState, this.phaseState, this.recorderState, this.uriState, this.peerState, this.keyState, this.previewState, this.exportState, boxScope, composer, n);
        return s6.x_2.a;
    }
}

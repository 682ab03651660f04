/*
 * Backs two callbacks chosen by kind. Kind 0 handles the account file sync switch: turning it off
 * clears the saved setting, the progress and the status at once, while turning it on starts a
 * background sync task for the current account. Kind 1 fills a lazy list with one item per peer
 * and gives each index a key, a content type and a composable body built from the peer data and
 * callbacks.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.sync.AccountApi;
import account.AccountInfo;
import app.renbero.RenbeRoApp;
import app.renbero.chat.IndexedLookup;
import app.renbero.trust.MutableState;
import base.Unit;
import composable.ComposableIcon;
import coroutines.CoroutineBuilders;
import coroutines.CoroutineScope;
import functions.Clock;
import functions.ContentFunction3;
import functions.Function1;
import intrinsics.Intrinsics;
import lazylist.LazyListScope;
import text.TextStyle;

import java.util.List;
import java.util.Map;
import java.util.Set;

// kind 0: account file sync switch; kind 1: peer list items
public final class FileSyncLambda implements Function1 {
    /**
     * Set by the constructor; the ten slots are cast back according to it, so what each slot holds
     * depends on kind.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;
    public final Object eighth;
    public final Object ninth;
    public final Object tenth;

    public FileSyncLambda(RenbeRoApp app, CoroutineScope coroutineScope, MutableState enabledState, MutableState progressState, MutableState statusState, MutableState accountState, MutableState busyState, Context context, AccountApi accountApi, MutableState resultState) {
        this.kind = 0;
        this.first = app;
        this.second = coroutineScope;
        this.third = enabledState;
        this.fourth = progressState;
        this.fifth = statusState;
        this.sixth = accountState;
        this.seventh = busyState;
        this.eighth = context;
        this.ninth = accountApi;
        this.tenth = resultState;
    }

    /**
     * The style goes into tenth and the trailing content and extra items into eighth and ninth,
     * which differs from the parameter order; the list branch reads them back with the same
     * mapping.
     */
    public FileSyncLambda(List peers, Map statusById, Set selectedKeys, String currentKey, Function1 onClick, Function1 onLongClick, Clock clock, TextStyle textStyle, ContentFunction3 trailingContent, List extraItems) {
        this.kind = 1;
        this.first = peers;
        this.second = statusById;
        this.third = selectedKeys;
        this.fourth = currentKey;
        this.fifth = onClick;
        this.sixth = onLongClick;
        this.seventh = clock;
        this.tenth = textStyle;
        this.eighth = trailingContent;
        this.ninth = extraItems;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                boolean enabled = (Boolean) obj;
                RenbeRoApp app = (RenbeRoApp) this.first;
                MutableState progressState = (MutableState) this.fourth;
                MutableState statusState = (MutableState) this.fifth;
                // Switching off applies everything at once: the enabled state becomes false, false
                // is saved under the sync preference key with apply, the progress is cleared and a
                // fixed status message is shown.
                if (!enabled) {
                    ((MutableState) this.third).setValue(Boolean.FALSE);
                    app.getSettings().preferences.edit().putBoolean("account_files_sync_v1", false).apply();
                    progressState.setValue(null);
                    statusState.setValue("Синхронизация файлов и медиа выключена. Ничего не удалено.");
                } else {
                    // Switching on does not set the enabled state here; it only starts the work.
                    // If there is no account id nothing happens at all, so the switch state stays
                    // as it was.
                    String accountId = ((AccountInfo) ((MutableState) this.sixth).getValue()).accountId;
                    if (accountId != null) {
                        MutableState busyState = (MutableState) this.seventh;
                        // The busy flag is raised before the task is launched, and the same state
                        // is passed to the task.
                        SettingsScreens.setFlag(busyState, true);
                        Context context = (Context) this.eighth;
                        AccountApi accountApi = (AccountApi) this.ninth;
                        MutableState resultState = (MutableState) this.tenth;
                        FileSyncTask task = new FileSyncTask(accountId, context, app, accountApi, resultState, progressState, statusState, busyState, null);
                        CoroutineBuilders.launch((CoroutineScope) this.second, null, task, 3);
                    }
                }
                return unit;
            }
            default: {
                LazyListScope scope = (LazyListScope) obj;
                Intrinsics.checkNotNullParameter(scope, "$this$LazyColumn");
                PeerListDefaults defaults = PeerListDefaults.INSTANCE;
                List peers = (List) this.first;
                // The item count equals the peer list size; the key and type lookups index into
                // the same list, so they line up with it in length and order.
                int size = peers.size();
                IndexedLookup keyLookup = new IndexedLookup(peers, 4);
                IndexedLookup typeLookup = new IndexedLookup(5, peers, false);
                PeerListItemContent content = new PeerListItemContent(peers, (Map) this.second, (Set) this.third, (String) this.fourth, (Function1) this.fifth, (Function1) this.sixth, (Clock) this.seventh, (TextStyle) this.tenth, (ContentFunction3) this.eighth, (List) this.ninth);
                // The item body is wrapped as a composable lambda around the shared item content.
                scope.items(size, keyLookup, typeLookup, new ComposableIcon(-632812321, content, true));
                return unit;
            }
        }
    }
}

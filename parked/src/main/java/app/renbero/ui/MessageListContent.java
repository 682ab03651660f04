/*
 * Fills a lazy column with one item per message. invoke registers list.size() items, with keys
 * from an ItemKeyAdapter over the list and a per-item IndexedLookup. Each item is drawn by a
 * single CircleMembersContent built from the same list and every captured dependency. The
 * constructor only stores its eleven arguments, and invoke reads the fields each time it runs.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.activity.ResultLauncher;
import app.renbero.chat.IndexedLookup;
import app.renbero.composables.ComposableIcon;
import app.renbero.functions.Function1;
import app.renbero.keys.ItemKeyProvider;
import app.renbero.lang.Unit;
import app.renbero.lazy.ListScope;
import app.renbero.material.ItemKeyAdapter;
import app.renbero.runtime.Intrinsics;
import app.renbero.trust.CounterState;
import app.renbero.trust.MutableState;

import java.util.List;

public final class MessageListContent implements Function1 {
    public final List messages;
    public final Context context;
    public final String chatId;

    /**
     * Arguments are assigned by position, so the order of the five MutableState parameters decides
     * which field each one lands in.
     */
    public MessageListContent(List list, RenbeRoApp renbeRoApp, Context context, ResultLauncher resultLauncher, String str, MutableState mutableState, MutableState mutableState2, CounterState counterState, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5) {
        this.messages = list;
        app = renbeRoApp;
        this.context = context;
        costume = resultLauncher;
        this.chatId = str;
        replyState = mutableState;
        forwardState = mutableState2;
        listState = counterState;
        selectState = mutableState3;
        sheetState = mutableState4;
        contactsAccount = mutableState5;
    }

    @Override
    public final Object invoke(Object obj) {
        ListScope listScope = (ListScope) obj;
        // The receiver must be non-null; the check throws before any item is added.
        Intrinsics.checkNotNullParameter(listScope, "$this$LazyColumn");
        ItemKeyProvider itemKeyProvider = new ItemKeyProvider(22);
        List list = this.messages;
        // Size is read once, when invoke runs. An empty list registers zero items.
        int size = list.size();
        ItemKeyAdapter itemKeyAdapter = new ItemKeyAdapter(15, itemKeyProvider, list);
        IndexedLookup indexedLookup = new IndexedLookup(7, list, false);
        RenbeRoApp renbeRoApp = app;
        Context context = this.context;
        ResultLauncher resultLauncher = costume;
        String str = this.chatId;
        MutableState mutableState = replyState;
        MutableState mutableState2 = forwardState;
        CounterState counterState = listState;
        MutableState mutableState3 = selectState;
        MutableState mutableState4 = sheetState;
        MutableState mutableState5 = contactsAccount;
        // All eleven captured values go into one CircleMembersContent wrapped as a composable.
        // That same instance serves every item index, and it receives the full list rather than a
        // single element.
        listScope.items(size, itemKeyAdapter, indexedLookup, new ComposableIcon(-632812321, new CircleMembersContent(list, renbeRoApp, context, resultLauncher, str, mutableState, mutableState2, counterState, mutableState3, mutableState4, mutableState5), true));
        return Unit.INSTANCE;
    }

    /**
     * These fields are declared after invoke but are assigned in the constructor, like the ones
     * above.
     */
    public final RenbeRoApp app;
    public final MutableState sheetState;
    public final MutableState contactsAccount;
    public final ResultLauncher costume;
    public final MutableState forwardState;
    public final CounterState listState;
    public final MutableState replyState;
    public final MutableState selectState;
}

/*
 * Builds the contents of lazy lists and handles a picked media file. Each constructor fixes a mode
 * and packs its arguments into shared Object fields, and the single invoke switches on that mode
 * and casts the fields back. Mode 0 lays out an optional heading, a fixed item, an optional block
 * for the rows held in itemsState, and then either one row per source entry or an empty-state
 * item. Mode 1 lays out the sections for one PersonInfo, including one row per entry. Any other
 * mode takes a Uri, checks its MIME type, and then either stores an error string or launches a
 * transcription coroutine.
 */
package app.renbero.ui;

import android.content.Context;
import android.net.Uri;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.browser.DispatchFunction;
import app.renbero.chat.ChatScreenLambda;
import app.renbero.chat.ChatUiCallbacks;
import app.renbero.chat.ComposeSlotLambda;
import app.renbero.chat.IndexedLookup;
import app.renbero.chat.TextItemLambda;
import app.renbero.delivery2.PersonInfo;
import app.renbero.regex.StringUtils2;
import app.renbero.shared.media.MediaKind;
import app.renbero.speech.LocalSpeechEngine;
import app.renbero.trust.MutableState;
import app.renbero.trust.State;
import composable.ComposableIcon;
import coroutines.CoroutineLauncher;
import coroutines.CoroutineScope;
import functions.Function1;
import lang.Unit;
import lazy.LazyListContent;
import material.ItemKeyLambda;
import rows.ItemRowLambda;
import snapshot.ItemList;

import java.util.List;

public final class ChatListLambda implements Function1 {
    /**
     * Set only by the constructors: 0 for the list-and-callbacks form, 1 for the PersonInfo form
     * and 2 for the Context form. invoke handles any value other than 0 and 1 like 2.
     */
    public final int mode;
    /**
     * Holds the source List in mode 0, the PersonInfo in mode 1 and the Context in mode 2. invoke
     * casts it back by mode, so a field filled for a different mode would fail with a
     * ClassCastException.
     */
    public final Object source;
    /**
     * Holds RenbeRoApp in modes 0 and 1, but in mode 2 it holds the ItemList that is handed to the
     * transcription coroutine.
     */
    public final Object app;
    /**
     * Holds ChatUiCallbacks in mode 0, the remove function in mode 1 and the CoroutineScope that
     * launches transcription in mode 2.
     */
    public final Object target;
    /**
     * Holds the select function in modes 0 and 1. In mode 2 it carries the LocalSpeechEngine.
     */
    public final Object callback;
    /**
     * In mode 0 its value must be a non-null List, because invoke calls isEmpty and size on it.
     */
    public final MutableState itemsState;
    /**
     * In mode 0 its value is read as a nullable String heading. In mode 2 it receives the error
     * text for non-media files and is also passed to the coroutine.
     */
    public final MutableState titleState;
    public final MutableState selectedState;

    public ChatListLambda(List list, MutableState mutableState, MutableState mutableState2, ChatUiCallbacks chatUiCallbacks, Function1 select, RenbeRoApp renbeRoApp, MutableState mutableState3) {
        this.mode = 0;
        this.source = list;
        this.titleState = mutableState;
        this.itemsState = mutableState2;
        this.target = chatUiCallbacks;
        this.callback = select;
        this.app = renbeRoApp;
        this.selectedState = mutableState3;
    }

    public ChatListLambda(PersonInfo personInfo, RenbeRoApp renbeRoApp, Function1 select, Function1 remove, MutableState mutableState, MutableState mutableState2, MutableState mutableState3) {
        this.mode = 1;
        this.source = personInfo;
        this.app = renbeRoApp;
        this.callback = select;
        this.target = remove;
        this.titleState = mutableState;
        this.itemsState = mutableState2;
        this.selectedState = mutableState3;
    }

    /**
     * The argument order differs from the field order: the coroutine scope, item list and speech
     * engine end up in target, app and callback.
     */
    public ChatListLambda(Context context, CoroutineScope coroutineScope, MutableState mutableState, LocalSpeechEngine localSpeechEngine, ItemList itemList, MutableState mutableState2, MutableState mutableState3) {
        this.mode = 2;
        this.target = coroutineScope;
        this.app = itemList;
        this.itemsState = mutableState2;
        this.source = context;
        this.titleState = mutableState;
        this.selectedState = mutableState3;
        this.callback = localSpeechEngine;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                LazyListContent LazyColumn = (LazyListContent) obj;
                State stateFlow = this.titleState;
                String lineNumber = (String) stateFlow.getValue();
                // A null heading only omits the first item; an empty string would still produce a
                // heading item.
                if (lineNumber != null) {
                    TextItemLambda textItemLambda = new TextItemLambda(lineNumber, 3);
                    ComposableIcon composableIcon = new ComposableIcon(-1510004983, textItemLambda, true);
                    LazyListContent.item(LazyColumn, composableIcon);
                }
                LazyListContent.item(LazyColumn, ComposableSingletons.lambda72);
                MutableState stateFlow2 = this.itemsState;
                // The itemsState block is a header, one row per element and a trailing item. It
                // appears only when the list has at least one element, so a 3-element list adds 5
                // items.
                if (!((List) stateFlow2.getValue()).isEmpty()) {
                    List list = (List) this.source;
                    MutableState mutableState = this.selectedState;
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.app;
                    ChatUiCallbacks chatUiCallbacks = (ChatUiCallbacks) this.target;
                    Function1 function1 = (Function1) this.callback;
                    LazyListContent.item(LazyColumn, ComposableSingletons.lambda73);
                    // The row count, the key lambda, the lookup and the row content all use this
                    // same list2, so every row index stays below its size.
                    List list2 = (List) stateFlow2.getValue();
                    DispatchFunction dispatchFunction = new DispatchFunction(14);
                    int size = list2.size();
                    ItemKeyLambda itemKeyLambda = new ItemKeyLambda(13, dispatchFunction, list2);
                    IndexedLookup indexedLookup = new IndexedLookup(3, list2, false);
                    // Each call-history row receives the whole source list and the shared
                    // selectedState alongside list2, not just its own element.
                    CallHistoryContent callHistoryContent = new CallHistoryContent(list2, list, chatUiCallbacks, function1, renbeRoApp, mutableState);
                    ComposableIcon composableIcon2 = new ComposableIcon(-1091073711, callHistoryContent, true);
                    LazyColumn.items(size, itemKeyLambda, indexedLookup, composableIcon2);
                    LazyListContent.item(LazyColumn, ComposableSingletons.lambda76);
                }
                // The source list picks between the empty-state item and its rows independently of
                // itemsState, so both blocks can appear in the same list.
                if (((List) this.source).isEmpty()) {
                    LazyListContent.item(LazyColumn, ComposableSingletons.lambda77);
                } else {
                    List list3 = (List) this.source;
                    MutableState mutableState2 = this.selectedState;
                    RenbeRoApp renbeRoApp2 = (RenbeRoApp) this.app;
                    ChatUiCallbacks chatUiCallbacks2 = (ChatUiCallbacks) this.target;
                    Function1 function12 = (Function1) this.callback;
                    IdentityKeyProperty identityKeyProperty = IdentityKeyProperty.IDENTITY_KEY;
                    int size2 = list3.size();
                    IndexedLookup indexedLookup2 = new IndexedLookup(list3, 1);
                    IndexedLookup indexedLookup3 = new IndexedLookup(2, list3, false);
                    ListItemContent listItemContent = new ListItemContent(list3, renbeRoApp2, chatUiCallbacks2, function12, mutableState2);
                    ComposableIcon composableIcon3 = new ComposableIcon(-632812321, listItemContent, true);
                    LazyColumn.items(size2, indexedLookup2, indexedLookup3, composableIcon3);
                }
                return Unit.INSTANCE;
            case 1:
                // Mode 1 adds single items in a fixed order: a PeerListItem header, two more
                // sections, a fixed item, then the entry rows, and finally a closing PeerListItem
                // built from itemsState and selectedState.
                LazyListContent LazyColumn2 = (LazyListContent) obj;
                RenbeRoApp renbeRoApp3 = (RenbeRoApp) this.app;
                Function1 function13 = (Function1) this.target;
                PersonInfo personInfo = (PersonInfo) this.source;
                PeerListItem peerListItem = new PeerListItem(personInfo, renbeRoApp3, (Function1) this.callback, function13);
                ComposableIcon composableIcon4 = new ComposableIcon(872143126, peerListItem, true);
                LazyListContent.item(LazyColumn2, composableIcon4);
                ComposeSlotLambda composeSlotLambda = new ComposeSlotLambda(personInfo, 12);
                ComposableIcon composableIcon5 = new ComposableIcon(645335373, composeSlotLambda, true);
                LazyListContent.item(LazyColumn2, composableIcon5);
                ChatScreenLambda chatScreenLambda = new ChatScreenLambda(this.titleState, renbeRoApp3, personInfo, 6);
                ComposableIcon composableIcon7 = new ComposableIcon(814586958, chatScreenLambda, true);
                LazyListContent.item(LazyColumn2, composableIcon7);
                LazyListContent.item(LazyColumn2, ComposableSingletons.lambda281);
                List list4 = personInfo.entries;
                ItemKeys itemKeys = new ItemKeys(4);
                int size3 = list4.size();
                ItemKeyLambda itemKeyLambda2 = new ItemKeyLambda(20, itemKeys, list4);
                IndexedLookup indexedLookup4 = new IndexedLookup(11, list4, false);
                // The entry rows get the select function from callback, not the remove function
                // held in target.
                ItemRowLambda itemRowLambda = new ItemRowLambda(2, list4, (Function1) this.callback);
                ComposableIcon composableIcon8 = new ComposableIcon(-632812321, itemRowLambda, true);
                LazyColumn2.items(size3, itemKeyLambda2, indexedLookup4, composableIcon8);
                MutableState stateFlow3 = this.itemsState;
                PeerListItem peerListItem2 = new PeerListItem(stateFlow3, personInfo, this.selectedState, renbeRoApp3);
                ComposableIcon composableIcon9 = new ComposableIcon(1153090128, peerListItem2, true);
                LazyListContent.item(LazyColumn2, composableIcon9);
                return Unit.INSTANCE;
            default:
                Uri uri = (Uri) obj;
                // In mode 2 a null Uri does nothing, and invoke still returns Unit.
                if (uri != null) {
                    Context context = (Context) this.source;
                    String type = context.getContentResolver().getType(uri);
                    // A type the resolver cannot report becomes the empty string, which matches
                    // neither prefix and so takes the error path.
                    if (type == null) {
                        type = "";
                    }
                    // Only the MIME prefix decides the kind: "audio/mpeg" gives AUDIO, "video/mp4"
                    // gives VIDEO, and "image/png" gives null.
                    MediaKind mediaKind = StringUtils2.startsWith(type, "audio/", false) ? MediaKind.AUDIO : StringUtils2.startsWith(type, "video/", false) ? MediaKind.VIDEO : null;
                    MutableState mutableState3 = this.titleState;
                    if (mediaKind == null) {
                        // A file that is neither audio nor video only puts the localized message
                        // into titleState; no coroutine is launched.
                        String string = context.getString(R.string.chat_file_media_only);
                        mutableState3.setValue(string);
                    } else {
                        // The coroutine receives the context, speech engine, Uri, detected kind,
                        // item list and all three states. This lambda returns Unit right after the
                        // launch call.
                        CoroutineLauncher.launch((CoroutineScope) this.target, null, new MediaTranscriptionCoroutine(context, (LocalSpeechEngine) this.callback, uri, mediaKind, (ItemList) this.app, this.itemsState, mutableState3, this.selectedState, null), 3);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}

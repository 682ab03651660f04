/*
 * Builds the rows of the chat list inside a lazy column: optional header items, then the chat keys
 * that pass the selected filter and the search query, then the circle records that pass their own
 * version of both checks. If both lists end up empty, a single empty-state item is shown instead.
 * Chat keys come from chatKeys while searching and from pendingKeys otherwise. The filter and
 * search branches read shared MutableState values such as filter, query, chatState and
 * membersByChat, so the rows reflect whatever those states hold when this lambda runs. Circles are
 * filtered and matched only when not searching, using circle store contents and envelope store
 * file summaries.
 */
package app.renbero.ui.screens;

import material.ItemContentTypeFunction;
import material.ItemKeyFunction;

import app.renbero.trust.MutableState;

import app.galrabex.BaseValue;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import app.renbero.chat.ComposeContent;

import chat.ChatIndicators;
import app.chat.ChatMessage;
import app.chat.NearbyRunningState;
import app.chat.ReactionStore;
import app.chat.ResolvedChatMessage;

import app.renbero.ui.ButtonLabelContent3;
import app.renbero.ui.ContactListContent;
import app.renbero.ui.ItemMapper;
import app.renbero.ui.ListItemComposable;
import app.renbero.ui.ModelItem;

import circle.CircleContent;
import circle.CircleId;

import app.circle.envelope.CircleGroupFileDeliverySummary;
import envelope.CircleRecord;
import app.circle.envelope.IncomingFileDeliverySummary;
import app.circle.envelope.MessageDeliverySummary;

import app.renbero.transfer.IncomingTransferSummary;
import app.renbero.transfer.OutgoingTransferSummary;

import app.renbero.delivery2.PeerInfo;

import app.renbero.mesh.MeshNode;

import app.chat.action.ChatWireCodec;

import app.renbero.RenbeRoApp;
import app.renbero.protocol.HexKt;
import app.renbero.shared.circle.CircleContentKind;
import app.renbero.ui.model.DeliveryStatus;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import errors.ExhaustiveBranchException;

import functions.Function0;
import functions.Function1;

import intrinsics.Intrinsics;

import composable.ComposableIcon;

import lists.ContentTypeFactory;
import keys.KeyFactory;

import store.CircleIndexEnvelopeStore;

import lazy.LazyListScope;

import lang.Unit;

import collections.CollectionUtils;
import collections.EmptyDeviceSet;
import collections.EmptyLists;
import collections.ListUtils;
import collections.SetFactory;

/**
 * Holds the states, callbacks and services captured from the surrounding screen. buildContent runs
 * as the LazyColumn content lambda, with the LazyListScope passed in as its only argument.
 */
public final class ChatListContent implements Function1 {
    public final MutableState isSearching;
    public final MutableState query;
    public final MutableState contacts;
    public final MutableState groups;
    /**
     * Circle records listed after the chats; they are read only when isSearching is false.
     */
    public final List entries;
    public final MutableState chatState;
    public final MutableState membersByChat;
    public final MutableState peers;
    public final BaseValue contact;
    /**
     * Keys listed while searching. When not searching, a non-empty list also adds an extra header
     * item.
     */
    public final ArrayList chatKeys;
    /**
     * Keys listed when not searching.
     */
    public final ArrayList pendingKeys;
    public final Function0 onQueryClear;
    /**
     * Probed with lower-cased keys by filter ordinal 4, so only lower-case entries can ever match;
     * it is also passed on to each chat row.
     */
    public final Set selectedIds;
    public final MutableState filter;
    public final Context context;
    public final RenbeRoApp app;
    public final MeshNode mesh;
    public final Function1 onChatClick;
    public final Map peerLabels;
    public final MutableState selectedState;
    public final Function1 onContactClick;

    public ChatListContent(MutableState isSearching, MutableState query, MutableState contacts, MutableState groups, MutableState filter, MutableState chatState, MutableState membersByChat, MutableState peers, MutableState selectedState, Function0 onQueryClear, Function1 onChatClick, Function1 onContactClick, BaseValue contact, Context context, RenbeRoApp app, MeshNode mesh, ArrayList chatKeys, ArrayList pendingKeys, List entries, Map peerLabels, Set selectedIds) {
        this.isSearching = isSearching;
        this.query = query;
        this.contacts = contacts;
        this.groups = groups;
        this.filter = filter;
        this.chatState = chatState;
        this.membersByChat = membersByChat;
        this.peers = peers;
        this.selectedState = selectedState;
        this.onQueryClear = onQueryClear;
        this.onChatClick = onChatClick;
        this.onContactClick = onContactClick;
        this.contact = contact;
        this.context = context;
        this.app = app;
        this.mesh = mesh;
        this.chatKeys = chatKeys;
        this.pendingKeys = pendingKeys;
        this.entries = entries;
        this.peerLabels = peerLabels;
        this.selectedIds = selectedIds;
    }

    @Override
    public final Object buildContent(Object obj) {
        // The argument is the LazyColumn receiver; any other type fails here with a
        // ClassCastException.
        LazyListScope lazyListScope = (LazyListScope) obj;
        Intrinsics.checkNotNullParameter(lazyListScope, "$this$LazyColumn");
        // The contact header appears only outside search, and never when contact is a
        // NearbyRunningState.
        if (!(Boolean) this.isSearching.getValue() && !(this.contact instanceof NearbyRunningState)) {
            LazyListScope.item(lazyListScope, new ComposableIcon(1011976859, new ModelItem(this.contact, 0), true));
        }
        if (!(Boolean) this.isSearching.getValue()) {
            // The query item is shown only outside search. The item holding chatKeys follows it
            // only when that list has at least one key.
            LazyListScope.item(lazyListScope, new ComposableIcon(-1491516924, new ComposeContent(4, this.query, this.onQueryClear), true));
            if (!this.chatKeys.isEmpty()) {
                LazyListScope.item(lazyListScope, new ComposableIcon(417398153, new ComposeContent(5, this.chatKeys, this.isSearching), true));
            }
        }
        // While searching, chatKeys is filtered; otherwise pendingKeys is. The header check above
        // and this choice both read isSearching.
        List keys = (Boolean) this.isSearching.getValue() ? this.chatKeys : this.pendingKeys;
        Iterable contactItems = (List) this.contacts.getValue();
        // Locale.ROOT makes the lower-casing independent of the device locale, so, for example, a
        // Turkish locale does not turn "I" into a dotless "ı". As a result, key comparisons here
        // stay stable on any device.
        ArrayList contactKeys = new ArrayList(CollectionUtils.collectionSizeOrDefault(contactItems, 10));
        Iterator it = contactItems.iterator();
        while (it.hasNext()) {
            String lowerCase = ((OutgoingTransferSummary) it.next()).peerKey.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            contactKeys.add(lowerCase);
        }
        Iterable groupItems = (List) this.groups.getValue();
        ArrayList groupKeys = new ArrayList(CollectionUtils.collectionSizeOrDefault(groupItems, 10));
        Iterator it2 = groupItems.iterator();
        while (it2.hasNext()) {
            String lowerCase = ((IncomingTransferSummary) it2.next()).peerKey.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            groupKeys.add(lowerCase);
        }
        // Every peer key that has an incoming or outgoing transfer, lower-cased, with duplicates
        // collapsed. It drives filter ordinal 3 and is also handed to the chat rows.
        Set knownKeys = ListUtils.toSet(ListUtils.plus(groupKeys, contactKeys));
        ArrayList filteredChats = new ArrayList();
        // First stage: keep each key that passes the selected filter. Keys keep their original
        // case in filteredChats, and only the lookups below use the lower-cased copy.
        for (Object item : keys) {
            String chatKey = (String) item;
            String lowerKey = chatKey.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerKey, "toLowerCase(...)");
            boolean include = false;
            // The branches follow the ChatListFilter entries in declaration order. An entry added
            // without a branch reaches the default and throws.
            switch (((ChatListFilter) this.filter.getValue()).ordinal()) {
                case 0:
                    include = true;
                    break;
                case 1:
                    // Unread anchors are keyed by the lower-cased chat key.
                    include = ((ChatIndicators) this.chatState.getValue()).unreadAnchors.containsKey(lowerKey);
                    break;
                case 2: {
                    // Any outgoing message that has not yet left the pending delivery states
                    List messages = (List) ((Map) this.membersByChat.getValue()).get(chatKey);
                    if (messages == null) {
                        messages = EmptyLists.INSTANCE;
                    }
                    Iterator messageIterator = messages.iterator();
                    while (messageIterator.hasNext()) {
                        ChatMessage message = (ChatMessage) messageIterator.next();
                        // Only outgoing messages with status Created, Queued or SentToLink count.
                        // For example, a single outgoing Queued message is enough to include the
                        // chat, while incoming messages never are.
                        if (message.outgoing && SetFactory.setOf(new DeliveryStatus[]{DeliveryStatus.Created, DeliveryStatus.Queued, DeliveryStatus.SentToLink}).contains(message.status)) {
                            include = true;
                            break;
                        }
                    }
                    break;
                }
                case 3:
                    // Includes chats whose peer has at least one transfer summary in either list.
                    include = knownKeys.contains(lowerKey);
                    break;
                case 4:
                    include = this.selectedIds.contains(lowerKey);
                    break;
                case 5: {
                    // A missing bookmark entry falls back to an empty set, which leaves the chat
                    // out, the same as an entry that is present but empty.
                    Set bookmarkSet = (Set) ((ChatIndicators) this.chatState.getValue()).bookmarks.get(lowerKey);
                    if (bookmarkSet == null) {
                        bookmarkSet = EmptyDeviceSet.EMPTY;
                    }
                    include = !bookmarkSet.isEmpty();
                    break;
                }
                default:
                    throw new ExhaustiveBranchException(0);
            }
            if (include) {
                filteredChats.add(item);
            }
        }
        // Second stage: a chat stays only if the query is blank or matches it. The order is kept
        // from filteredChats.
        ArrayList visibleChats = new ArrayList();
        for (Object item : filteredChats) {
            String chatKey = (String) item;
            boolean matches = true;
            if (!StringUtils.isBlank((String) this.query.getValue())) {
                PeerInfo peerInfo = null;
                // The first peer whose hex id passes keysMatch against the chat key supplies the
                // display name. Later peers with the same id are ignored.
                Iterator peerIterator = ((List) this.peers.getValue()).iterator();
                while (peerIterator.hasNext()) {
                    PeerInfo candidate = (PeerInfo) peerIterator.next();
                    if (StringUtils2.keysMatch(HexKt.toHex(candidate.peerId), chatKey)) {
                        peerInfo = candidate;
                        break;
                    }
                }
                String name = peerInfo != null ? peerInfo.displayName() : null;
                if (name == null) {
                    // With no matching peer, or a peer without a display name, a string resource
                    // is searched in place of a name.
                    name = this.context.getString(2131821431);
                    Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
                }
                ReactionStore reactionStore = this.app.reactionStore();
                String localHex = HexKt.toHex(this.mesh.localKey);
                List messages = (List) ((Map) this.membersByChat.getValue()).get(chatKey);
                if (messages == null) {
                    messages = EmptyLists.INSTANCE;
                }
                // Reactions are merged with the local key before filtering, and messages deleted
                // for everyone are dropped. Their text therefore never matches a query.
                ArrayList merged = reactionStore.mergeReactions(chatKey, localHex, messages);
                ArrayList visibleMessages = new ArrayList();
                for (Object message : merged) {
                    if (!((ResolvedChatMessage) message).deletedForEveryone) {
                        visibleMessages.add(message);
                    }
                }
                ArrayList texts = new ArrayList(CollectionUtils.collectionSizeOrDefault(visibleMessages, 10));
                for (Object message : visibleMessages) {
                    texts.add(((ResolvedChatMessage) message).text);
                }
                ArrayList matchingContacts = new ArrayList();
                for (Object entry : (List) this.contacts.getValue()) {
                    // Transfers are matched to the chat with equalsIgnoreCase, so mixed-case peer
                    // keys still match here, even though the filter stage lower-cases its keys.
                    if (((OutgoingTransferSummary) entry).peerKey.equalsIgnoreCase(chatKey)) {
                        matchingContacts.add(entry);
                    }
                }
                ArrayList contactFileNames = new ArrayList(CollectionUtils.collectionSizeOrDefault(matchingContacts, 10));
                for (Object entry : matchingContacts) {
                    contactFileNames.add(((OutgoingTransferSummary) entry).fileName);
                }
                ArrayList matchingGroups = new ArrayList();
                for (Object entry : (List) this.groups.getValue()) {
                    if (((IncomingTransferSummary) entry).peerKey.equalsIgnoreCase(chatKey)) {
                        matchingGroups.add(entry);
                    }
                }
                ArrayList groupFileNames = new ArrayList(CollectionUtils.collectionSizeOrDefault(matchingGroups, 10));
                for (Object entry : matchingGroups) {
                    groupFileNames.add(((IncomingTransferSummary) entry).fileName);
                }
                // Incoming transfer file names come first, followed by outgoing ones. The name,
                // the message texts and these file names are all checked against the query.
                ArrayList fileNames = ListUtils.plus(groupFileNames, contactFileNames);
                matches = ChatWireCodec.matchesSearch((String) this.query.getValue(), name, texts, fileNames);
            }
            if (matches) {
                visibleChats.add(item);
            }
        }
        // The default stays empty while searching, so search results never include circles.
        List circles = EmptyLists.INSTANCE;
        if (!(Boolean) this.isSearching.getValue()) {
            ArrayList filteredCircles = new ArrayList();
            for (Object item : this.entries) {
                CircleRecord circle = (CircleRecord) item;
                boolean include;
                // Circles have their own meaning per filter ordinal. Ordinal 1 and ordinals 4 and
                // 5 never include a circle, while ordinal 0 includes every circle.
                switch (((ChatListFilter) this.filter.getValue()).ordinal()) {
                    case 0:
                        include = true;
                        break;
                    case 1:
                        include = false;
                        break;
                    case 2: {
                        include = false;
                        ArrayList deliveries = this.app.circleStore().messageDeliveries(circle.id);
                        for (Object delivery : deliveries) {
                            MessageDeliverySummary summary = (MessageDeliverySummary) delivery;
                            // A circle is included as soon as one message has reached fewer than
                            // all its recipients. For example, deliveredCount 2 of recipientCount
                            // 3 includes it, while 3 of 3 does not.
                            if (summary.deliveredCount < summary.recipientCount) {
                                include = true;
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Group file deliveries in the circle store are checked first. Only when
                        // there are none are the envelope store's group and incoming summaries
                        // consulted, and the || stops at the first non-empty one.
                        if (!this.app.circleStore().groupFileDeliveries(circle.id).isEmpty()) {
                            include = true;
                        } else {
                            CircleIndexEnvelopeStore envelopeStore = this.app.envelopeStore();
                            CircleId circleId = circle.id;
                            include = !envelopeStore.groupFileSummaries(circleId).isEmpty() || !this.app.envelopeStore().incomingFileSummaries(circleId).isEmpty();
                        }
                        break;
                    }
                    case 4:
                    case 5:
                        include = false;
                        break;
                    default:
                        throw new ExhaustiveBranchException(0);
                }
                if (include) {
                    filteredCircles.add(item);
                }
            }
            ArrayList matchingCircles = new ArrayList();
            for (Object item : filteredCircles) {
                CircleRecord circle = (CircleRecord) item;
                boolean matches;
                // A blank query keeps every circle that passed the filter, without reading any
                // circle contents.
                if (StringUtils.isBlank((String) this.query.getValue())) {
                    matches = true;
                } else {
                    Iterable contents = this.app.circleStore().circleContents(circle.id);
                    ArrayList textContents = new ArrayList();
                    for (Object content : contents) {
                        // Only TEXT contents are decoded for searching. Other kinds never
                        // contribute text.
                        if (((CircleContent) content).kind == CircleContentKind.TEXT) {
                            textContents.add(content);
                        }
                    }
                    ArrayList texts = new ArrayList(CollectionUtils.collectionSizeOrDefault(textContents, 10));
                    for (Object content : textContents) {
                        byte[] body = ((CircleContent) content).body;
                        // The body is copied before decoding, so toText works on its own array
                        // rather than the stored one.
                        byte[] copyOf = Arrays.copyOf(body, body.length);
                        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
                        texts.add(StringUtils2.toText(copyOf));
                    }
                    CircleIndexEnvelopeStore envelopeStore = this.app.envelopeStore();
                    CircleId circleId = circle.id;
                    Iterable groupFiles = envelopeStore.groupFileSummaries(circleId);
                    ArrayList groupFileNames = new ArrayList(CollectionUtils.collectionSizeOrDefault(groupFiles, 10));
                    for (Object summary : groupFiles) {
                        groupFileNames.add(((CircleGroupFileDeliverySummary) summary).fileName);
                    }
                    Iterable incomingFiles = this.app.envelopeStore().incomingFileSummaries(circleId);
                    ArrayList incomingFileNames = new ArrayList();
                    for (Object summary : incomingFiles) {
                        String fileName = ((IncomingFileDeliverySummary) summary).fileName;
                        // Incoming summaries without a file name are skipped; group file names are
                        // taken as they are.
                        if (fileName != null) {
                            incomingFileNames.add(fileName);
                        }
                    }
                    ArrayList fileNames = ListUtils.plus(incomingFileNames, groupFileNames);
                    String queryText = (String) this.query.getValue();
                    // The circle's id, shortened and upper-cased, is formatted into a string
                    // resource. This subtitle stands in for the name when matching the query.
                    String shortId = StringUtils.shorten(4, HexKt.toHex(circleId.getBytes())).toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(shortId, "toUpperCase(...)");
                    String subtitle = this.context.getString(2131820735, shortId);
                    Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
                    matches = ChatWireCodec.matchesSearch(queryText, subtitle, texts, fileNames);
                }
                if (matches) {
                    matchingCircles.add(item);
                }
            }
            circles = matchingCircles;
        }
        // The empty-state item replaces both lists only when no chat and no circle survived the
        // two stages.
        if (visibleChats.isEmpty() && circles.isEmpty()) {
            LazyListScope.item(lazyListScope, new ComposableIcon(-718474973, new ButtonLabelContent3(this.isSearching, 2), true));
        } else {
            KeyFactory keyFactory = new KeyFactory(29);
            // Chat rows come first, keyed from visibleChats. The row content receives knownKeys
            // and the same shared states, so the rows read the same values that were used for
            // filtering.
            lazyListScope.items(visibleChats.size(), new ItemKeyFunction(17, keyFactory, visibleChats), new ContentTypeFactory(2, visibleChats), new ComposableIcon(-632812321, new ContactListContent(visibleChats, knownKeys, this.mesh, this.selectedIds, this.peerLabels, this.onChatClick, this.app, this.isSearching, this.membersByChat, this.peers, this.selectedState, this.chatState), true));
            ItemMapper itemMapper = new ItemMapper(0);
            // Circle rows follow the chat rows in the same lazy column, and clicks are routed to
            // onContactClick.
            lazyListScope.items(circles.size(), new ItemKeyFunction(18, itemMapper, circles), new ItemContentTypeFunction(circles, 17), new ComposableIcon(-632812321, new ListItemComposable(circles, this.app, this.onContactClick, 1), true));
        }
        return Unit.INSTANCE;
    }
}

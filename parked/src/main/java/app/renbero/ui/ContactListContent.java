/*
 * Renders one list row for each index it is given, in one of two forms chosen by the constructor
 * used. Form 0 takes a string key and builds a chat row. It matches the key to a peer, picks the
 * newest message, resolves a display name and formats a time label. It then reads pin, flag,
 * unread, anchor and tag state, and passes these with five callbacks to
 * AccountScreenKt.ChatScreen. Form 1 takes a PeerEntry, picks a preferred device id from the
 * person's devices and hands the result to ContactGroupContent. All set and map lookups by key use
 * the key lower-cased with Locale.ROOT.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.chat.ChatMessage;
import app.chat.Snapshot;
import app.renbero.contacts.ContactRecord;
import app.renbero.delivery2.PeerEntry;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PersonInfo;
import app.renbero.directory.ActionPredicate;
import app.renbero.help.ContactDirectoryDeviceCandidate;
import app.renbero.help.ContactDirectoryPresentation;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.trust.TrustCapability;
import app.renbero.shared.ui.ContactDirectoryPrimaryAction;
import app.renbero.sorting.CandidateSelector;
import app.sorting.ChainedComparator;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Each call takes the item scope, the item index, the composer and a bit mask, and returns Unit.
 * The variant field, fixed by the constructor, selects which switch branch runs.
 */
public final class ContactListContent extends Lambda implements Function4 {
    /**
     * Set to 0 by the chat-row constructor and to 1 by the directory constructor. Any value other
     * than 0 takes the directory branch.
     */
    public final int variant;
    /**
     * Variant 0 holds String keys in an ArrayList and variant 1 holds PeerEntry objects. Both are
     * read by the index passed to invoke, so that index must be in range.
     */
    public final List items;
    public final Set peerKeys;
    /**
     * A MeshNode in variant 0 and a HashSet of lower-case hex ids in variant 1. The Object-typed
     * fields below also change type with the variant, and invoke casts them, so each variant may
     * only read what its own constructor stored.
     */
    public final Object meshOrKeys;
    public final Set flaggedKeys;
    /**
     * In variant 0, unread counts keyed by lower-case key. In variant 1, an O0.v_2 whose
     * Boolean.TRUE entry for a device id marks that group as expanded.
     */
    public final Map countsOrFlags;
    /**
     * In both variants it is passed on unchanged: to the row's open callback in form 0 and to
     * ContactGroupContent in form 1.
     */
    public final Function1 onOpen;
    public final RenbeRoApp app;
    public final Object toggleOrMap;
    public final Object messagesOrScope;
    public final Object peersOrAction;
    public final Object revisionOrMap;
    public final Object snapshotOrMap;

    /**
     * Chat-row constructor. The five E0.Z_2 states hold, in order, the toggle flag, the messages
     * by key, the peer list, a revision number and a Snapshot.
     */
    public ContactListContent(ArrayList arrayList, Set set, MeshNode meshNode, Set set2, Map map, Function1 function1, RenbeRoApp renbeRoApp, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5) {
        super(4);
        this.variant = 0;
        this.items = arrayList;
        this.peerKeys = set;
        this.meshOrKeys = meshNode;
        this.flaggedKeys = set2;
        this.countsOrFlags = map;
        this.onOpen = function1;
        this.app = renbeRoApp;
        this.toggleOrMap = mutableState;
        this.messagesOrScope = mutableState2;
        this.peersOrAction = mutableState3;
        this.revisionOrMap = mutableState4;
        this.snapshotOrMap = mutableState5;
    }

    /**
     * Directory constructor. Argument order differs from field order: for example, the third
     * argument becomes flaggedKeys and the fifth becomes meshOrKeys.
     */
    public ContactListContent(List list, Set set, HashSet set2, RenbeRoApp renbeRoApp, HashSet set3, O0.v_2 stateMap, LinkedHashMap map, Function1 function1, T6.y_2 coroutineScope, Function0 function0, LinkedHashMap map2, O0.v_2 stateMap2) {
        super(4);
        this.variant = 1;
        this.items = list;
        this.peerKeys = set;
        this.flaggedKeys = set2;
        this.app = renbeRoApp;
        this.meshOrKeys = set3;
        this.countsOrFlags = stateMap;
        this.toggleOrMap = map;
        this.onOpen = function1;
        this.messagesOrScope = coroutineScope;
        this.peersOrAction = function0;
        this.revisionOrMap = map2;
        this.snapshotOrMap = stateMap2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.variant) {
            case 0: {
                o0.b_2 itemScope = (o0.b_2) obj;
                int intValue = ((Number) obj2).intValue();
                E0.o_2 composer = (E0.o_2) obj3;
                int intValue2 = ((Number) obj4).intValue();
                int dirty;
                // Mask bits 2 and 4 cover the item scope, and bits 16 and 32 cover the index. When
                // the caller left a pair at zero, it is filled from composer.g or composer.e.
                if ((intValue2 & 6) == 0) {
                    dirty = (composer.g(itemScope) ? 4 : 2) | intValue2;
                } else {
                    dirty = intValue2;
                }
                if ((intValue2 & 48) == 0) {
                    dirty |= composer.e(intValue) ? 32 : 16;
                }
                // Mask 147 keeps bits 1, 2, 16 and 128. The body is skipped only when 2, 16 and
                // 128 are all set and 1 is clear. For example, a mask of 18 gives 18 != 146, so
                // the body runs.
                if (composer.P(dirty & 1, (dirty & 147) != 146)) {
                    // The index picks a key from the ArrayList. The peer list, message map,
                    // revision and snapshot are then read from their states for that key.
                    String key = (String) ((ArrayList) this.items).get(intValue);
                    composer.X(759698841);
                    // Linear search for the first peer whose hex device id passes Q6.s_2.j against
                    // the key. If nothing matches, found ends up null.
                    Iterator it = ((List) ((E0.Z_2) this.peersOrAction).getValue()).iterator();
                    Long timestamp;
                    Object found;
                    do {
                        boolean hasNext = it.hasNext();
                        // timestamp is reset on every pass. It is only read later, when the time
                        // label is built.
                        timestamp = null;
                        if (!hasNext) {
                            found = null;
                            break;
                        }
                        found = it.next();
                    } while (!Q6.s_2.j(HexKt.toHex(((PeerInfo) found).deviceId), key));
                    PeerInfo peerInfo = (PeerInfo) found;
                    E0.Z_2 messagesState = (E0.Z_2) this.messagesOrScope;
                    Iterable iterable = (List) ((Map) messagesState.getValue()).get(key);
                    // A key with no entry in the message map is treated as an empty history.
                    Iterator it2 = (iterable == null ? EmptyList.INSTANCE : iterable).iterator();
                    Object latest;
                    if (!it2.hasNext()) {
                        latest = null;
                    } else {
                        latest = it2.next();
                        // Keeps the message with the largest timestampMs. Because the comparison
                        // is strict, the first of equal maxima wins: timestamps 5, 9, 9 pick the
                        // second message.
                        if (it2.hasNext()) {
                            long j = ((ChatMessage) latest).timestampMs;
                            do {
                                Object next2 = it2.next();
                                long j3 = ((ChatMessage) next2).timestampMs;
                                if (j < j3) {
                                    latest = next2;
                                    j = j3;
                                }
                            } while (it2.hasNext());
                        }
                    }
                    ChatMessage lastMessage = (ChatMessage) latest;
                    String lowerCase = key.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    // Whether the key is known decides which empty-history preview text is shown.
                    boolean known = this.peerKeys.contains(lowerCase);
                    String text;
                    String preview;
                    // If there is no last message, or its text passes Q6.l_2.H, the empty-history
                    // branch is used.
                    if (lastMessage != null && !Q6.l_2.H(text = lastMessage.text)) {
                        composer.X(-114031060);
                        if (lastMessage.outgoing) {
                            composer.X(-114030311);
                            // An outgoing message is wrapped in string resource 2131820808, with
                            // the Q6.l_2.b0 form of its text as the only argument. An incoming
                            // message shows that text alone.
                            preview = P5.j8_2.b(2131820808, new Object[]{Q6.l_2.b0(text).toString()}, composer);
                            composer.p(false);
                        } else {
                            composer.X(-114026627);
                            composer.p(false);
                            preview = Q6.l_2.b0(text).toString();
                        }
                        composer.p(false);
                    } else {
                        // Shows resource 2131820807 when the key is in peerKeys and 2131820806
                        // otherwise.
                        preview = known ? P5.x0_2.i(composer, -114025087, 2131820807, composer, false)
                                : P5.x0_2.i(composer, -114022686, 2131820806, composer, false);
                    }
                    MeshNode meshNode = (MeshNode) this.meshOrKeys;
                    String deviceName;
                    // Name order: peer entry, contact-book nickname, peer table, announced name.
                    resolved: {
                        // A name from the matched peer is used outright. The contact book and peer
                        // table are consulted only when that name is absent.
                        if (peerInfo == null || (deviceName = peerInfo.preferredName()) == null) {
                            Object parsed;
                            try {
                                // A key that fails to parse yields a Result.Failure instead of
                                // throwing. idBytes then becomes null, so every lookup below is
                                // skipped.
                                parsed = HexKt.hexToBytes(key);
                            } catch (Throwable e) {
                                parsed = P5.E7_2.a(e);
                            }
                            byte[] idBytes = (byte[]) (parsed instanceof Result.Failure ? null : parsed);
                            if (idBytes != null) {
                                // Only ids decoded to exactly 8 bytes are looked up. Any other
                                // length leads to the fallback name.
                                if (idBytes.length != 8) {
                                    idBytes = null;
                                }
                                if (idBytes != null) {
                                    ContactRecord record = meshNode.contactBook.findById(idBytes);
                                    if (record != null) {
                                        String nickname = record.nickname;
                                        if (nickname != null) {
                                            deviceName = Q6.l_2.b0(nickname).toString();
                                            if (deviceName != null) {
                                                // A nickname that is empty after Q6.l_2.b0 does not
                                                // count, and the search moves on to the peer table.
                                                if (deviceName.length() <= 0) {
                                                    deviceName = null;
                                                }
                                                if (deviceName != null) {
                                                    break resolved;
                                                }
                                            }
                                        }
                                    }
                                    // This lookup is reached whenever no usable nickname exists,
                                    // including when the contact book had no record for the id.
                                    PeerInfo knownPeer = meshNode.peerTable.findById(idBytes);
                                    if (knownPeer == null || (deviceName = knownPeer.preferredName()) == null) {
                                        // The announced name is tried only after the peer table
                                        // gave no name, and only when a contact record exists. An
                                        // empty announced name leaves the name null.
                                        if (record != null) {
                                            String announcedName = record.announcedName;
                                            if (announcedName != null) {
                                                deviceName = Q6.l_2.b0(announcedName).toString();
                                                if (deviceName != null) {
                                                    if (deviceName.length() <= 0) {
                                                        deviceName = null;
                                                    }
                                                    if (deviceName == null) {
                                                        deviceName = null;
                                                    }
                                                } else {
                                                    deviceName = null;
                                                }
                                            } else {
                                                deviceName = null;
                                            }
                                        } else {
                                            deviceName = null;
                                        }
                                    }
                                } else {
                                    deviceName = null;
                                }
                            } else {
                                deviceName = null;
                            }
                        }
                    }
                    // When no source gave a name, the label is resource 2131820854 formatted with
                    // the upper-cased Q6.l_2.Z(4, key).
                    if (deviceName == null) {
                        composer.X(-114008031);
                        Object[] formatArgs = new Object[1];
                        Intrinsics.checkNotNullExpressionValue(formatArgs[0] = Q6.l_2.Z(4, key).toUpperCase(Locale.ROOT), "toUpperCase(...)");
                        deviceName = P5.j8_2.b(2131820854, formatArgs, composer);
                        composer.p(false);
                    } else {
                        composer.X(-114011565);
                        composer.p(false);
                    }
                    // The time label is rebuilt only when composer.g on the last message's
                    // timestamp returns true, or when composer.M returns E0.k_2.a. Otherwise the
                    // stored string is reused, so the clock is read only at rebuild time.
                    boolean shouldRecompute = composer.g(lastMessage != null ? Long.valueOf(lastMessage.timestampMs) : null);
                    Object obj5 = composer.M();
                    E0.U_2 empty = E0.k_2.a;
                    if (shouldRecompute || obj5 == empty) {
                        if (lastMessage != null) {
                            timestamp = lastMessage.timestampMs;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        String formatted;
                        // A missing or non-positive timestamp gives an empty label.
                        if (timestamp != null && timestamp > 0L) {
                            ZoneId zone = ZoneId.systemDefault();
                            ZonedDateTime time = Instant.ofEpochMilli(timestamp).atZone(zone);
                            ZonedDateTime now = Instant.ofEpochMilli(currentTimeMillis).atZone(zone);
                            Locale displayLocale = Locale.getDefault();
                            // Both instants are placed in the system default zone. The same
                            // calendar day shows hour and minute, the same year shows day and
                            // short month name, and any other year shows the full numeric date.
                            if (Intrinsics.areEqual(time.toLocalDate(), now.toLocalDate())) {
                                formatted = time.format(DateTimeFormatter.ofPattern("HH:mm", displayLocale));
                                Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
                            } else if (time.getYear() == now.getYear()) {
                                formatted = time.format(DateTimeFormatter.ofPattern("d MMM", displayLocale));
                                Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
                            } else {
                                formatted = time.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", displayLocale));
                                Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
                            }
                        } else {
                            formatted = "";
                        }
                        obj5 = formatted;
                        composer.h0(obj5);
                    }
                    String str3 = (String) obj5;
                    // Connection state comes only from the matched peer. A key with no matching
                    // peer shows as disconnected.
                    boolean connected = peerInfo != null && peerInfo.connected;
                    Locale locale = Locale.ROOT;
                    String lowerCase2 = key.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                    Set flaggedKeys = this.flaggedKeys;
                    // The same flag set is read here and later handed to the flag action built at
                    // the KeyTargetAction with mode value 1.
                    boolean flagged = flaggedKeys.contains(lowerCase2);
                    E0.V0_2 revisionState = (E0.Z_2) this.revisionOrMap;
                    int revision = ((Number) revisionState.getValue()).intValue();
                    // The non-short-circuit | is used so every composer call runs even after an
                    // earlier one returned true. Every later test is built the same way.
                    boolean shouldRecompute2 = composer.g(key) | composer.e(revision);
                    Object obj6 = composer.M();
                    if (shouldRecompute2 || obj6 == empty) {
                        // isPinned runs only when the key or revision test passes. The pin action
                        // built below receives this same revision state.
                        obj6 = meshNode.isPinned(key);
                        composer.h0(obj6);
                    }
                    boolean pinned = (Boolean) obj6;
                    E0.V0_2 snapshotState = (E0.Z_2) this.snapshotOrMap;
                    // The anchor test reads the Snapshot's unreadAnchors, while the tags are read
                    // from the same Snapshot's tags map.
                    Map unreadAnchors = ((Snapshot) snapshotState.getValue()).unreadAnchors;
                    String lowerCase3 = key.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                    boolean hasAnchor = unreadAnchors.containsKey(lowerCase3);
                    String lowerCase4 = key.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                    // A key with no unread entry reads as 0.
                    Integer num = (Integer) this.countsOrFlags.get(lowerCase4);
                    int unreadCount = num != null ? num.intValue() : 0;
                    Map tagsByKey = ((Snapshot) snapshotState.getValue()).tags;
                    String lowerCase5 = key.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                    // A key with no tag entry gets the empty set, so the row never receives null
                    // tags.
                    Set set = (Set) tagsByKey.get(lowerCase5);
                    Set emptySet = set == null ? EmptySet.INSTANCE : set;
                    E0.Z_2 toggleState = (E0.Z_2) this.toggleOrMap;
                    boolean toggled = (Boolean) toggleState.getValue();
                    Function1 onOpen = this.onOpen;
                    boolean shouldRecompute3 = composer.g(onOpen) | composer.g(key);
                    Object obj7 = composer.M();
                    if (shouldRecompute3 || obj7 == empty) {
                        // Each callback is stored through composer.h0 and reused for as long as
                        // its test stays false. This one is built from onOpen and the key.
                        obj7 = new KeyCallback(onOpen, key, 0);
                        composer.h0(obj7);
                    }
                    Function0 function0 = (Function0) obj7;
                    RenbeRoApp renbeRoApp = this.app;
                    boolean shouldRecompute4 = composer.i(renbeRoApp) | composer.g(key) | composer.i(flaggedKeys);
                    Object obj8 = composer.M();
                    if (shouldRecompute4 || obj8 == empty) {
                        obj8 = new KeyTargetAction(renbeRoApp, key, flaggedKeys, 1);
                        composer.h0(obj8);
                    }
                    Function0 function02 = (Function0) obj8;
                    // The mesh node and key are the only test inputs here. The revision state is
                    // passed into the action itself.
                    boolean shouldRecompute5 = composer.i(meshNode) | composer.g(key);
                    Object obj9 = composer.M();
                    if (shouldRecompute5 || obj9 == empty) {
                        obj9 = new KeyTargetAction(meshNode, key, revisionState, 2);
                        composer.h0(obj9);
                    }
                    Function0 function03 = (Function0) obj9;
                    // The toggle state is both a test input and an argument of the action, so a
                    // new state object produces a new action.
                    boolean shouldRecompute6 = composer.i(renbeRoApp) | composer.g(key) | composer.g(toggleState);
                    Object obj10 = composer.M();
                    if (shouldRecompute6 || obj10 == empty) {
                        obj10 = new KeyStateAction(renbeRoApp, key, toggleState);
                        composer.h0(obj10);
                    }
                    Function0 function04 = (Function0) obj10;
                    boolean shouldRecompute7 = composer.g(messagesState) | composer.g(key) | composer.i(renbeRoApp);
                    Object obj11 = composer.M();
                    if (shouldRecompute7 || obj11 == empty) {
                        // The message state, key and app are this callback's test inputs and its
                        // constructor arguments.
                        obj11 = new KeyStateAction(key, renbeRoApp, messagesState);
                        composer.h0(obj11);
                    }
                    // Argument order: name, preview, time label, connected, flagged, pinned,
                    // anchor, unread count, tags, toggle, then the five callbacks in the order
                    // they were built above.
                    AccountScreenKt.ChatScreen(deviceName, preview, str3, connected, flagged, pinned, hasAnchor, unreadCount, emptySet, toggled, function0, function02,
                            function03, function04, (Function0) obj11, composer, 0);
                    composer.p(false);
                } else {
                    // When the test at the top fails, composer.S is called instead of the body,
                    // and Unit is still returned.
                    composer.S();
                }
                return Unit.INSTANCE;
            }
            default: {
                o0.b_2 itemScope2 = (o0.b_2) obj;
                int intValue4 = ((Number) obj2).intValue();
                E0.o_2 composer2 = (E0.o_2) obj3;
                int intValue5 = ((Number) obj4).intValue();
                int dirty2;
                if ((intValue5 & 6) == 0) {
                    dirty2 = (composer2.g(itemScope2) ? 4 : 2) | intValue5;
                } else {
                    dirty2 = intValue5;
                }
                if ((intValue5 & 48) == 0) {
                    dirty2 |= composer2.e(intValue4) ? 32 : 16;
                }
                if (composer2.P(dirty2 & 1, (dirty2 & 147) != 146)) {
                    // In this form the list holds PeerEntry objects, and the entry's person info
                    // supplies the devices.
                    PeerEntry peerEntry = (PeerEntry) this.items.get(intValue4);
                    composer2.X(797090006);
                    PersonInfo personInfo = peerEntry.info;
                    HashSet flaggedSet = (HashSet) this.flaggedKeys;
                    RenbeRoApp renbeRoApp3 = this.app;
                    HashSet meshKeys = (HashSet) this.meshOrKeys;
                    Set peerKeys = this.peerKeys;
                    // Builds the directory presentation from the known keys, the flagged set, the
                    // app and the mesh keys. Its primaryAction drives the device filter below.
                    ContactDirectoryPresentation buildContactDirectoryEntry = AccountScreenKt.buildContactDirectoryEntry(peerKeys, flaggedSet, renbeRoApp3, meshKeys, peerEntry);
                    Iterable devices = personInfo.devices;
                    int capacity = CollectionsKt.collectionSizeOrDefault(devices, 10);
                    ArrayList arrayList = new ArrayList<>(capacity);
                    // Creates one candidate per device. Each records the hex id, whether it is in
                    // meshKeys and in peerKeys, CHAT permission from the trust store, connection
                    // state, and whether the device's announce was authenticated.
                    for (PeerInfo peerInfo2 : (Iterable<PeerInfo>) devices) {
                        String hex = HexKt.toHex(peerInfo2.deviceId);
                        Locale locale = Locale.ROOT;
                        String lowerCase6 = hex.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase6, "toLowerCase(...)");
                        boolean contains = meshKeys.contains(lowerCase6);
                        boolean isAllowed = MeshNode.isAllowed(renbeRoApp3.trustStore(), hex, TrustCapability.CHAT);
                        String lowerCase7 = hex.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase7, "toLowerCase(...)");
                        boolean knownDevice = peerKeys.contains(lowerCase7);
                        boolean deviceConnected = peerInfo2.connected;
                        boolean authenticated = peerInfo2.authenticatedAnnounce;
                        arrayList.add(new ContactDirectoryDeviceCandidate(hex, contains, deviceConnected, isAllowed, knownDevice, authenticated));
                    }
                    ContactDirectoryPrimaryAction primaryAction = buildContactDirectoryEntry.primaryAction;
                    Intrinsics.checkNotNullParameter(primaryAction, "action");
                    // Candidates are kept by ActionPredicate for the primary action and then
                    // sorted with the chained comparator. Only the first one after sorting is
                    // used.
                    Sequence filtered = SequencesKt.filter(CollectionsKt.asSequence(arrayList), new ActionPredicate(primaryAction, 1));
                    CandidateSelector selector = new CandidateSelector(5);
                    ChainedComparator comparator = new ChainedComparator(selector, 10);
                    ArrayList sorted = new ArrayList<>();
                    SequencesKt.toCollection(filtered, sorted);
                    CollectionsKt.sortWith(sorted, comparator);
                    Iterator iterator = sorted.iterator();
                    boolean hasNext = iterator.hasNext();
                    String lowerId = null;
                    // If there are no devices, or none passes the filter, both id and lowerId stay
                    // null.
                    ContactDirectoryDeviceCandidate first = (ContactDirectoryDeviceCandidate) (!hasNext ? null : iterator.next());
                    String id;
                    if (first != null) {
                        id = first.id;
                    } else {
                        id = null;
                    }
                    if (id != null) {
                        lowerId = id.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerId, "toLowerCase(...)");
                    }
                    // The group is expanded only when the flag map holds exactly Boolean.TRUE for
                    // the chosen id. A missing entry, false, or no chosen id all give false.
                    boolean expanded = lowerId != null && Intrinsics.areEqual(((O0.v_2) this.countsOrFlags).get(lowerId), Boolean.TRUE);
                    Q0.r_2 modifier = androidx.compose.foundation.layout.c_2.d(Q0.o_2.a, 1.0F);
                    LinkedHashMap revisionMap = (LinkedHashMap) this.revisionOrMap;
                    LinkedHashMap toggleMap = (LinkedHashMap) this.toggleOrMap;
                    O0.v_2 snapshotMap = (O0.v_2) this.snapshotOrMap;
                    O0.v_2 flagMap = (O0.v_2) this.countsOrFlags;
                    Function1 onOpen2 = this.onOpen;
                    T6.y_2 coroutineScope = (T6.y_2) this.messagesOrScope;
                    Function0 action = (Function0) this.peersOrAction;
                    // The id as stored and its lower-case form are both passed to
                    // ContactGroupContent, together with the person, presentation, maps, app,
                    // scope, expanded flag and action.
                    B0.z2_2.d(modifier, null, null, null,
                            M0.l_2.d(1443176008, new ContactGroupContent(personInfo, buildContactDirectoryEntry, lowerId, id, toggleMap, renbeRoApp3, onOpen2, coroutineScope, expanded, action, revisionMap, snapshotMap, flagMap), composer2),
                            composer2, 196614, 30);
                    composer2.p(false);
                } else {
                    composer2.S();
                }
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * A one-argument callable bound to a receiver object, where the fixed kind value picks which
 * member of that receiver c invokes. Each branch casts the argument and the stored receiver to the
 * types that branch expects, then calls a single target. Most branches are plain forwarding calls.
 * A few do more work: they parse or build delimited pending-chat records, merge an incoming record
 * into the outgoing message store, open a call journal, update browser-link state, drain stored
 * interactions, or record attachment manifests. The only state is the receiver and kind, both set
 * at construction, so a wrong kind fails with a ClassCastException only when c runs.
 */
package app.renbero.dedup;

import app.call.CallJournalCallback;
import app.call.CallJournalStore;
import app.call.mailbox.CallJournalFile;
import app.call.mailbox.CallJournalOwner;
import app.call.mailbox.CallMailboxContext;
import app.call.mailbox.LockedDirectory;

import app.chat.ChatMessage;
import app.chat.OutgoingMessageStore;
import app.chat.UrlTokenCodec;

import app.renbero.RenbeRoApp;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.delivery.DispatchingAction;
import app.renbero.delivery2.RxMessage;
import app.renbero.internal.ListUtils;
import app.renbero.lan2.LanPeerManager;
import app.renbero.lan2.PendingDirectLanTextQueue;
import app.renbero.lan2.WifiDirectController;
import app.renbero.mesh.MeshNode;
import app.renbero.online.AndroidBrowserLinkPhase;
import app.renbero.sync.AccountSyncStore;
import app.renbero.sync.AttachmentSyncEngineState;
import app.renbero.sync.AttachmentSyncSession;
import app.renbero.sync.VaultSyncCodec;
import app.renbero.ui.model.DeliveryRoute;
import app.renbero.ui.model.DeliveryStatus;

import app.circle.CircleId;
import app.circle.CircleMessage;
import app.circle.envelope.CircleStateStore;

import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;

import app.galrabex.ConversationMerger;

import app.vault.wire.AttachmentManifest;

import notifications.EntryStatus;
import notifications.NotificationOpenRegistry;
import notifications.RegistryAction;

import signing.IdentitySigner;

import telecom.connection.AccountApiClient;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

/**
 * Bound one-argument function reference; {@link #kind} selects which target member is invoked.
 */
public final class FunctionReferenceAdapter extends I6.k_2 implements H6.c_2 {
    /**
     * Selects the branch taken in c. Values 0 to 28 have their own cases, and every other value
     * falls into the default attachment-manifest branch.
     */
    public final int kind;

    /**
     * The super call takes arity, flags, owner, receiver, name, signature in that order, which
     * differs from this constructor's parameter order. Reordering either list would silently
     * assign values to the wrong slots.
     */
    public FunctionReferenceAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, flags, owner, receiver, name, signature);
        this.kind = kind;
    }

    /**
     * Passes true as the second argument of refreshPeer, and leaves the peer id's case unchanged.
     */
    private final Object refreshOutgoingPeer(Object obj) {
        String peerId = (String) obj;
        return ((OutgoingMessageStore) receiver).refreshPeer(peerId, true);
    }

    private final Object lookupMeshPeer(Object obj) {
        String peerId = (String) obj;
        I6.m_2.e(peerId, "");
        return ((MeshNode) receiver).lookupPeer(peerId);
    }

    private final Object removePendingLanText(Object obj) {
        String peerId = (String) obj;
        I6.m_2.e(peerId, "");
        PendingDirectLanTextQueue receiver = (PendingDirectLanTextQueue) this.receiver;
        receiver.getClass();
        // Lowercases with Locale.ROOT so that ids differing only in case remove the same entry,
        // and the device locale (for example Turkish dotted and dotless i) cannot change the key.
        String lower = peerId.toLowerCase(Locale.ROOT);
        I6.m_2.d(lower, "toLowerCase(...)");
        receiver.removePeer(lower);
        return s6.x_2.a;
    }

    private final Object appCircleFor(Object obj) {
        CircleId circleId = (CircleId) obj;
        I6.m_2.e(circleId, "");
        return RenbeRoApp.circleFor((RenbeRoApp) receiver, circleId);
    }

    private final Object findLanPeer(Object obj) {
        String peerId = (String) obj;
        I6.m_2.e(peerId, "");
        return ((LanPeerManager) receiver).findPeer(peerId);
    }

    /**
     * Same body as appCircleFor, so kinds 24 and 26 behave identically.
     */
    private final Object appCircleOf(Object obj) {
        CircleId circleId = (CircleId) obj;
        I6.m_2.e(circleId, "");
        return RenbeRoApp.circleFor((RenbeRoApp) receiver, circleId);
    }

    /**
     * Same body as findLanPeer, so kinds 25 and 27 behave identically.
     */
    private final Object lookupLanPeer(Object obj) {
        String peerId = (String) obj;
        I6.m_2.e(peerId, "");
        return ((LanPeerManager) receiver).findPeer(peerId);
    }

    /**
     * Builds a CallJournalOwner for the context: it loads the secret key under the directory lock,
     * opens a CallJournalFile with it, then wraps the file with two callbacks that share one ready
     * key.
     */
    private final Object openCallJournal(Object obj) {
        CallMailboxContext context = (CallMailboxContext) obj;
        I6.m_2.e(context, "");
        CallJournalStore receiver = (CallJournalStore) this.receiver;
        CallJournalOwner owner;
        // Holding the store's monitor keeps two concurrent opens from interleaving key loading and
        // journal creation on the same root.
        synchronized (receiver) {
            Path root = receiver.root;
            I6.m_2.d(root, "root");
            // Only the key lookup (DispatchingAction mode 12) runs inside withDirectoryLock on
            // root. The journal file is created after that lock is released but still under the
            // store's monitor.
            SecretKey secretKey = (SecretKey) LockedDirectory.withDirectoryLock(root, new DispatchingAction(receiver, 12));
            Path root2 = receiver.root;
            I6.m_2.d(root2, "root");
            CallJournalFile callJournalFile = new CallJournalFile(root2, context, secretKey);
            // The ready key carries the journal id, so each journal's pair of callbacks shares a
            // key distinct from other journals.
            String readyKey = "app.renbero.call-journal.ready.v1." + callJournalFile.journalId;
            try {
                CallJournalCallback firstCallback = new CallJournalCallback(receiver, readyKey, 0);
                CallJournalCallback secondCallback = new CallJournalCallback(receiver, readyKey, 1);
                owner = new CallJournalOwner(context, callJournalFile, firstCallback, secondCallback);
            } catch (Exception e) {
                callJournalFile.close();
                throw e;
            }
        }
        return owner;
    }

    /**
     * Dispatches on kind. Each case casts obj and receiver to that case's types, so a mismatched
     * argument throws a ClassCastException rather than returning a value.
     */
    @Override
    public final Object c(Object obj) {
        switch (this.kind) {
            // Parses one stored pending private chat line into a PendingPrivateChat. It returns
            // null instead of throwing for any malformed record, because every exception is caught
            // at the end.
            case 0: {
                String raw = (String) obj;
                I6.m_2.e(raw, "");
                PendingPrivateChatStore receiver = (PendingPrivateChatStore) this.receiver;
                receiver.getClass();
                try {
                    List list = Q6.l_2.T(raw, new char[]{}, 0, 6);
                    int size = list.size();
                    // The split must yield 9, 10 or 11 fields, and the first field must be in the
                    // accepted set. The following checks then require an exact field count for the
                    // matching leading value, so a first field that permits 9 fields is rejected
                    // at 10.
                    if (9 > size || size >= 12 || !t6.B_2.d(new String[]{"", "", ""}).contains(list.get(0)) || (I6.m_2.a(list.get(0), "") && list.size() != 9)) {
                        return null;
                    }
                    if (I6.m_2.a(list.get(0), "") && list.size() != 10) {
                        return null;
                    }
                    if (I6.m_2.a(list.get(0), "") && list.size() != 11) {
                        return null;
                    }
                    String peerId = (String) list.get(1);
                    I6.m_2.d(peerId, "get(...)");
                    String messageId = (String) list.get(2);
                    I6.m_2.d(messageId, "get(...)");
                    String encodedText = (String) list.get(3);
                    I6.m_2.d(encodedText, "get(...)");
                    // Index 3 holds URL-safe Base64 of UTF-8 text. A bad encoding throws
                    // IllegalArgumentException, which the catch turns into null.
                    Base64.Decoder urlDecoder = PendingPrivateChatStore.urlDecoder;
                    byte[] bytes = urlDecoder.decode(encodedText);
                    I6.m_2.d(bytes, "decode(...)");
                    Charset charset = StandardCharsets.UTF_8;
                    I6.m_2.d(charset, "UTF_8");
                    String text = new String(bytes, charset);
                    String ttlText = (String) list.get(4);
                    I6.m_2.d(ttlText, "get(...)");
                    // A non-numeric ttl throws NumberFormatException, which also ends in null.
                    int ttl = Integer.parseInt(ttlText);
                    String encodedNickname = (String) list.get(5);
                    // "-" marks an absent nickname. Any other value is decoded as URL-safe Base64
                    // like the text.
                    if (I6.m_2.a(encodedNickname, "-")) {
                        encodedNickname = null;
                    }
                    String nickname;
                    if (encodedNickname != null) {
                        byte[] nicknameBytes = urlDecoder.decode(encodedNickname);
                        I6.m_2.d(nicknameBytes, "decode(...)");
                        I6.m_2.d(charset, "UTF_8");
                        nickname = new String(nicknameBytes, charset);
                    } else {
                        nickname = null;
                    }
                    String fingerprintField = (String) list.get(6);
                    String fingerprint = I6.m_2.a(fingerprintField, "-") ? null : fingerprintField;
                    String verifiedFlag = (String) list.get(7);
                    boolean verified = false;
                    // The hashCode switch matches "0" (48) and "1" (49), with equals guarding
                    // against collisions. Any other flag rejects the record.
                    switch (verifiedFlag.hashCode()) {
                        case 48:
                            if (!verifiedFlag.equals("0")) {
                                return null;
                            }
                            break;
                        case 49:
                            if (!verifiedFlag.equals("1")) {
                                return null;
                            }
                            verified = true;
                            break;
                        default:
                            return null;
                    }
                    String timestampText = (String) list.get(8);
                    I6.m_2.d(timestampText, "get(...)");
                    long timestampMs = Long.parseLong(timestampText);
                    // Indices 9 and 10 are optional trailing fields. A reply id of "-" means no
                    // reply.
                    String replyTo = (String) t6.m_2.D(9, list);
                    if (replyTo != null && replyTo.equals("-")) {
                        replyTo = null;
                    }
                    String expiresField = (String) t6.m_2.D(10, list);
                    Long expiresAt = null;
                    if (expiresField != null && !expiresField.equals("-")) {
                        expiresAt = Q6.s_2.t(expiresField);
                        // An expiry that is not positive is treated as missing, and the check
                        // below then rejects the record. So "-" is the only way to store "no
                        // expiry" in an 11-field line.
                        if (expiresAt != null && expiresAt.longValue() <= 0L) {
                            expiresAt = null;
                        }
                        // a present, non-placeholder expiry that is not a positive number rejects the record
                        if (expiresAt == null && list.size() >= 11 && !I6.m_2.a(t6.m_2.D(10, list), "-")) {
                            return null;
                        }
                    }
                    // Peer, message, fingerprint and reply ids are lowercased with Locale.ROOT.
                    // Text and nickname keep their case.
                    String peerIdLower = peerId.toLowerCase(Locale.ROOT);
                    I6.m_2.d(peerIdLower, "toLowerCase(...)");
                    String messageIdLower = messageId.toLowerCase(Locale.ROOT);
                    I6.m_2.d(messageIdLower, "toLowerCase(...)");
                    String fingerprintLower = fingerprint != null ? fingerprint.toLowerCase(Locale.ROOT) : null;
                    if (fingerprintLower != null) {
                        I6.m_2.d(fingerprintLower, "toLowerCase(...)");
                    }
                    String replyToLower = replyTo != null ? replyTo.toLowerCase(Locale.ROOT) : null;
                    if (replyToLower != null) {
                        I6.m_2.d(replyToLower, "toLowerCase(...)");
                    }
                    PendingPrivateChat pendingPrivateChat = new PendingPrivateChat(peerIdLower, messageIdLower, text, ttl, nickname, fingerprintLower, verified, timestampMs, replyToLower, expiresAt);
                    // The built record is still dropped if PendingPrivateChatStore.isValid rejects
                    // it.
                    if (PendingPrivateChatStore.isValid(pendingPrivateChat)) {
                        return pendingPrivateChat;
                    }
                    return null;
                } catch (Exception unused) {
                    return null;
                }
            }
            // Serialises a PendingPrivateChat into the line format that case 0 reads back. It
            // writes eleven fields joined by "|", with "-" for each absent optional value and
            // URL-safe Base64 for text and nickname.
            case 1: {
                PendingPrivateChat record = (PendingPrivateChat) obj;
                I6.m_2.e(record, "");
                PendingPrivateChatStore receiver = (PendingPrivateChatStore) this.receiver;
                receiver.getClass();
                String text = record.text;
                Charset UTF_8 = StandardCharsets.UTF_8;
                I6.m_2.d(UTF_8, "UTF_8");
                byte[] textBytes = text.getBytes(UTF_8);
                I6.m_2.d(textBytes, "getBytes(...)");
                Base64.Encoder urlEncoder = PendingPrivateChatStore.urlEncoder;
                String encodedText = urlEncoder.encodeToString(textBytes);
                I6.m_2.d(encodedText, "encodeToString(...)");
                // Ids are written as stored. Lowercasing happens only when case 0 reads the line
                // back.
                String ttlText = String.valueOf(record.ttl);
                String nickname = record.nickname;
                String encodedNickname;
                if (nickname != null) {
                    I6.m_2.d(UTF_8, "UTF_8");
                    byte[] nicknameBytes = nickname.getBytes(UTF_8);
                    I6.m_2.d(nicknameBytes, "getBytes(...)");
                    encodedNickname = urlEncoder.encodeToString(nicknameBytes);
                    I6.m_2.d(encodedNickname, "encodeToString(...)");
                } else {
                    encodedNickname = "-";
                }
                String fingerprint = record.fingerprint;
                // The fingerprint is written as plain text, not Base64, matching how case 0 reads
                // index 6.
                String fingerprintText = fingerprint == null ? "-" : fingerprint;
                String verifiedText = record.verified ? "1" : "0";
                String timestampText = String.valueOf(record.timestampMs);
                String replyTo = record.replyToMessageIdHex;
                String replyToText = replyTo == null ? "-" : replyTo;
                Long expiresAt = record.expiresAtMillis;
                String expiresText = expiresAt == null ? null : String.valueOf(expiresAt.longValue());
                if (expiresText == null) {
                    expiresText = "-";
                }
                return t6.m_2.H(ListUtils.listOf(new String[]{"", record.peerIdHex, record.messageIdHex, encodedText, ttlText, encodedNickname, fingerprintText, verifiedText, timestampText, replyToText, expiresText}), "|", null, null, null, 62);
            }
            // Cases 2 and 3 are identical and hash the bytes with the receiver's sha256.
            case 2: {
                byte[] data = (byte[]) obj;
                I6.m_2.e(data, "");
                return ((NoiseCrypto) this.receiver).sha256(data);
            }
            case 3: {
                byte[] data = (byte[]) obj;
                I6.m_2.e(data, "");
                return ((NoiseCrypto) this.receiver).sha256(data);
            }
            // Case 4 signs through the signer's identityKeys. Case 5 calls signWithIdentity on an
            // IdentityKeys receiver directly.
            case 4: {
                byte[] data = (byte[]) obj;
                I6.m_2.e(data, "");
                IdentitySigner receiver = (IdentitySigner) this.receiver;
                receiver.getClass();
                return receiver.identityKeys.signWithIdentity(data);
            }
            case 5: {
                byte[] data = (byte[]) obj;
                I6.m_2.e(data, "");
                return ((IdentityKeys) this.receiver).signWithIdentity(data);
            }
            // Case 6 runs RegistryAction mode 1 for the token inside withFileLock and casts the
            // result to EntryStatus. Case 7 asks statusOf directly, without that wrapper.
            case 6: {
                String token = (String) obj;
                I6.m_2.e(token, "");
                NotificationOpenRegistry receiver = (NotificationOpenRegistry) this.receiver;
                receiver.getClass();
                return (EntryStatus) receiver.withFileLock(null, new RegistryAction(token, receiver, 1));
            }
            case 7: {
                String token = (String) obj;
                I6.m_2.e(token, "");
                return ((NotificationOpenRegistry) this.receiver).statusOf(token);
            }
            // Stores an incoming pending chat record in the outgoing message store's conversation
            // for its peer, all under the store's monitor. It returns FALSE for a conflicting
            // duplicate or a failed write, and TRUE otherwise.
            case 8: {
                PendingPrivateChat record = (PendingPrivateChat) obj;
                I6.m_2.e(record, "");
                OutgoingMessageStore receiver = (OutgoingMessageStore) this.receiver;
                synchronized (receiver) {
                    Long expiresAt = record.expiresAtMillis;
                    // An expired record skips all work and still reaches the final TRUE. For
                    // example, with expiresAtMillis 1000 and a current time of 2000, nothing is
                    // merged or written.
                    if (expiresAt == null || expiresAt.longValue() > System.currentTimeMillis()) {
                        RxMessage rxMessage = new RxMessage(record.peerIdHex, record.nickname, record.text, record.ttl, true, record.fingerprint, record.verified, record.messageIdHex, record.replyToMessageIdHex, null, 1040);
                        Map map = (Map) receiver.messagesState.getValue();
                        Iterable conversation = (List) map.get(record.peerIdHex);
                        if (conversation == null) {
                            conversation = t6.t_2.c;
                        }
                        // Only the conversation for the record's peer is searched for an existing
                        // message with the same message id. A missing conversation is replaced by
                        // t6.t_2.c.
                        Iterator it = conversation.iterator();
                        ChatMessage existing = null;
                        while (it.hasNext()) {
                            ChatMessage candidate = (ChatMessage) it.next();
                            if (Q6.s_2.j(candidate.messageIdHex, record.messageIdHex)) {
                                existing = candidate;
                                break;
                            }
                        }
                        // For a duplicate, TRUE means the stored copy is incoming and matches the
                        // record's text, reply id and expiry, and FALSE means it conflicts.
                        // Nothing is written in either case.
                        if (existing != null) {
                            return Boolean.valueOf(!existing.outgoing && I6.m_2.a(existing.text, record.text) && Q6.s_2.j(existing.replyToMessageIdHex, record.replyToMessageIdHex) && I6.m_2.a(existing.expiresAtMillis, record.expiresAtMillis));
                        }
                        Map merged = ConversationMerger.merge(map, rxMessage, record.timestampMs);
                        // The reference comparison treats a merge that returns the same map
                        // instance as "no change", so nothing is persisted or published.
                        if (merged != map) {
                            // When the record carries an expiry, every message with the record's
                            // id, in every conversation of the merged map, is copied with that
                            // expiry before saving.
                            if (record.expiresAtMillis != null) {
                                Map rebuilt = new LinkedHashMap(t6.y_2.e(merged.size()));
                                for (Object entryObject : merged.entrySet()) {
                                    Map.Entry entry = (Map.Entry) entryObject;
                                    Object key = entry.getKey();
                                    List<ChatMessage> messages = (List) entry.getValue();
                                    ArrayList arrayList = new ArrayList(t6.n_2.n(messages, 10));
                                    for (ChatMessage message : messages) {
                                        if (Q6.s_2.j(message.messageIdHex, record.messageIdHex)) {
                                            message = ChatMessage.copy$default(message, null, record.expiresAtMillis, null, 12287);
                                        }
                                        arrayList.add(message);
                                    }
                                    rebuilt.put(key, arrayList);
                                }
                                merged = rebuilt;
                            }
                            // The map is persisted before messagesState is updated. On a failed
                            // write the method returns FALSE and the in-memory state keeps the old
                            // map, so memory never holds a map that was not written.
                            if (!receiver.persistence.write(merged)) {
                                return Boolean.FALSE;
                            }
                            W6.G_2 state = receiver.messagesState;
                            state.getClass();
                            state.i(null, merged);
                        }
                    }
                }
                return Boolean.TRUE;
            }
            case 9: {
                // Parses one encoded ChatMessage token, accepting 12 to 14 fields. Any failed
                // check or thrown exception yields null.
                String raw = (String) obj;
                I6.m_2.e(raw, "");
                UrlTokenCodec receiver = (UrlTokenCodec) this.receiver;
                receiver.getClass();
                try {
                    List parts = Q6.l_2.T(raw, new char[]{}, 0, 6);
                    int size = parts.size();
                    // The same scheme as case 0: the first field must be in the accepted set, and
                    // the matching leading value then fixes an exact count of 12, 13 or 14 fields.
                    if (12 <= size && size < 15 && t6.B_2.d(new String[]{"", "", ""}).contains(parts.get(0)) && ((!I6.m_2.a(parts.get(0), "") || parts.size() == 12) && ((!I6.m_2.a(parts.get(0), "") || parts.size() == 13) && (!I6.m_2.a(parts.get(0), "") || parts.size() == 14)))) {
                        String peerIdHex = (String) parts.get(5);
                        I6.m_2.b(peerIdHex);
                        // The peer id at index 5 must match peerIdPattern, and the message id at
                        // index 10 must match messageIdPattern. Otherwise the code falls through
                        // to null.
                        String peerId = UrlTokenCodec.peerIdPattern.b(peerIdHex) ? peerIdHex : null;
                        if (peerId != null) {
                            String messageIdHex = (String) parts.get(10);
                            I6.m_2.b(messageIdHex);
                            Q6.k_2 messageIdPattern = UrlTokenCodec.messageIdPattern;
                            String messageId = messageIdPattern.b(messageIdHex) ? messageIdHex : null;
                            if (messageId != null) {
                                String textField = (String) parts.get(2);
                                I6.m_2.d(textField, "get(...)");
                                String text = UrlTokenCodec.decodeUtf8(textField);
                                // The result of Q6.s_2.h(text) may have at most 4096 elements.
                                // Longer text yields null.
                                if (Q6.s_2.h(text).length <= 4096) {
                                    String replyTo = (String) t6.m_2.D(12, parts);
                                    if (replyTo != null && replyTo.equals("-")) {
                                        replyTo = null;
                                    }
                                    // A reply id that fails messageIdPattern becomes null, and the
                                    // next check then rejects the whole record, because that slot
                                    // exists and is not "-". Only "-" means "no reply".
                                    if (replyTo != null && !messageIdPattern.b(replyTo)) {
                                        replyTo = null;
                                    }
                                    if (replyTo == null && parts.size() != 12 && !I6.m_2.a(t6.m_2.D(12, parts), "-")) {
                                        return null;
                                    }
                                    String expiresField = (String) t6.m_2.D(13, parts);
                                    Long expiresAt = null;
                                    if (expiresField != null && !expiresField.equals("-")) {
                                        expiresAt = Q6.s_2.t(expiresField);
                                        if (expiresAt != null && expiresAt.longValue() <= 0L) {
                                            expiresAt = null;
                                        }
                                    }
                                    // As with the reply, an expiry slot that is present, not "-",
                                    // and not a positive number rejects the record.
                                    if (expiresAt == null && parts.size() >= 14 && !I6.m_2.a(t6.m_2.D(13, parts), "-")) {
                                        return null;
                                    }
                                    String idField = (String) parts.get(1);
                                    I6.m_2.d(idField, "get(...)");
                                    String id = UrlTokenCodec.decodeUtf8(idField);
                                    String outgoingFlag = (String) parts.get(3);
                                    boolean outgoing = false;
                                    // The outgoing flag must be exactly "0" or "1". The verified
                                    // flag below is lenient: any value other than "1" reads as
                                    // false.
                                    switch (outgoingFlag.hashCode()) {
                                        case 48:
                                            if (!outgoingFlag.equals("0")) {
                                                return null;
                                            }
                                            break;
                                        case 49:
                                            if (!outgoingFlag.equals("1")) {
                                                return null;
                                            }
                                            outgoing = true;
                                            break;
                                        default:
                                            return null;
                                    }
                                    String timestampText = (String) parts.get(4);
                                    I6.m_2.d(timestampText, "get(...)");
                                    long timestampMs = Long.parseLong(timestampText);
                                    String nicknameField = (String) parts.get(6);
                                    I6.m_2.d(nicknameField, "get(...)");
                                    String decodedNickname = UrlTokenCodec.decodeUtf8(nicknameField);
                                    // An empty decoded nickname is stored as null.
                                    String nickname = decodedNickname.length() == 0 ? null : decodedNickname;
                                    String fingerprintField = (String) parts.get(7);
                                    String fingerprint = I6.m_2.a(fingerprintField, "-") ? null : fingerprintField;
                                    boolean verified = I6.m_2.a(parts.get(8), "1");
                                    String statusField = (String) parts.get(9);
                                    I6.m_2.d(statusField, "get(...)");
                                    // DeliveryStatus.valueOf and DeliveryRoute.valueOf throw for
                                    // unknown names, which the catch turns into null. A route of
                                    // "-" means no route.
                                    DeliveryStatus delivery = DeliveryStatus.valueOf(statusField);
                                    String routeField = (String) parts.get(11);
                                    String routeName = I6.m_2.a(routeField, "-") ? null : routeField;
                                    DeliveryRoute route = routeName != null ? DeliveryRoute.valueOf(routeName) : null;
                                    return new ChatMessage(id, text, outgoing, timestampMs, peerId, nickname, fingerprint, verified, true, delivery, messageId, replyTo, expiresAt, route);
                                }
                            }
                        }
                    }
                } catch (Exception unused) {
                }
                return null;
            }
            case 10: {
                ((T6.b0_2) this.receiver).k((Throwable) obj);
                return s6.x_2.a;
            }
            // Applies the enabled flag to the browser-link state only while there is no generation
            // and the phase is IDLE. Otherwise the call is ignored.
            case 11: {
                boolean enabled = ((Boolean) obj).booleanValue();
                BrowserLinkManager receiver = (BrowserLinkManager) this.receiver;
                W6.G_2 stateFlow = receiver.stateFlow;
                if (((BrowserLinkState) stateFlow.getValue()).generation == null && ((BrowserLinkState) stateFlow.getValue()).phase == AndroidBrowserLinkPhase.IDLE) {
                    // turnRelayOnly survives only when enabling. For example, enabled false stores
                    // false in both slots, while enabled true keeps an existing turnRelayOnly of
                    // true.
                    stateFlow.i(null, BrowserLinkState.copy$default((BrowserLinkState) stateFlow.getValue(), null, null, null, null, null, null, null, null, null, enabled, enabled && ((BrowserLinkState) stateFlow.getValue()).turnRelayOnly, null, false, null, 14847));
                }
                return s6.x_2.a;
            }
            case 12: {
                String value = (String) obj;
                I6.m_2.e(value, "");
                BrowserLinkManager receiver = (BrowserLinkManager) this.receiver;
                receiver.getClass();
                W6.G_2 stateFlow = receiver.stateFlow;
                // Cases 12 and 13 replace different positional fields of the state with the value
                // passed through Q6.l_2.b0. Both are ignored once a generation exists.
                if (((BrowserLinkState) stateFlow.getValue()).generation == null) {
                    stateFlow.i(null, BrowserLinkState.copy$default((BrowserLinkState) stateFlow.getValue(), null, null, Q6.l_2.b0(value).toString(), null, null, null, null, null, null, false, false, null, false, null, 16379));
                }
                return s6.x_2.a;
            }
            case 13: {
                String value = (String) obj;
                I6.m_2.e(value, "");
                BrowserLinkManager receiver = (BrowserLinkManager) this.receiver;
                receiver.getClass();
                W6.G_2 stateFlow = receiver.stateFlow;
                if (((BrowserLinkState) stateFlow.getValue()).generation == null) {
                    stateFlow.i(null, BrowserLinkState.copy$default((BrowserLinkState) stateFlow.getValue(), null, Q6.l_2.b0(value).toString(), null, null, null, null, null, null, null, false, false, null, false, null, 16381));
                }
                return s6.x_2.a;
            }
            case 14: {
                String lower = (String) obj;
                I6.m_2.e(lower, "");
                return ((MeshNode) this.receiver).lookupPeer(lower);
            }
            case 15: {
                String peerId = (String) obj;
                I6.m_2.e(peerId, "");
                return ((MeshNode) this.receiver).lookupPeer(peerId);
            }
            case 16: {
                ((AccountApiClient) this.receiver).setEnabled(((Boolean) obj).booleanValue());
                return s6.x_2.a;
            }
            // When active is true, only N0 runs. Otherwise every stored interaction is handed off,
            // the set is cleared and O0 runs.
            case 17: {
                boolean active = ((Boolean) obj).booleanValue();
                h0.k_2 receiver = (h0.k_2) this.receiver;
                if (active) {
                    receiver.N0();
                    return s6.x_2.a;
                }
                k0.k_2 interactionSource = receiver.o2;
                d0.A_2 interactions = receiver.z2;
                if (interactionSource != null) {
                    Object[] elements = interactions.c;
                    long[] metadata = interactions.a;
                    int lastIndex = metadata.length - 2;
                    if (lastIndex >= 0) {
                        // scan the hash set's metadata groups, eight slots per long; a low byte below 0x80 marks a full slot
                        int group = 0;
                        while (true) {
                            long slots = metadata[group];
                            if ((((~slots) << 7) & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                // Every group before the last scans 8 slots, and the last group
                                // scans 7. For example, with group equal to lastIndex, ~(0) >>> 31
                                // is 1, so slotCount is 8 - 1 = 7.
                                int slotCount = 8 - ((~(group - lastIndex)) >>> 31);
                                for (int slot = 0; slot < slotCount; slot++) {
                                    if ((slots & 0xffL) < 128L) {
                                        k0.m_2 interaction = (k0.m_2) elements[(group << 3) + slot];
                                        // For each full slot, a new h0.e_2 built from the receiver
                                        // and that interaction is passed to T6.A_2.t together with
                                        // receiver.v0().
                                        T6.A_2.t(receiver.v0(), null, new h0.e_2(receiver, interaction, null), 3);
                                    }
                                    slots >>= 8;
                                }
                                // A group with fewer than 8 slots can only be the last one, so the
                                // scan ends there.
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (group == lastIndex) {
                                break;
                            }
                            group++;
                        }
                    }
                }
                // The interactions are cleared and O0 runs even when interactionSource is null and
                // nothing was scanned.
                interactions.a();
                receiver.O0();
                return s6.x_2.a;
            }
            case 18: {
                CircleMessage message = (CircleMessage) obj;
                I6.m_2.e(message, "");
                return ((CircleStateStore) this.receiver).handleMessage(message);
            }
            case 19: {
                String peerId = (String) obj;
                I6.m_2.e(peerId, "");
                return ((MeshNode) this.receiver).resolvePeer(peerId);
            }
            case 20: {
                String lower = (String) obj;
                I6.m_2.e(lower, "");
                return ((WifiDirectController) this.receiver).peerStore.findPeer(lower);
            }
            case 21:
                return refreshOutgoingPeer(obj);
            case 22:
                return lookupMeshPeer(obj);
            case 23:
                return removePendingLanText(obj);
            case 24:
                return appCircleFor(obj);
            case 25:
                return findLanPeer(obj);
            case 26:
                return appCircleOf(obj);
            case 27:
                return lookupLanPeer(obj);
            case 28:
                return openCallJournal(obj);
            // Reached for kind 29 and every other value outside 0 to 28. It records an attachment
            // manifest in the uploader's sync state and returns whether the state was written.
            default: {
                AttachmentManifest manifest = (AttachmentManifest) obj;
                I6.m_2.e(manifest, "");
                AccountSyncStore accountSyncStore = ((AttachmentSyncSession) this.receiver).uploader;
                AttachmentSyncEngineState engineState = accountSyncStore.readState();
                // With no stored state, a fresh state is created at the manifest's epoch. An epoch
                // below 1 throws IllegalArgumentException instead.
                if (engineState == null) {
                    long epoch = manifest.epoch;
                    if (epoch >= 1) {
                        t6.t_2 emptyList = t6.t_2.c;
                        t6.u_2 emptyMap = t6.u_2.c;
                        engineState = new AttachmentSyncEngineState(epoch, 1L, 0L, emptyMap, emptyMap, emptyList, emptyMap);
                    } else {
                        throw new IllegalArgumentException("invalid storage epoch");
                    }
                }
                // A manifest from a different epoch than the stored state returns FALSE without
                // writing anything.
                if (engineState.epoch == manifest.epoch) {
                    LinkedHashMap linkedHashMap = new LinkedHashMap(engineState.remote);
                    int schemaVersion = VaultSyncCodec.SCHEMA_VERSION;
                    // The key is the URL-safe Base64 of blobId. Putting a key that is already
                    // present replaces the value but keeps the key's original position in the
                    // LinkedHashMap, so eviction order does not change.
                    linkedHashMap.put(VaultSyncCodec.encodeBase64Url(manifest.blobId), manifest);
                    // evict the oldest entries beyond 4096
                    while (linkedHashMap.size() > 4096) {
                        Set keys = linkedHashMap.keySet();
                        I6.m_2.d(keys, "<get-keys>(...)");
                        String oldestKey = (String) t6.m_2.B((Iterable) keys);
                        // A null key ends the loop rather than spinning while the map is still
                        // over the limit.
                        if (oldestKey == null) {
                            break;
                        }
                        linkedHashMap.remove(oldestKey);
                    }
                    // Only the remote map is replaced in the copied state. Every other field of
                    // engineState is carried over unchanged.
                    accountSyncStore.writeState(AttachmentSyncEngineState.copy$default(engineState, 0L, 0L, null, null, null, linkedHashMap, 63));
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        }
    }
}

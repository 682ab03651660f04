/*
 * Bundles many small one-argument functions into one class. The constructor stores a target object
 * and a case number, and each call to c casts its input and the target to the types that case
 * expects, then runs one body. The bodies parse stored text lines into chat records, serialize
 * trusted contacts into pipe-separated lines, restore saved navigation destinations, test peers
 * and invites against a captured value, build UI labels, and post work onto executors. Cases share
 * nothing except the captured target, and calls can come in any order. A target of the wrong type
 * fails with ClassCastException when that case first runs.
 */
package app.browser;

import B0.Q1_2;
import B0.U3_2;

import app.chat.Drafts;
import app.chat.ReactionStore;
import app.chat.ScheduledConversationMessage;
import app.chat.ScheduledMessageStore;
import app.chat.StoredEvent;

import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;

import app.renbero.chat.AccountDestination;
import app.renbero.chat.BrowserLinkDestination;
import app.renbero.chat.CallsDestination;
import app.renbero.chat.CirclesDestination;
import app.renbero.chat.DebugDestination;
import app.renbero.chat.Destination;
import app.renbero.chat.DevicesDestination;
import app.renbero.chat.DmChat;
import app.renbero.chat.HomeDestination;
import app.renbero.chat.LinkDeviceDestination;
import app.renbero.chat.MoreDestination;
import app.renbero.chat.NotesDestination;
import app.renbero.chat.OnboardingDestination;
import app.renbero.chat.PeopleDestination;
import app.renbero.chat.PersonDestination;
import app.renbero.chat.PublicChat;
import app.renbero.chat.SettingsDestination;
import app.renbero.chat.TranscriptionDestination;
import app.renbero.chat.TransferIdentityDestination;
import app.renbero.chat.TransfersDestination;
import app.renbero.chat.TrustConsent;
import app.renbero.chat.VerifyPeer;

import app.renbero.circle.ActiveCircleInviteStatus;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.dedup.OutboxEntry;
import app.renbero.dedup.PeerBook;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.dedup.TrustedContact;
import app.renbero.delivery2.PeerInfo;
import app.renbero.help.ContactDirectoryDeviceCandidate;
import app.renbero.lan.VoicePacketCodec;
import app.renbero.lan2.EncryptedLanConnection;
import app.renbero.lan2.LanSession;
import app.renbero.protocol.RenbeRoPacket;
import app.renbero.protocol.HexKt;
import app.renbero.shared.ui.ContactDirectoryPrimaryAction;
import app.renbero.speech.VoiceRecordingSession;
import app.renbero.store.TrustRequestStatus;
import app.renbero.trust.ScrollState;
import app.renbero.trust.TrustStore;
import app.renbero.ui.RenbeRoRequestHandler;

import app.circle.BrowserAuth;
import app.circle.CircleContent;
import app.circle.CircleId2;
import app.circle.envelope.CircleInvite;

import app.engine.BoundRunnable;
import app.engine.Engine;

import app.events.Event;
import app.events.Message;

import app.signaling.WebRtcPeerEngine;

import app.tasks.DispatchRunnable;
import app.tasks.TaskQueue;

import media.TranscriptDocument;

import app.galrabex.FileMessageCodec;
import app.galrabex.RevokeReceiptVerifier;
import app.galrabex.TimeUtils;

import dallavex.PublicIdentity;
import dallavex.TrustControlCodec;

import android.content.Context;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;

import org.webrtc.SurfaceViewRenderer;

/* One-argument function shared by several call sites; caseIndex selects the body run on the captured target. */
public final class LambdaDispatcher implements H6.c_2 {
    /**
     * Fixed at construction. Values 0 to 28 pick a body, and any other value falls through to the
     * default branch, which posts actions to a WebRtcPeerEngine executor.
     */
    public final int caseIndex;
    /**
     * Its meaning depends on caseIndex: a store, a session, a callback, a captured value to
     * compare against, or an executor owner. Each case casts it to its own type.
     */
    public final Object target;

    public LambdaDispatcher(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final Object c(Object input) {
        // Cases with nothing to return give back this shared unit value, so callers still get a
        // non-null result.
        s6.x_2 unit = s6.x_2.a;
        Object result = null;
        // Only case 19 reads this flag. It stays true, so there it just stands for the enabled
        // state.
        boolean enabled = true;
        Object targetValue = target;
        switch (caseIndex) {
            case 0:
                {
                    // Turns an entry whose key holds two hex strings into a KeyBundle of four byte
                    // arrays. The two key parts go through TrustStore.hexToBytes, and the entry's
                    // byte values are passed on as they are.
                    IndexedEntry entry = (IndexedEntry) input;
                    I6.m_2.e(entry, "entry");
                    SortKey key = entry.key;
                    String firstText = key.first;
                    ((TrustStore) targetValue).getClass();
                    byte[] firstBytes = TrustStore.hexToBytes(firstText);
                    byte[] secondBytes = TrustStore.hexToBytes(key.second);
                    byte[] firstValue = entry.first;
                    byte[] secondValue = entry.second;
                    return new KeyBundle(firstBytes, secondBytes, firstValue, secondValue);
                }
            case 1:
                {
                    ContactDirectoryDeviceCandidate candidate = (ContactDirectoryDeviceCandidate) input;
                    I6.m_2.e(candidate, "device");
                    // Answers whether a device candidate qualifies for the selected primary
                    // action. Ordinal 0 needs an incoming request, 1 needs communication to be
                    // allowed, 2 needs the device nearby or connected, 3 needs it connected with
                    // an authenticated announce, and 4 never qualifies. Any other ordinal throws.
                    int ordinal = ((ContactDirectoryPrimaryAction) targetValue).ordinal();
                    boolean allowed;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            boolean connected = candidate.connectedNow;
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal != 4) {
                                        throw new H2.n_2(0);
                                    }
                                    allowed = false;
                                } else if (connected && candidate.authenticatedAnnounce) {
                                    allowed = true;
                                } else {
                                    allowed = false;
                                }
                            } else if (candidate.nearbyNow || connected) {
                                allowed = true;
                            } else {
                                allowed = false;
                            }
                        } else {
                            allowed = candidate.communicationAllowed;
                        }
                    } else {
                        allowed = candidate.hasIncomingRequest;
                    }
                    return allowed;
                }
            case 2:
                {
                    TrustRequestRecord current = (TrustRequestRecord) input;
                    I6.m_2.e(current, "current");
                    // Only a REVOKED record that carries a terminal control identity can produce a
                    // result. Every other record gives null.
                    PublicIdentity identity = current.terminalControl;
                    if (identity != null) {
                        TrustRequestStatus status = TrustRequestStatus.REVOKED;
                        if (current.status == status) {
                            // The receipt check is given the SHA-256 of the encoded terminal
                            // control, so the target identity must match the receipt built over
                            // exactly those bytes.
                            byte[] digest = NoiseCrypto.INSTANCE.sha256(TrustControlCodec.encode(identity));
                            PublicIdentity other = (PublicIdentity) targetValue;
                            if (RevokeReceiptVerifier.isRevokeReceipt(identity, other, digest)) {
                                // The returned copy places the target identity in the record. The
                                // other arguments are passed as null, and the mask decides which
                                // fields are taken over unchanged.
                                result = TrustRequestRecord.copy(current, null, null, null, null, null, other, null, 383);
                            }
                        }
                    }
                    return result;
                }
            case 3:
                {
                    TrustedContact contact = (TrustedContact) input;
                    I6.m_2.e(contact, "contact");
                    // Serializes a trusted contact as one pipe-joined line in fixed column order:
                    // peer hex, fingerprint, verified flag, verified time, noise static hex,
                    // signing key hex, alias, remote-verified flag, person root hex, profile name,
                    // device name, last seen time.
                    String peerHex = HexKt.toHex(contact.peerId);
                    String fingerprint = contact.fingerprint;
                    // Any absent optional value becomes "-", which keeps the column count fixed.
                    // For example, a contact with no alias still fills the alias column with "-".
                    String fingerprintText = fingerprint == null ? "-" : fingerprint;
                    boolean verified = contact.verified;
                    String verifiedFlag = "1";
                    if (!verified) {
                        verifiedFlag = "0";
                    }
                    String verifiedAt = String.valueOf(contact.verifiedAtMs);
                    byte[] noiseStatic = contact.noiseStatic;
                    String noiseHex;
                    if (noiseStatic == null || (noiseHex = HexKt.toHex(noiseStatic)) == null) {
                        noiseHex = "-";
                    }
                    byte[] signingPublic = contact.signingPublic;
                    String signingHex;
                    if (signingPublic == null || (signingHex = HexKt.toHex(signingPublic)) == null) {
                        signingHex = "-";
                    }
                    String alias = contact.alias;
                    String aliasEncoded;
                    // Text fields such as the alias are URL-safe Base64 without padding, so a pipe
                    // or line break inside a name cannot break the line format.
                    if (alias == null
                            || (aliasEncoded = Base64.getUrlEncoder().withoutPadding().encodeToString(Q6.s_2.h(alias))) == null) {
                        aliasEncoded = "-";
                    }
                    String remoteText = contact.remoteVerified ? "1" : "0";
                    byte[] personRoot = contact.personRootIdentityId;
                    String personHex;
                    if (personRoot == null || (personHex = HexKt.toHex(personRoot)) == null) {
                        personHex = "-";
                    }
                    ((PeerBook) targetValue).getClass();
                    // The profile name and device name pass through PeerBook.normalizeName before
                    // encoding. A name that normalizes to null is written as "-".
                    String profileName = PeerBook.normalizeName(contact.profileName);
                    String profileEncoded;
                    if (profileName == null
                            || (profileEncoded = Base64.getUrlEncoder().withoutPadding().encodeToString(Q6.s_2.h(profileName))) == null) {
                        profileEncoded = "-";
                    }
                    String deviceName = PeerBook.normalizeName(contact.deviceName);
                    String deviceEncoded;
                    if (deviceName == null
                            || (deviceEncoded = Base64.getUrlEncoder().withoutPadding().encodeToString(Q6.s_2.h(deviceName))) == null) {
                        deviceEncoded = "-";
                    }
                    // The array begins with an empty string, so the joined line starts with that
                    // leading column before the peer hex.
                    return t6.m_2.H(P5.V7_2.h(new String[]{"", peerHex, fingerprintText, verifiedFlag, verifiedAt, noiseHex, signingHex, aliasEncoded, remoteText, personHex, profileEncoded, deviceEncoded,
                            String.valueOf(contact.lastSeenMs)}), "|", null, null, null, 62);
                }
            case 4:
                {
                    int index = (Integer) input;
                    // Reads one regex group from the matcher held by the target. The group's start
                    // and end become a range.
                    BrowserAuth auth = (BrowserAuth) ((J0.m_2) targetValue).d;
                    Matcher matcher = (Matcher) auth.matcher;
                    N6.d_2 range = TimeUtils.toRange(matcher.start(index), matcher.end(index));
                    // In java.util.regex, a group that took no part in the match reports -1 for
                    // start and end. Only when this range check passes is the group text wrapped
                    // with its range. Otherwise null is returned.
                    if (range.c >= 0) {
                        String group = ((Matcher) auth.matcher).group(index);
                        I6.m_2.d(group, "group(...)");
                        result = new Q6.i(group, range);
                    }
                    return result;
                }
            case 5:
                {
                    String[] lines = (String[]) input;
                    I6.m_2.e(lines, "");
                    ((d.i) targetValue).a(lines);
                    return unit;
                }
            case 6:
                {
                    // Rebuilds the saved navigation stack from stored strings. If nothing was
                    // saved, the stack holds only the target destination.
                    List list = (List) input;
                    I6.m_2.e(list, "saved");
                    O0.s_2 items = new O0.s_2();
                    if (list.isEmpty()) {
                        items.add((Destination) targetValue);
                    } else {
                        for (String value : (List<String>) list) {
                            I6.m_2.e(value, "value");
                            // The kind selects the destination type, and the rest supplies the
                            // argument for the destinations that take one, such as person, verify,
                            // trust and circles.
                            String kind = Q6.l_2.Y(value, ':');
                            String rest = Q6.l_2.V(value, ':', "");
                            // The case labels are String.hashCode values. The equals check inside
                            // each case guards against a different string with the same hash.
                            int hashCode = kind.hashCode();
                            // Any kind that matches no case, including "home", keeps this
                            // HomeDestination default. A corrupt entry therefore still restores to
                            // a valid screen.
                            Destination destination = HomeDestination.INSTANCE;
                            switch (hashCode) {
                                case -1177318867:
                                    if (!kind.equals("account")) {
                                        break;
                                    }
                                    destination = AccountDestination.INSTANCE;
                                    break;
                                case -991808881:
                                    if (!kind.equals("people")) {
                                        break;
                                    }
                                    destination = PeopleDestination.INSTANCE;
                                    break;
                                case -991716523:
                                    if (!kind.equals("person")) {
                                        break;
                                    }
                                    destination = new PersonDestination(rest);
                                    break;
                                case -977423767:
                                    if (!kind.equals("public")) {
                                        break;
                                    }
                                    destination = PublicChat.INSTANCE;
                                    break;
                                case -819951495:
                                    if (!kind.equals("verify")) {
                                        break;
                                    }
                                    destination = new VerifyPeer(rest);
                                    break;
                                case -774371550:
                                    if (!kind.equals("browserlink")) {
                                        break;
                                    }
                                    destination = BrowserLinkDestination.INSTANCE;
                                    break;
                                case -241763182:
                                    if (!kind.equals("transcription")) {
                                        break;
                                    }
                                    destination = TranscriptionDestination.INSTANCE;
                                    break;
                                case 3209:
                                    if (!kind.equals("")) {
                                        break;
                                    }
                                    destination = new DmChat(rest);
                                    break;
                                case 3208415:
                                    {
                                        kind.equals("home");
                                        break;
                                    }
                                case 3357525:
                                    if (!kind.equals("more")) {
                                        break;
                                    }
                                    destination = MoreDestination.INSTANCE;
                                    break;
                                case 21116443:
                                    if (!kind.equals("onboarding")) {
                                        break;
                                    }
                                    destination = OnboardingDestination.INSTANCE;
                                    break;
                                case 94425557:
                                    if (!kind.equals("calls")) {
                                        break;
                                    }
                                    destination = CallsDestination.INSTANCE;
                                    break;
                                case 95458899:
                                    if (!kind.equals("debug")) {
                                        break;
                                    }
                                    destination = DebugDestination.INSTANCE;
                                    break;
                                case 105008833:
                                    if (!kind.equals("notes")) {
                                        break;
                                    }
                                    destination = NotesDestination.INSTANCE;
                                    break;
                                case 110640728:
                                    if (!kind.equals("trust")) {
                                        break;
                                    }
                                    destination = new TrustConsent(rest);
                                    break;
                                case 782949795:
                                    if (!kind.equals("circles")) {
                                        break;
                                    }
                                    // For circles, an empty argument becomes null, so the
                                    // destination has no selected circle instead of an empty id.
                                    if (rest.length() == 0) {
                                        rest = null;
                                    }
                                    destination = new CirclesDestination(rest);
                                    break;
                                case 1052657128:
                                    if (!kind.equals("transfers")) {
                                        break;
                                    }
                                    destination = TransfersDestination.INSTANCE;
                                    break;
                                case 1316252368:
                                    if (!kind.equals("linkdevice")) {
                                        break;
                                    }
                                    destination = LinkDeviceDestination.INSTANCE;
                                    break;
                                case 1434631203:
                                    if (!kind.equals("settings")) {
                                        break;
                                    }
                                    destination = SettingsDestination.INSTANCE;
                                    break;
                                case 1559801053:
                                    if (!kind.equals("devices")) {
                                        break;
                                    }
                                    destination = DevicesDestination.INSTANCE;
                                    break;
                                case 1919684009:
                                    if (!kind.equals("transferidentity")) {
                                        break;
                                    }
                                    destination = TransferIdentityDestination.INSTANCE;
                                    break;
                                default:
                                    break;
                            }
                            // Exactly one destination is added per saved string, in the saved
                            // order, so the stack keeps its depth.
                            items.add(destination);
                        }
                    }
                    return items;
                }
            case 7:
                {
                    // Parses one stored reaction line into a StoredEvent.
                    ReactionStore reactions = (ReactionStore) targetValue;
                    String line = (String) input;
                    I6.m_2.e(line, "line");
                    try {
                        List parts = Q6.l_2.T(line, new char[]{}, 0, 6);
                        // The line must split into exactly three parts and the first part must
                        // match the expected tag. Anything else gives null.
                        if (parts.size() == 3 && I6.m_2.a(parts.get(0), "")) {
                            Object peerPart = parts.get(1);
                            I6.m_2.d(peerPart, "get(...)");
                            String peer = (String) peerPart;
                            reactions.getClass();
                            // Returns null when the peer text is not an accepted hex id, and then
                            // the line is dropped.
                            String peerHex = ReactionStore.normalizePeerHex(peer);
                            if (peerHex != null) {
                                byte[] encoded = ReactionStore.BASE64_DECODER.decode((String) parts.get(2));
                                byte[] magic = ChatActionCodec.magic;
                                I6.m_2.b(encoded);
                                // The decoded bytes must also decode as a ChatAction. The event
                                // keeps both the raw bytes and the decoded action.
                                ChatAction action = ChatActionCodec.decode(encoded);
                                if (action != null) {
                                    result = new StoredEvent(peerHex, encoded, action);
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    return result;
                }
            case 8:
                {
                    // Parses one stored draft line into a pair of peer key and draft text.
                    Drafts drafts = (Drafts) targetValue;
                    String line = (String) input;
                    I6.m_2.e(line, "line");
                    try {
                        List parts = Q6.l_2.T(line, new char[]{}, 0, 6);
                        if (parts.size() == 3 && I6.m_2.a(parts.get(0), "")) {
                            Q6.k_2 peerPattern = Drafts.PEER_ID_PATTERN;
                            Object peerPart = parts.get(1);
                            I6.m_2.d(peerPart, "get(...)");
                            // The peer part must match Drafts.PEER_ID_PATTERN. A line with an
                            // unmatched peer gives null.
                            if (peerPattern.b((CharSequence) peerPart)) {
                                byte[] decoded = Drafts.BASE64_DECODER.decode((String) parts.get(2));
                                I6.m_2.d(decoded, "decode(...)");
                                Charset charset = StandardCharsets.UTF_8;
                                I6.m_2.d(charset, "UTF_8");
                                String text = new String(decoded, charset);
                                Object peerKey = parts.get(1);
                                drafts.getClass();
                                // Its return value is ignored, so it can affect the result only by
                                // throwing. The catch below then turns the line into null.
                                Drafts.validateDraft(text);
                                // An empty decoded draft is stored as null, so an empty draft
                                // reads the same as having no draft.
                                String draftOrNull = text.length() <= 0 ? null : text;
                                result = new s6.h_2(peerKey, draftOrNull);
                            }
                        }
                    } catch (Exception ignored) {}
                    return result;
                }
            case 9:
                {
                    // Parses a six-column scheduled message line: message id hex, peer hex,
                    // created time, send time, and Base64 URL text.
                    ScheduledMessageStore store = (ScheduledMessageStore) targetValue;
                    String line = (String) input;
                    I6.m_2.e(line, "line");
                    try {
                        List parts = Q6.l_2.T(line, new char[]{}, 0, 6);
                        if (parts.size() == 6 && I6.m_2.a(parts.get(0), "")) {
                            Object idPart = parts.get(1);
                            I6.m_2.d(idPart, "get(...)");
                            String messageIdHex = (String) idPart;
                            Object peerPart = parts.get(2);
                            I6.m_2.d(peerPart, "get(...)");
                            String peerHex = (String) peerPart;
                            Object createdPart = parts.get(3);
                            I6.m_2.d(createdPart, "get(...)");
                            // A time column that is not a valid long throws NumberFormatException.
                            // The catch below turns that into null for this line.
                            long createdAtMs = Long.parseLong((String) createdPart);
                            Object sendPart = parts.get(4);
                            I6.m_2.d(sendPart, "get(...)");
                            long sendAtMs = Long.parseLong((String) sendPart);
                            byte[] textBytes = ScheduledMessageStore.urlDecoder.decode((String) parts.get(5));
                            I6.m_2.d(textBytes, "decode(...)");
                            Charset charset = StandardCharsets.UTF_8;
                            I6.m_2.d(charset, "UTF_8");
                            String text = new String(textBytes, charset);
                            ScheduledConversationMessage message = new ScheduledConversationMessage(messageIdHex, peerHex, createdAtMs, sendAtMs, text);
                            store.getClass();
                            // Whatever validate returns becomes the result. The message built
                            // above is never returned directly.
                            result = ScheduledMessageStore.validate(message);
                        }
                    } catch (Exception ignored) {}
                    return result;
                }
            case 10:
                I6.m_2.e((Context) input, "");
                // Ignores the context and always returns the captured renderer, so every call
                // reuses the same view.
                return (SurfaceViewRenderer) targetValue;
            case 11:
                {
                    X0.E_2 scope = (X0.E_2) input;
                    I6.m_2.e(scope, "$this$graphicsLayer");
                    // Pushes the scroll state's current offset into the graphics layer scope each
                    // time the layer is evaluated.
                    scope.o(((ScrollState) targetValue).currentOffset());
                    return unit;
                }
            case 12:
                {
                    U3_2 direction = (U3_2) input;
                    I6.m_2.e(direction, "value");
                    // Only an end-to-start swipe runs the captured action.
                    if (direction == U3_2.EndToStart) {
                        ((H6.a_2) targetValue).invoke();
                    }
                    // Always returns false, even when the action ran.
                    return Boolean.FALSE;
                }
            case 13:
                {
                    Iterable iterable = (List) input;
                    I6.m_2.b(iterable);
                    // Finds the first barcode whose raw value is not null and passes it to the
                    // callback. If there is none, or the list is empty, the callback is not
                    // called.
                    Iterator iterator = iterable.iterator();
                    String raw;
                    do {
                        if (!iterator.hasNext()) {
                            raw = null;
                            break;
                        }
                        raw = ((Barcode) iterator.next()).getRawValue();
                    } while (raw == null);
                    if (raw != null) {
                        ((H6.c_2) targetValue).c(raw);
                    }
                    return unit;
                }
            case 14:
                // Two transcript documents count as the same when their transcriptId values are
                // equal.
                return I6.m_2.a(((TranscriptDocument) input).transcriptId, ((TranscriptDocument) targetValue).transcriptId);
            case 15:
                {
                    E0.F_2 scope = (E0.F_2) input;
                    I6.m_2.e(scope, "$this$DisposableEffect");
                    d6.t_2 cleanup = (d6.t_2) targetValue;
                    return new Q1_2(scope, cleanup);
                }
            case 16:
                {
                    I6.m_2.e((E0.F_2) input, "$this$DisposableEffect");
                    VoiceRecordingSession session = (VoiceRecordingSession) targetValue;
                    return new Q1_2(session, 7);
                }
            case 17:
                {
                    int index = (Integer) input;
                    d7.f_2 holder = (d7.f_2) targetValue;
                    // Builds a label in the form "name: description" from index-aligned arrays. An
                    // index outside the arrays throws.
                    return holder.d[index] + ": " + holder.e[index].b();
                }
            case 18:
                {
                    int index = (Integer) input;
                    f7.v_2 source = (f7.v_2) targetValue;
                    return source.c[index] + ": " + source.h(index).b();
                }
            case 19:
                {
                    CircleInvite invite = (CircleInvite) input;
                    I6.m_2.e(invite, "");
                    ActiveCircleInviteStatus status = ActiveCircleInviteStatus.ACTIVE;
                    ActiveCircleInviteStatus inviteStatus = (ActiveCircleInviteStatus) targetValue;
                    // The copy is enabled only when the target status is ACTIVE and the invite is
                    // pending. Example: target ACTIVE with pending false gives false. The target
                    // status is written into the copy either way.
                    return CircleInvite.copy(invite, inviteStatus != status || !invite.pending ? false : enabled, inviteStatus, 511);
                }
            case 20:
                {
                    CircleContent content = (CircleContent) input;
                    I6.m_2.e(content, "");
                    CircleId2 circleId = (CircleId2) targetValue;
                    // A null circle id acts as "no filter" and matches every content item.
                    return circleId == null || I6.m_2.a(content.circleId, circleId);
                }
            case 21:
                {
                    // Sends an encoded file message over the LAN session and reports whether it
                    // was written.
                    byte[] encoded = (byte[]) input;
                    I6.m_2.e(encoded, "encoded");
                    LanSession session = (LanSession) targetValue;
                    boolean booleanValue;
                    // Sending needs all of these: an open session that is mutually confirmed, file
                    // consent from the peer, and a direct transport that accepts this peer and
                    // label. If any one fails, the result is false and nothing is written.
                    if (!session.closed.get() && session.mutuallyConfirmed.get()) {
                        RenbeRoRequestHandler fileConsent = session.fileConsent;
                        String peerId = session.peerId;
                        if ((Boolean) fileConsent.handle(peerId)) {
                            EncryptedLanConnection connection = session.connection;
                            String peerLabel = connection.peerLabel;
                            if ((Boolean) session.directTransports.accepts(peerId, peerLabel)) {
                                Object outcome;
                                try {
                                    // The payload must parse as a file message before sending. An
                                    // unparseable payload throws, and the catch turns that into
                                    // false.
                                    if (FileMessageCodec.parse(encoded) == null) {
                                        throw new IllegalArgumentException("invalid file protocol payload");
                                    }
                                    // The frame is the CoAP magic prefix, then the two bytes 1 and
                                    // 2, then the encoded payload.
                                    connection.writeMessage(t6.l_2.y(t6.l_2.y(VoicePacketCodec.coapMagic, new byte[]{1, 2}), encoded));
                                    outcome = Boolean.TRUE;
                                } catch (Throwable e) {
                                    outcome = P5.E7_2.a(e);
                                }
                                Boolean falseValue = Boolean.FALSE;
                                // A failure caught from the parse or the write is wrapped, and the
                                // wrapped failure maps to false. Only a successful write returns
                                // true.
                                booleanValue = (Boolean) (outcome instanceof s6.j_2 ? falseValue : outcome);
                            } else {
                                booleanValue = false;
                            }
                        } else {
                            booleanValue = false;
                        }
                    } else {
                        booleanValue = false;
                    }
                    return booleanValue;
                }
            case 22:
                {
                    byte[] bytes = (byte[]) input;
                    I6.m_2.e(bytes, "");
                    // Stores a copy, so later changes to the caller's array do not reach the
                    // target's stored bytes.
                    byte[] copy = Arrays.copyOf(bytes, bytes.length);
                    I6.m_2.d(copy, "copyOf(...)");
                    ((I6.x_2) targetValue).c = copy;
                    return unit;
                }
            case 23:
                {
                    PeerInfo peer = (PeerInfo) input;
                    I6.m_2.e(peer, "");
                    byte[] senderId = ((RenbeRoPacket) targetValue).getSenderId();
                    // A peer matches when its peerId has the same bytes as the packet's sender id.
                    return Arrays.equals(peer.peerId, senderId);
                }
            case 24:
                {
                    String peerHex = HexKt.toHex(((OutboxEntry) input).peerId);
                    // The peer id is hex-encoded before the lookup, so the set must hold hex
                    // strings.
                    return ((Set) targetValue).contains(peerHex);
                }
            case 25:
                // Renders collection elements for display. An element that is the collection
                // itself prints as a placeholder, which avoids endless recursion.
                return input == (t6.a_2) targetValue ? "(this Collection)" : String.valueOf(input);
            case 26:
                {
                    Map.Entry entry = (Map.Entry) input;
                    I6.m_2.e(entry, "");
                    t6.f_2 map = (t6.f_2) targetValue;
                    StringBuilder builder = new StringBuilder();
                    Object key = entry.getKey();
                    // Both the key and the value are checked against the map itself, so a map that
                    // contains itself prints "(this Map)" instead of recursing.
                    StringBuilder withKey = builder.append(key == map ? "(this Map)" : String.valueOf(key)).append('=');
                    Object value = entry.getValue();
                    return withKey.append(value != map ? String.valueOf(value) : "(this Map)").toString();
                }
            case 27:
                {
                    Event event = (Event) input;
                    I6.m_2.e(event, "");
                    TaskQueue queue = (TaskQueue) targetValue;
                    // Runs the event on the queue's executor instead of the calling thread.
                    queue.executor().execute(new DispatchRunnable(queue, event, 1));
                    return unit;
                }
            case 28:
                {
                    Message message = (Message) input;
                    I6.m_2.e(message, "");
                    Engine engine = (Engine) targetValue;
                    Executor executor = engine.executor;
                    // Delivering a message before the engine's executor is set throws instead of
                    // posting.
                    if (executor == null) {
                        I6.m_2.i("executor");
                        throw null;
                    }
                    executor.execute(new BoundRunnable(engine, message, 1));
                    return unit;
                }
            default:
                {
                    // Any caseIndex outside 0 to 28 lands here. The action is wrapped and run on
                    // the peer engine's executor.
                    H6.a_2 action = (H6.a_2) input;
                    I6.m_2.e(action, "action");
                    ((WebRtcPeerEngine) targetValue).executor.execute(new Q1.u_2(action, 2));
                    return unit;
                }
        }
    }
}

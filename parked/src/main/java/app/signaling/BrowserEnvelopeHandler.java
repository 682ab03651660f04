package app.signaling;

import galrabex.CircleKeyCodec;
import app.galrabex.FileMessageCodec;

import app.renbero.internal.ResultUtils;

import app.browser.AuthTokenVerifier;
import app.browser.BrowserNativeChatMessage;
import app.browser.BrowserNativeSignals;
import app.browser.BrowserReconnectRegistry;
import app.browser.ChannelState;
import app.browser.Grant;
import app.browser.PeerEntry;
import app.browser.RendezvousEnvelope;
import app.browser.RendezvousRequest;
import browser.RestoreRouteToken;
import app.circle.ValueFormatter;
import app.call.mailbox.CallProtocol;
import app.renbero.dispatch.PeerEventHandler;
import app.chat.OutgoingMessageStore;
import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;
import app.chat.action.StructuredChatText;
import dallavex.DeviceCertBody;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.protocol.HexKt;
import app.renbero.shared.online.BrowserReconnectResult;
import app.renbero.shared.online.BrowserTextHandleResult;
import app.renbero.shared.trust.DevicePermission;

import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class BrowserEnvelopeHandler implements H6.c_2 {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final long generation;

    public BrowserEnvelopeHandler(BrowserReconnectRegistry browserReconnectRegistry, byte[] key, long generation) {
        this.kind = 2;
        this.owner = browserReconnectRegistry;
        this.payload = key;
        this.generation = generation;
    }

    @Override
    public final Object c(Object obj) {
        switch (this.kind) {
            case 0: {
                BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.owner;
                long generation = this.generation;
                H6.a_2 isActive = (H6.a_2) this.payload;
                byte[] candidate = (byte[]) obj;
                boolean matches = false;
                // Case 0 answers whether a candidate key is the current peer. This holds only
                // while the epoch is unchanged, the session is active, and the key is not blocked;
                // comparison is constant-time.
                if (browserLinkManager.connectionEpoch == generation && ((Boolean) isActive.invoke()).booleanValue() && !((Boolean) browserLinkManager.blockPolicy.c(BrowserLinkManager.peerIdFingerprint(candidate))).booleanValue()) {
                    byte[] peerIdentity = browserLinkManager.peerIdentity;
                    if (peerIdentity != null && MessageDigest.isEqual(peerIdentity, candidate)) {
                        matches = true;
                    }
                }
                return matches;
            }
            case 1: {
                BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.owner;
                long generation = this.generation;
                H6.a_2 isActive = (H6.a_2) this.payload;
                RendezvousEnvelope rendezvousEnvelope = (RendezvousEnvelope) obj;
                // Any envelope from a stale epoch or an inactive session is ignored without
                // failing anything.
                if (browserLinkManager.connectionEpoch == generation && ((Boolean) isActive.invoke()).booleanValue() && generation == browserLinkManager.connectionEpoch) {
                    H6.a_2 consentCheck = browserLinkManager.consentCheck;
                    boolean consentGiven = consentCheck == null || ((Boolean) consentCheck.invoke()).booleanValue();
                    if (consentGiven) {
                        BrowserLinkState browserLinkState = (BrowserLinkState) browserLinkManager.stateFlow.getValue();
                        Long stateGeneration = browserLinkState.generation;
                        // With no session generation in the state there is no session to fail, so
                        // the envelope is dropped silently.
                        if (stateGeneration != null) {
                            long sessionId = stateGeneration.longValue();
                            byte[] currentIdentity = browserLinkManager.peerIdentity;
                            if (currentIdentity != null && ((Boolean) browserLinkManager.blockPolicy.c(BrowserLinkManager.peerIdFingerprint(currentIdentity))).booleanValue()) {
                                browserLinkManager.failSession(sessionId, "Этот контакт заблокирован.");
                            } else {
                                switch (rendezvousEnvelope.kind.ordinal()) {
                                    case 0: {
                                        BrowserNativeChatMessage chatMessage = BrowserNativeSignals.parseChatMessage(rendezvousEnvelope.payload);
                                        if (chatMessage != null) {
                                            // Messages dated more than five minutes ahead are rejected
                                            if (chatMessage.sentAtMs > System.currentTimeMillis() + 300000) {
                                                chatMessage = null;
                                            }
                                            if (chatMessage == null) {
                                                browserLinkManager.failSession(sessionId, "Получено повреждённое сообщение. Подключитесь заново.");
                                                break;
                                            } else {
                                                OutgoingMessageStore outgoingMessageStore = browserLinkManager.contactStore;
                                                String peerHex = browserLinkState.peerHex;
                                                String messageIdHex = HexKt.toHex(chatMessage.messageId);
                                                long sentAtMs = chatMessage.sentAtMs;
                                                StructuredChatText structuredChatText = chatMessage.content;
                                                String text = structuredChatText.text;
                                                byte[] replyToMessageId = structuredChatText.replyToMessageId;
                                                // A false result from the journal fails the session,
                                                // so the message is not taken as received.
                                                if (!outgoingMessageStore.recordIncoming(chatMessage.content.expiresAtMillis, peerHex, messageIdHex, text, sentAtMs, replyToMessageId != null ? HexKt.toHex(replyToMessageId) : null)) {
                                                    browserLinkManager.failSession(sessionId, "Сообщение не удалось сохранить в защищённый журнал.");
                                                    break;
                                                }
                                            }
                                        } else {
                                            browserLinkManager.failSession(sessionId, "Получено повреждённое сообщение. Подключитесь заново.");
                                            break;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        byte[] actionHeader = ChatActionCodec.HEADER;
                                        ChatAction chatAction = ChatActionCodec.parse(rendezvousEnvelope.payload);
                                        if (chatAction == null) {
                                            browserLinkManager.failSession(sessionId, "Не удалось проверить действие с сообщением.");
                                            break;
                                        }
                                        byte[] ephemeralPeerId = browserLinkManager.localNode.ephemeralPeerId();
                                        byte[] signerIdentity = browserLinkManager.peerIdentity;
                                        if (signerIdentity == null) {
                                            browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку. Подключитесь заново.");
                                            break;
                                        }
                                        // The action must name this browser's route and this
                                        // node's current ephemeral peer id as recipient.
                                        boolean addressedHere = Q6.s_2.j(HexKt.toHex(chatAction.routePeerId), browserLinkState.peerHex) && Arrays.equals(chatAction.recipientPeerId, ephemeralPeerId);
                                        // The signature covers the action with an empty signature field
                                        Object unsignedResult;
                                        try {
                                            unsignedResult = new ChatAction(chatAction.messageId, chatAction.authorId, chatAction.routePeerId, chatAction.recipientPeerId, chatAction.timestamp, chatAction.kind, chatAction.body, new byte[0]);
                                        } catch (Throwable th) {
                                            unsignedResult = ResultUtils.failure(th);
                                        }
                                        ChatAction unsignedAction = (ChatAction) (unsignedResult instanceof s6.j_2 ? null : unsignedResult);
                                        boolean verified = browserLinkManager.sessionReady && addressedHere && unsignedAction != null
                                                && Ed25519Keys.INSTANCE.verify(signerIdentity, ChatActionCodec.signedBytes(unsignedAction), chatAction.signature);
                                        String ephemeralPeerHex = HexKt.toHex(ephemeralPeerId);
                                        // The ephemeral id is wiped after its hex form is taken;
                                        // it is not used again below.
                                        t6.l_2.o(ephemeralPeerId);
                                        if (!verified || !browserLinkManager.actionStore.record(browserLinkState.peerHex, ephemeralPeerHex, rendezvousEnvelope.payload)) {
                                            browserLinkManager.failSession(sessionId, "Не удалось проверить или сохранить действие с сообщением.");
                                        }
                                        break;
                                    }
                                    case 3: {
                                        byte[] senderIdentity = browserLinkManager.peerIdentity;
                                        if (senderIdentity == null) {
                                            browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку для передачи файла.");
                                        } else if (!browserLinkManager.sessionReady || FileMessageCodec.parse(rendezvousEnvelope.payload) == null || !browserLinkManager.routeService.storeFile(browserLinkState.peerHex, senderIdentity, rendezvousEnvelope.payload)) {
                                            browserLinkManager.failSession(sessionId, "Файл не прошёл проверку или не сохранился.");
                                        }
                                        break;
                                    }
                                    case 5: {
                                        if (CallProtocol.parseSignal(rendezvousEnvelope.payload) == null) {
                                            browserLinkManager.failSession(sessionId, "Получен некорректный сигнал звонка.");
                                            break;
                                        } else {
                                            PeerEventHandler peerEventHandler = browserLinkManager.networkPolicy;
                                            String peerHex = browserLinkState.peerHex;
                                            byte[] signal = rendezvousEnvelope.payload;
                                            // The handler receives its own copy, so it never
                                            // shares the payload array with the envelope.
                                            byte[] signalCopy = Arrays.copyOf(signal, signal.length);
                                            peerEventHandler.onCallSignal(peerHex, signalCopy);
                                            break;
                                        }
                                    }
                                    case 6: {
                                        byte[] inviteRaw = rendezvousEnvelope.payload;
                                        RestoreRouteToken routeToken = null;
                                        // An invite is exactly 13 bytes: a 4-byte header, version
                                        // byte 1 at offset 4, then an 8-byte route id at offsets 5
                                        // to 12. Any other shape leaves routeToken null and fails
                                        // the session.
                                        if (inviteRaw.length == 13 && Arrays.equals(t6.l_2.l(0, 4, inviteRaw), BrowserNativeSignals.INVITE_HEADER) && (inviteRaw[4] & 255) == 1) {
                                            byte[] routeId = t6.l_2.l(5, inviteRaw.length, inviteRaw);
                                            RestoreRouteToken candidateToken = new RestoreRouteToken(routeId);
                                            scan:
                                            for (byte routeByte : routeId) {
                                                if (routeByte != 0) {
                                                    byte[] tokenId = candidateToken.routePeerId;
                                                    if (tokenId.length == 8) {
                                                        for (byte tokenByte : tokenId) {
                                                            if (tokenByte != 0) {
                                                                // Only a token that re-encodes to the received bytes is accepted
                                                                if (Arrays.equals(t6.l_2.y(t6.l_2.y(BrowserNativeSignals.INVITE_HEADER, new byte[]{1}), tokenId), inviteRaw)) {
                                                                    // The candidate is kept only when prefix, version
                                                                    // byte and its 8 id bytes reproduce the whole
                                                                    // 13-byte payload exactly.
                                                                    routeToken = candidateToken;
                                                                }
                                                                break scan;
                                                            }
                                                        }
                                                    }
                                                    // Reached when the route id has a nonzero byte but
                                                    // the token's id is not 8 bytes or is all zero; this
                                                    // throws rather than rejecting, so it propagates out
                                                    // of the handler instead of calling failSession.
                                                    throw new IllegalArgumentException("Failed requirement.");
                                                }
                                            }
                                        }
                                        if (routeToken == null) {
                                            browserLinkManager.failSession(sessionId, "Приглашение больше не подходит. Создайте новое.");
                                            break;
                                        } else if (!Q6.s_2.j(HexKt.toHex(routeToken.routePeerId), browserLinkState.peerHex)) {
                                            browserLinkManager.failSession(sessionId, "Приглашение не совпало с этим браузером. Создайте новое.");
                                            break;
                                        } else {
                                            // The ready flag is set before the generation bump and
                                            // the refresh, so the refresh already sees an accepted
                                            // session.
                                            browserLinkManager.sessionReady = true;
                                            browserLinkManager.bumpGeneration();
                                            browserLinkManager.maybeRefreshRoute(sessionId, generation);
                                            break;
                                        }
                                    }
                                    case 7: {
                                        byte[] requestRaw = rendezvousEnvelope.payload;
                                        Object parsedRequest;
                                        parsed:
                                        {
                                            // A request header is 4 prefix bytes, version 1 at
                                            // offset 4, a type byte at offset 5, and two zero
                                            // bytes at offsets 6 and 7.
                                            if (requestRaw.length >= 8 && Arrays.equals(t6.l_2.l(0, 4, requestRaw), BrowserNativeSignals.REQUEST_HEADER) && (requestRaw[4] & 255) == 1 && requestRaw[6] == 0 && requestRaw[7] == 0) {
                                                int requestType = requestRaw[5] & 255;
                                                if (requestType != 1) {
                                                    // Type 2 is a grant of exactly 239 bytes: a 32-byte
                                                    // key at 8..40 followed by a 199-byte device
                                                    // certificate. It parses only if the key has a
                                                    // nonzero byte, but it is then dropped below because
                                                    // only RendezvousRequest is accepted here.
                                                    if (requestType == 2 && requestRaw.length == 239) {
                                                        byte[] grantKey = t6.l_2.l(8, 40, requestRaw);
                                                        DeviceCertBody certBody = CircleKeyCodec.parseDeviceCert(t6.l_2.l(40, requestRaw.length, requestRaw));
                                                        if (certBody != null && grantKey.length == 32) {
                                                            for (byte keyByte : grantKey) {
                                                                if (keyByte != 0) {
                                                                    parsedRequest = new Grant(certBody, grantKey);
                                                                    break parsed;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (requestRaw.length == 76) {
                                                    byte[] signingKey = t6.l_2.l(8, 40, requestRaw);
                                                    byte[] sessionKey = t6.l_2.l(40, 72, requestRaw);
                                                    // Example: bytes 00 00 00 05 give mask 5, selecting
                                                    // the permissions with bit 0 and bit 2.
                                                    int requestedMask = (requestRaw[72] & 255) << 24
                                                            | (requestRaw[73] & 255) << 16
                                                            | (requestRaw[74] & 255) << 8
                                                            | requestRaw[75] & 255;
                                                    Iterator iterator = DevicePermission.ENTRIES.iterator();
                                                    int knownMask = 0;
                                                    // knownMask is the union of all permission bits, so
                                                    // for bits 0, 1 and 3 it would be 0b1011.
                                                    while (iterator.hasNext()) {
                                                        knownMask |= 1 << ((DevicePermission) iterator.next()).bit;
                                                    }
                                                    // Reject an empty mask or one with bits outside the known permissions
                                                    LinkedHashSet linkedHashSet;
                                                    if (requestedMask != 0 && (~knownMask & requestedMask) == 0) {
                                                        linkedHashSet = new LinkedHashSet<>();
                                                        for (Object entry : DevicePermission.ENTRIES) {
                                                            if ((1 << ((DevicePermission) entry).bit & requestedMask) != 0) {
                                                                linkedHashSet.add(entry);
                                                            }
                                                        }
                                                    } else {
                                                        linkedHashSet = null;
                                                    }
                                                    // Both keys must be 32 bytes and not all zero. An
                                                    // all-zero signing key reaches the inner break and
                                                    // an all-zero session key falls out of its loop, and
                                                    // both end in parsedRequest = null.
                                                    if (linkedHashSet != null && signingKey.length == 32) {
                                                        for (byte keyByte : signingKey) {
                                                            if (keyByte != 0) {
                                                                if (sessionKey.length == 32) {
                                                                    for (byte sessionByte : sessionKey) {
                                                                        if (sessionByte != 0) {
                                                                            parsedRequest = new RendezvousRequest(signingKey, sessionKey, linkedHashSet);
                                                                            break parsed;
                                                                        }
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Every path that does not break out of the labeled
                                            // block with a parsed value arrives here.
                                            parsedRequest = null;
                                        }
                                        RendezvousRequest rendezvousRequest = parsedRequest instanceof RendezvousRequest ? (RendezvousRequest) parsedRequest : null;
                                        if (rendezvousRequest == null) {
                                            browserLinkManager.failSession(sessionId, "Запрос браузера повреждён. Подключитесь заново.");
                                            break;
                                        } else {
                                            byte[] verifiedIdentity = browserLinkManager.peerIdentity;
                                            if (verifiedIdentity == null) {
                                                browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку. Подключитесь заново.");
                                                break;
                                            } else if (browserLinkManager.sessionReady && Arrays.equals(rendezvousRequest.signingKey, verifiedIdentity) && browserLinkManager.lastRoute == null) {
                                                browserLinkManager.lastRoute = rendezvousRequest;
                                                W6.G_2 stateFlow = browserLinkManager.stateFlow;
                                                // Only the status text and two flags change; the
                                                // mask 10239 keeps all other fields of the current
                                                // state.
                                                stateFlow.i(null, BrowserLinkState.copy$default((BrowserLinkState) stateFlow.getValue(), null, null, null, null, null, null, null, null, null, false, false, "Браузер просит стать устройством аккаунта. Проверьте разрешения и подтвердите отдельно.", true, null, 10239));
                                                break;
                                            } else {
                                                browserLinkManager.failSession(sessionId, "Этот запрос не совпал с подключённым браузером.");
                                                break;
                                            }
                                        }
                                    }
                                    // Group actions are always refused from a browser.
                                    case 8:
                                        browserLinkManager.failSession(sessionId, "Это действие с группой недоступно из браузера.");
                                        break;
                                    case 9: {
                                        if (!browserLinkManager.isReadyToSend(sessionId)) {
                                            browserLinkManager.failSession(sessionId, "Браузерный текст пришёл до проверки identity и peer context.");
                                            break;
                                        } else {
                                            byte[] textIdentity = browserLinkManager.peerIdentity;
                                            if (textIdentity != null) {
                                                BrowserTextHandleResult browserTextHandleResult;
                                                // The identity is copied and the copy is wiped in
                                                // finally, even when handling throws.
                                                byte[] identityCopy = Arrays.copyOf(textIdentity, textIdentity.length);
                                                try {
                                                    synchronized (browserLinkManager.lock) {
                                                        // Epoch and readiness are checked again under the
                                                        // lock, because either may change after the first
                                                        // check outside it; a stale result becomes IGNORED.
                                                        if (generation == browserLinkManager.connectionEpoch && browserLinkManager.isReadyToSend(sessionId)) {
                                                            browserTextHandleResult = browserLinkManager.peerDirectory.handleText(identityCopy, rendezvousEnvelope.payload, true, new SignalResponseHandler(browserLinkManager, sessionId, 0));
                                                        } else {
                                                            browserTextHandleResult = BrowserTextHandleResult.IGNORED;
                                                        }
                                                    }
                                                } finally {
                                                    t6.l_2.o(identityCopy);
                                                }
                                                browserLinkManager.handleTextResult(sessionId, browserTextHandleResult, true);
                                                break;
                                            } else {
                                                browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку identity.");
                                                break;
                                            }
                                        }
                                    }
                                    case 10: {
                                        if (!browserLinkManager.isReadyToSend(sessionId)) {
                                            browserLinkManager.failSession(sessionId, "Квитанция пришла до проверки identity и peer context.");
                                            break;
                                        } else {
                                            byte[] receiptIdentity = browserLinkManager.peerIdentity;
                                            if (receiptIdentity != null) {
                                                BrowserTextHandleResult browserTextHandleResult;
                                                byte[] identityCopy = Arrays.copyOf(receiptIdentity, receiptIdentity.length);
                                                try {
                                                    synchronized (browserLinkManager.lock) {
                                                        if (generation == browserLinkManager.connectionEpoch && browserLinkManager.isReadyToSend(sessionId)) {
                                                            browserTextHandleResult = browserLinkManager.peerDirectory.handleReceipt(identityCopy, rendezvousEnvelope.payload);
                                                        } else {
                                                            browserTextHandleResult = BrowserTextHandleResult.IGNORED;
                                                        }
                                                    }
                                                } finally {
                                                    t6.l_2.o(identityCopy);
                                                }
                                                browserLinkManager.handleTextResult(sessionId, browserTextHandleResult, false);
                                                break;
                                            } else {
                                                browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку identity.");
                                                break;
                                            }
                                        }
                                    }
                                    case 11: {
                                        boolean granted = false;
                                        synchronized (browserLinkManager.lock) {
                                            // Reconnect is granted only for the current epoch,
                                            // only if tryGrantReconnect allows it, and only if the
                                            // pending verifier accepts the payload token.
                                            if (generation == browserLinkManager.connectionEpoch && browserLinkManager.tryGrantReconnect(sessionId)) {
                                                AuthTokenVerifier authTokenVerifier = browserLinkManager.pendingReconnect;
                                                if (authTokenVerifier != null && authTokenVerifier.verify(rendezvousEnvelope.payload)) {
                                                    granted = true;
                                                }
                                            }
                                        }
                                        if (!granted) {
                                            browserLinkManager.failSession(sessionId, "Разрешение повторного подключения отклонено.");
                                            break;
                                        }
                                        break;
                                    }
                                    default:
                                        browserLinkManager.failSession(sessionId, "Этот тип данных браузера пока не подключён на Android.");
                                        break;
                                }
                            }
                        }
                    }
                }
                return s6.x_2.a;
            }
            default: {
                ChannelState channelState = (ChannelState) obj;
                byte[] key = (byte[]) this.payload;
                if (((BrowserReconnectRegistry) this.owner).isKnownKey(key)) {
                    long generation = this.generation;
                    // Generations are accepted from 0 up to below 9007199254645992; anything
                    // outside that is rejected.
                    if (0L <= generation && generation < 9007199254645992L) {
                        String keyHex = t6.l_2.x(key, new ValueFormatter(15));
                        Map entries = channelState.entries;
                        PeerEntry existing = (PeerEntry) entries.get(keyHex);
                        // At most 256 distinct keys are kept; a new key beyond that gets CAPACITY,
                        // while an existing key can still be updated.
                        if (existing == null && entries.size() >= 256) {
                            return new s6.h_2(channelState, BrowserReconnectResult.CAPACITY);
                        }
                        // A key that is still held and not released is reported as DUPLICATE
                        // rather than counted again.
                        if (existing != null && !existing.released) {
                            return new s6.h_2(channelState, BrowserReconnectResult.DUPLICATE);
                        }
                        // The attempt count stops at Integer.MAX_VALUE, so it stays within int
                        // range.
                        if ((existing != null ? existing.attempts : 0L) >= 2147483647L) {
                            return new s6.h_2(channelState, BrowserReconnectResult.CAPACITY);
                        }
                        // highWater never goes down; for example a stored 7 and a generation of 5
                        // keep 7.
                        long highWater = Math.max(channelState.highWater, generation);
                        long previousAttempts = existing != null ? existing.attempts : 0L;
                        // The entry restarts as not released, with only the attempt count carried
                        // over and incremented.
                        PeerEntry updatedEntry = new PeerEntry(1L + previousAttempts, false, 0L, null, null);
                        Map updatedEntries;
                        // The state maps are replaced, not changed in place; an empty map becomes
                        // an immutable singleton.
                        if (entries.isEmpty()) {
                            updatedEntries = Collections.singletonMap(keyHex, updatedEntry);
                        } else {
                            LinkedHashMap entriesCopy = new LinkedHashMap<>(entries);
                            updatedEntries = entriesCopy;
                            entriesCopy.put(keyHex, updatedEntry);
                        }
                        // Drop pending items that belong to this key
                        AbstractMap remainingPending = new LinkedHashMap<>();
                        for (Map.Entry entry : (Set<Map.Entry>) channelState.pending.entrySet()) {
                            // Pending items whose key matches this key are dropped; all others
                            // keep their order.
                            if (!I6.m_2.a(((s6.h_2) entry.getKey()).c, keyHex)) {
                                remainingPending.put(entry.getKey(), entry.getValue());
                            }
                        }
                        ChannelState updatedState = new ChannelState(highWater, updatedEntries, remainingPending);
                        return new s6.h_2(updatedState, BrowserReconnectResult.STORED);
                    }
                }
                return BrowserReconnectRegistry.rejected(channelState);
            }
        }
    }

    public BrowserEnvelopeHandler(BrowserLinkManager browserLinkManager, long generation, H6.a_2 isActive, int kind) {
        this.kind = kind;
        this.owner = browserLinkManager;
        this.generation = generation;
        this.payload = isActive;
    }
}

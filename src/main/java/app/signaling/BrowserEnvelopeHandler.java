/*
 * Three small behaviours sit behind one callback object, and the kind field selects which one
 * runs. Kind 0 tests whether a candidate identity key belongs to the current browser link. Kind 1
 * takes one rendezvous envelope from that link and routes it by its kind to chat, file, call,
 * invite, enrollment, text, receipt or reconnect handling. Kind 2 computes a new ChannelState that
 * records a reconnect key. Kinds 0 and 1 act on shared BrowserLinkManager state and do nothing
 * unless their captured generation still equals connectionEpoch, so a handler left over from an
 * earlier connection is inert. The peer context envelope must come first, because it sets
 * sessionReady, and the chat action, file and enrollment cases require that flag.
 */
package app.signaling;

import app.renbero.internal.ResultUtils;

import app.browser.AuthTokenVerifier;
import app.browser.BrowserNativePeerContext;
import app.browser.BrowserNativeSignals;
import app.browser.BrowserReconnectRegistry;
import app.browser.ChannelState;
import app.browser.Grant;
import app.browser.PeerEntry;
import app.browser.RendezvousEnvelope;
import app.browser.RendezvousRequest;
import app.call.mailbox.CallProtocol;
import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;
import app.renbero.shared.file.FileProtocolCodec;
import kotlin.jvm.functions.Function0;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.protocol.HexKt;
import app.renbero.shared.online.BrowserReconnectResult;
import app.renbero.shared.online.BrowserTextHandleResult;
import app.renbero.shared.trust.DelegatedDeviceCertificate;
import app.renbero.shared.trust.DelegatedDeviceCertificateCodec;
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

/**
 * Implements the single-method callback H6.c_2. Each instance carries its behaviour selector and
 * captured state in final fields, so one class serves as three separate callbacks.
 */
public final class BrowserEnvelopeHandler implements H6.c_2 {
    /**
     * Selects the branch in c: 0 is the identity match, 1 is envelope dispatch, and any other
     * value falls to the reconnect-registry update. The first constructor always sets 2.
     */
    public final int kind;
    /**
     * Either a BrowserReconnectRegistry (kind 2) or a BrowserLinkManager (kinds 0 and 1). Each
     * branch casts it to the type it expects.
     */
    public final Object owner;
    /**
     * Either the raw reconnect key bytes (kind 2) or a Function0 returning Boolean that reports
     * whether the caller is still active (kinds 0 and 1).
     */
    public final Object payload;
    /**
     * For kinds 0 and 1, the connection epoch in force when the handler was made. For kind 2, a
     * value checked to be non-negative and below a fixed bound and then used as the state's update
     * time.
     */
    public final long generation;

    /**
     * Builds the kind 2 handler. The key array is stored as given, not copied, so a caller that
     * changes it later changes what c sees.
     */
    public BrowserEnvelopeHandler(BrowserReconnectRegistry browserReconnectRegistry, byte[] key, long generation) {
        this.kind = 2;
        this.owner = browserReconnectRegistry;
        this.payload = key;
        this.generation = generation;
    }

    /**
     * Returns a boxed Boolean for kind 0, Unit for kind 1, and for kind 2 a Pair of ChannelState
     * and BrowserReconnectResult or whatever invalidResult returns. Callers must pass the argument
     * type that matches the kind (byte[], RendezvousEnvelope or ChannelState), or the cast throws
     * ClassCastException.
     */
    @Override
    public final Object c(Object obj) {
        switch (this.kind) {
            case 0: {
                BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.owner;
                long generation = this.generation;
                Function0 isActive = (Function0) this.payload;
                byte[] candidate = (byte[]) obj;
                boolean matches = false;
                // All three conditions must pass before the identity is compared: the epoch is
                // unchanged, the caller is still active, and the candidate's fingerprint is not
                // blocked. If any fails, the result stays false.
                if (browserLinkManager.connectionEpoch == generation && ((Boolean) isActive.invoke()).booleanValue() && !browserLinkManager.blockPolicy.invoke(BrowserLinkManager.peerIdFingerprint(candidate))) {
                    byte[] peerIdentity = browserLinkManager.peerIdentity;
                    // MessageDigest.isEqual compares in time independent of where the arrays
                    // differ. With no identity recorded yet (null), nothing matches.
                    if (peerIdentity != null && MessageDigest.isEqual(peerIdentity, candidate)) {
                        matches = true;
                    }
                }
                return matches;
            }
            case 1: {
                BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.owner;
                long generation = this.generation;
                Function0 isActive = (Function0) this.payload;
                RendezvousEnvelope rendezvousEnvelope = (RendezvousEnvelope) obj;
                // The epoch is compared before and after calling isActive. The handler continues
                // only if it was made for the current connection and the caller reports it is
                // still active.
                if (browserLinkManager.connectionEpoch == generation && ((Boolean) isActive.invoke()).booleanValue() && generation == browserLinkManager.connectionEpoch) {
                    Function0<Boolean> consentCheck = browserLinkManager.consentCheck;
                    // A missing consentCheck counts as consent given. When one is set, its false
                    // answer silently drops the envelope without failing the session.
                    boolean consentGiven = consentCheck == null || ((Boolean) consentCheck.invoke()).booleanValue();
                    if (consentGiven) {
                        BrowserLinkState browserLinkState = (BrowserLinkState) browserLinkManager.stateFlow.getValue();
                        Long stateGeneration = browserLinkState.generation;
                        // A state with no generation means there is no live session to attribute
                        // the envelope to, so the envelope is dropped without any failure message.
                        if (stateGeneration != null) {
                            long sessionId = stateGeneration.longValue();
                            byte[] currentIdentity = browserLinkManager.peerIdentity;
                            // The block list is checked again against the stored peer identity on
                            // every envelope. A contact blocked after connecting therefore fails
                            // the session on its next envelope, whatever the envelope's kind.
                            if (currentIdentity != null && browserLinkManager.blockPolicy.invoke(BrowserLinkManager.peerIdFingerprint(currentIdentity))) {
                                browserLinkManager.failSession(sessionId, "Этот контакт заблокирован.");
                            } else {
                                switch (rendezvousEnvelope.kind) {
                                    case CHAT_ACTION: {
                                        // A payload that does not decode as a ChatAction fails the
                                        // session at once, before any signature or addressing
                                        // checks run.
                                        ChatAction chatAction = ChatActionCodec.decode(rendezvousEnvelope.payload);
                                        if (chatAction == null) {
                                            browserLinkManager.failSession(sessionId, "Не удалось проверить действие с сообщением.");
                                            break;
                                        }
                                        byte[] ephemeralPeerId = browserLinkManager.identity.ephemeralPeerId();
                                        byte[] signerIdentity = browserLinkManager.peerIdentity;
                                        if (signerIdentity == null) {
                                            browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку. Подключитесь заново.");
                                            break;
                                        }
                                        // The action must be addressed from this browser to this
                                        // device. The actor id, as hex, must equal the state's
                                        // peerHex ignoring case, and the recipient id must equal
                                        // the local ephemeral peer id byte for byte.
                                        boolean addressedHere = kotlin.text.StringsKt.equals(HexKt.toHex(chatAction.actorPeerId), browserLinkState.peerHex, true) && Arrays.equals(chatAction.recipientPeerId, ephemeralPeerId);
                                        // The signature covers the action with an empty signature field
                                        Object unsignedResult;
                                        try {
                                            // Building the unsigned copy is wrapped so that a
                                            // constructor failure becomes a Result.Failure. That
                                            // failure maps to a null unsignedAction and therefore
                                            // to an unverified action, not to an exception
                                            // escaping c.
                                            unsignedResult = new ChatAction(chatAction.eventId, chatAction.targetMessageId, chatAction.actorPeerId, chatAction.recipientPeerId, chatAction.timestampMs, chatAction.kind, chatAction.payload, new byte[0]);
                                        } catch (Throwable th) {
                                            unsignedResult = ResultUtils.createFailure(th);
                                        }
                                        ChatAction unsignedAction = (ChatAction) (unsignedResult instanceof kotlin.Result.Failure ? null : unsignedResult);
                                        // Short-circuit order means the Ed25519 check runs only
                                        // once the session is ready, the action is addressed here
                                        // and the unsigned copy exists. The key used is the stored
                                        // peer identity, not any key carried in the action.
                                        boolean verified = browserLinkManager.sessionReady && addressedHere && unsignedAction != null
                                                && Ed25519Keys.INSTANCE.verify(signerIdentity, ChatActionCodec.encodeUnsigned(unsignedAction), chatAction.signature);
                                        // The hex form is taken before ephemeralPeerId is passed
                                        // to t6.l_2.o, so the string used for recording does not
                                        // depend on what that call does to the array.
                                        String ephemeralPeerHex = HexKt.toHex(ephemeralPeerId);
                                        t6.l_2.o(ephemeralPeerId);
                                        // Recording happens only for a verified action, because of
                                        // the short-circuit. A false result from record fails the
                                        // session just as a failed signature does.
                                        if (!verified || !browserLinkManager.signatureVerifier.record(browserLinkState.peerHex, ephemeralPeerHex, rendezvousEnvelope.payload)) {
                                            browserLinkManager.failSession(sessionId, "Не удалось проверить или сохранить действие с сообщением.");
                                        }
                                        break;
                                    }
                                    case FILE_TRANSFER: {
                                        byte[] senderIdentity = browserLinkManager.peerIdentity;
                                        if (senderIdentity == null) {
                                            browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку для передачи файла.");
                                        } else if (!browserLinkManager.sessionReady || FileProtocolCodec.INSTANCE.decode(rendezvousEnvelope.payload) == null || !browserLinkManager.routeService.handle(browserLinkState.peerHex, rendezvousEnvelope.payload, senderIdentity)) {
                                            browserLinkManager.failSession(sessionId, "Файл не прошёл проверку или не сохранился.");
                                        }
                                        break;
                                    }
                                    case CALL_SIGNAL: {
                                        // Call signals need isReadyToSend for this session id. A
                                        // signal that comes too early ends the session rather than
                                        // being queued.
                                        if (!browserLinkManager.isReadyToSend(sessionId)) {
                                            browserLinkManager.failSession(sessionId, "Сигнал звонка пришёл до проверки identity и peer context.");
                                            break;
                                        } else if (CallProtocol.parseSignal(rendezvousEnvelope.payload) == null) {
                                            browserLinkManager.failSession(sessionId, "Получен некорректный сигнал звонка.");
                                            break;
                                        } else {
                                            kotlin.jvm.functions.Function2<String, byte[], kotlin.Unit> callSignalSink = browserLinkManager.networkPolicy;
                                            String peerHex = browserLinkState.peerHex;
                                            byte[] signal = rendezvousEnvelope.payload;
                                            // The sink receives its own copy of the payload, so
                                            // nothing it does to the array affects the envelope's
                                            // bytes.
                                            byte[] signalCopy = Arrays.copyOf(signal, signal.length);
                                            callSignalSink.invoke(peerHex, signalCopy);
                                            break;
                                        }
                                    }
                                    case PEER_CONTEXT: {
                                        byte[] inviteRaw = rendezvousEnvelope.payload;
                                        BrowserNativePeerContext routeToken = null;
                                        // An invite must be exactly 13 bytes, start with
                                        // INVITE_HEADER and carry 1 at byte 4. Any other shape
                                        // leaves routeToken null and takes the "invitation no
                                        // longer fits" failure.
                                        if (inviteRaw.length == 13 && Arrays.equals(t6.l_2.l(0, 4, inviteRaw), BrowserNativeSignals.INVITE_HEADER) && (inviteRaw[4] & 255) == 1) {
                                            byte[] routeId = t6.l_2.l(5, inviteRaw.length, inviteRaw);
                                            BrowserNativePeerContext candidateToken = new BrowserNativePeerContext(routeId);
                                            scan:
                                            for (byte routeByte : routeId) {
                                                if (routeByte != 0) {
                                                    byte[] tokenId = candidateToken.routePeerId;
                                                    // The token id must be 8 bytes long with a nonzero
                                                    // byte. Otherwise control falls through to the
                                                    // IllegalArgumentException, which propagates out of
                                                    // c instead of failing the session.
                                                    if (tokenId.length == 8) {
                                                        for (byte tokenByte : tokenId) {
                                                            if (tokenByte != 0) {
                                                                // Only a token that re-encodes to the received bytes is accepted
                                                                if (Arrays.equals(t6.l_2.y(t6.l_2.y(BrowserNativeSignals.INVITE_HEADER, new byte[]{1}), tokenId), inviteRaw)) {
                                                                    routeToken = candidateToken;
                                                                }
                                                                break scan;
                                                            }
                                                        }
                                                    }
                                                    throw new IllegalArgumentException("Failed requirement.");
                                                }
                                            }
                                        }
                                        if (routeToken == null) {
                                            browserLinkManager.failSession(sessionId, "Приглашение больше не подходит. Создайте новое.");
                                            break;
                                        } else if (!kotlin.text.StringsKt.equals(HexKt.toHex(routeToken.routePeerId), browserLinkState.peerHex, true)) {
                                            browserLinkManager.failSession(sessionId, "Приглашение не совпало с этим браузером. Создайте новое.");
                                            break;
                                        } else {
                                            // This is the only place in this class that sets
                                            // sessionReady. The generation is bumped before
                                            // maybeRefreshRoute runs, and maybeRefreshRoute
                                            // receives the handler's own captured generation.
                                            browserLinkManager.sessionReady = true;
                                            browserLinkManager.bumpGeneration();
                                            browserLinkManager.maybeRefreshRoute(sessionId, generation);
                                            break;
                                        }
                                    }
                                    case DEVICE_ENROLLMENT: {
                                        byte[] requestRaw = rendezvousEnvelope.payload;
                                        Object parsedRequest;
                                        parsed:
                                        {
                                            // A request needs at least 8 bytes, REQUEST_HEADER,
                                            // version 1 at byte 4 and zero at bytes 6 and 7. Byte
                                            // 5 then picks the request type: 1 means a 76-byte
                                            // rendezvous request, 2 means a 239-byte grant.
                                            if (requestRaw.length >= 8 && Arrays.equals(t6.l_2.l(0, 4, requestRaw), BrowserNativeSignals.REQUEST_HEADER) && (requestRaw[4] & 255) == 1 && requestRaw[6] == 0 && requestRaw[7] == 0) {
                                                int requestType = requestRaw[5] & 255;
                                                if (requestType != 1) {
                                                    if (requestType == 2 && requestRaw.length == 239) {
                                                        byte[] grantKey = t6.l_2.l(8, 40, requestRaw);
                                                        DelegatedDeviceCertificate certBody = DelegatedDeviceCertificateCodec.INSTANCE.decode(t6.l_2.l(40, requestRaw.length, requestRaw));
                                                        // A grant is built only if the certificate decodes
                                                        // and the 32-byte grant key has a nonzero byte. In
                                                        // every other case the labelled block falls through
                                                        // to null.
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
                                                    // Bytes 72 to 75 are read big-endian. For example,
                                                    // 00 00 00 05 gives requestedMask 5, and 80 00 00 00
                                                    // gives a negative int with only the top bit set.
                                                    int requestedMask = (requestRaw[72] & 255) << 24
                                                            | (requestRaw[73] & 255) << 16
                                                            | (requestRaw[74] & 255) << 8
                                                            | requestRaw[75] & 255;
                                                    Iterator iterator = DevicePermission.getEntries().iterator();
                                                    int knownMask = 0;
                                                    while (iterator.hasNext()) {
                                                        // knownMask has one bit set per known permission. If
                                                        // permissions have bits 0, 1 and 2, knownMask is 7.
                                                        knownMask |= 1 << ((DevicePermission) iterator.next()).getBit();
                                                    }
                                                    // Reject an empty mask or one with bits outside the known permissions
                                                    LinkedHashSet linkedHashSet;
                                                    // Continuing the example, a mask of 5 with knownMask
                                                    // 7 gives ~7 & 5 = 0, so it is accepted. The set
                                                    // then holds the permissions with bits 0 and 2, in
                                                    // the order getEntries returns them.
                                                    if (requestedMask != 0 && (~knownMask & requestedMask) == 0) {
                                                        linkedHashSet = new LinkedHashSet<>();
                                                        for (Object entry : DevicePermission.getEntries()) {
                                                            if ((1 << ((DevicePermission) entry).getBit() & requestedMask) != 0) {
                                                                linkedHashSet.add(entry);
                                                            }
                                                        }
                                                    } else {
                                                        linkedHashSet = null;
                                                    }
                                                    // Both keys must be 32 bytes and each must have a
                                                    // nonzero byte. An all-zero signing key finishes its
                                                    // loop and falls out. A signing key with a nonzero
                                                    // byte but an all-zero session key reaches the break
                                                    // and falls out too.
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
                                            // Every shape that fails a check arrives here, so a
                                            // malformed request leaves parsedRequest null and
                                            // never throws.
                                            parsedRequest = null;
                                        }
                                        // Only a RendezvousRequest proceeds. Any other parse
                                        // result, including a Grant, takes the same "request
                                        // damaged" failure as a null.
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
                                                // lastRoute is stored before the state is published,
                                                // so a second enrollment request seen after this
                                                // point is rejected by the check above.
                                                browserLinkManager.lastRoute = rendezvousRequest;
                                                kotlinx.coroutines.flow.MutableStateFlow<BrowserLinkState> stateFlow = browserLinkManager.stateFlow;
                                                // Only the status text and two flags change; the
                                                // mask 26623 keeps all other fields of the current
                                                // state.
                                                stateFlow.setValue(BrowserLinkState.copy(stateFlow.getValue(), null, null, null, null, null, null, null, null, null, false, false, "Браузер просит стать устройством аккаунта. Проверьте разрешения и подтвердите отдельно.", true, null, null, 26623));
                                                break;
                                            } else {
                                                browserLinkManager.failSession(sessionId, "Этот запрос не совпал с подключённым браузером.");
                                                break;
                                            }
                                        }
                                    }
                                    // Circle control envelopes are always refused from a browser,
                                    // and the session ends.
                                    case CIRCLE_CONTROL:
                                        browserLinkManager.failSession(sessionId, "Это действие с группой недоступно из браузера.");
                                        break;
                                    case DURABLE_CHAT_TEXT: {
                                        // Readiness is checked here and again inside the lock. The
                                        // first check fails fast with a message, while the second,
                                        // paired with the epoch comparison, catches a session that
                                        // changed in between and reports STALE instead of failing.
                                        if (!browserLinkManager.isReadyToSend(sessionId)) {
                                            browserLinkManager.failSession(sessionId, "Браузерный текст пришёл до проверки identity и peer context.");
                                            break;
                                        } else {
                                            byte[] textIdentity = browserLinkManager.peerIdentity;
                                            if (textIdentity != null) {
                                                BrowserTextHandleResult browserTextHandleResult;
                                                // handleText receives a copy of the identity, and
                                                // that copy is passed to t6.l_2.o in the finally
                                                // block, so the call runs even if handleText throws.
                                                byte[] identityCopy = Arrays.copyOf(textIdentity, textIdentity.length);
                                                try {
                                                    synchronized (browserLinkManager.lock) {
                                                        if (generation == browserLinkManager.connectionEpoch && browserLinkManager.isReadyToSend(sessionId)) {
                                                            // The third argument, true, and the
                                                            // SignalResponseHandler are built for this session
                                                            // id and manager. All handling happens under
                                                            // browserLinkManager.lock, so concurrent envelopes
                                                            // for the manager are serialised here.
                                                            browserTextHandleResult = browserLinkManager.peerDirectory.handleText(identityCopy, rendezvousEnvelope.payload, true, new SignalResponseHandler(browserLinkManager, sessionId, 0));
                                                        } else {
                                                            browserTextHandleResult = BrowserTextHandleResult.STALE;
                                                        }
                                                    }
                                                } finally {
                                                    t6.l_2.o(identityCopy);
                                                }
                                                // The result, including STALE, is reported outside
                                                // the lock. The final true tells handleTextResult
                                                // this was text; the receipt case passes false.
                                                browserLinkManager.handleTextResult(sessionId, browserTextHandleResult, true);
                                                break;
                                            } else {
                                                browserLinkManager.failSession(sessionId, "Браузер не прошёл проверку identity.");
                                                break;
                                            }
                                        }
                                    }
                                    case CHAT_RECEIPT: {
                                        if (!browserLinkManager.isReadyToSend(sessionId)) {
                                            browserLinkManager.failSession(sessionId, "Квитанция пришла до проверки identity и peer context.");
                                            break;
                                        } else {
                                            byte[] receiptIdentity = browserLinkManager.peerIdentity;
                                            if (receiptIdentity != null) {
                                                BrowserTextHandleResult browserTextHandleResult;
                                                // Same pattern as the text case: a copy of the
                                                // identity is used under the lock and passed to
                                                // t6.l_2.o in the finally block. Receipts use
                                                // handleReceipt with no response handler.
                                                byte[] identityCopy = Arrays.copyOf(receiptIdentity, receiptIdentity.length);
                                                try {
                                                    synchronized (browserLinkManager.lock) {
                                                        if (generation == browserLinkManager.connectionEpoch && browserLinkManager.isReadyToSend(sessionId)) {
                                                            browserTextHandleResult = browserLinkManager.peerDirectory.handleReceipt(identityCopy, rendezvousEnvelope.payload);
                                                        } else {
                                                            browserTextHandleResult = BrowserTextHandleResult.STALE;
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
                                    case RECONNECT_GRANT: {
                                        boolean granted = false;
                                        synchronized (browserLinkManager.lock) {
                                            // Under the lock, the epoch must still match and
                                            // tryGrantReconnect must succeed for this session
                                            // before the payload is offered to the pending
                                            // verifier's redeem.
                                            if (generation == browserLinkManager.connectionEpoch && browserLinkManager.tryGrantReconnect(sessionId)) {
                                                AuthTokenVerifier authTokenVerifier = browserLinkManager.pendingReconnect;
                                                // A null pendingReconnect, or a redeem that returns
                                                // false, leaves granted false. Only after the lock
                                                // is released is that turned into a failed session.
                                                if (authTokenVerifier != null && authTokenVerifier.redeem(rendezvousEnvelope.payload)) {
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
                                    // Any envelope kind without a case here ends the session
                                    // rather than being ignored.
                                    default:
                                        browserLinkManager.failSession(sessionId, "Этот тип данных браузера пока не подключён на Android.");
                                        break;
                                }
                            }
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                ChannelState channelState = (ChannelState) obj;
                byte[] key = (byte[]) this.payload;
                // An unusable key, or a generation outside the accepted range, skips every update
                // and returns whatever invalidResult gives for the unchanged state.
                if (((BrowserReconnectRegistry) this.owner).isUsablePeer(key)) {
                    long generation = this.generation;
                    if (0L <= generation && generation < 9007199254645992L) {
                        String keyHex = app.browser.Hex.encode(key);
                        Map<String, PeerEntry> entries = channelState.peers;
                        PeerEntry existing = (PeerEntry) entries.get(keyHex);
                        // The 256-entry limit applies only to new keys. An existing key can still
                        // be updated when the map is full.
                        if (existing == null && entries.size() >= 256) {
                            return new kotlin.Pair(channelState, BrowserReconnectResult.CAPACITY);
                        }
                        // A key that is still held (enabled) is reported as DUPLICATE rather than
                        // counted again.
                        if (existing != null && existing.enabled) {
                            return new kotlin.Pair(channelState, BrowserReconnectResult.DUPLICATE);
                        }
                        // The reconnect id (the attempt count) stops at Integer.MAX_VALUE, so it stays within int
                        // range.
                        if ((existing != null ? existing.reconnectId : 0L) >= 2147483647L) {
                            return new kotlin.Pair(channelState, BrowserReconnectResult.CAPACITY);
                        }
                        // The update time never moves backwards. With updatedAt 100 and generation
                        // 50, the new state keeps 100; with generation 150 it takes 150.
                        long highWater = Math.max(channelState.updatedAt, generation);
                        long previousAttempts = existing != null ? existing.reconnectId : 0L;
                        // The entry restarts as held (enabled), with only the reconnect id carried
                        // over and incremented.
                        PeerEntry updatedEntry = new PeerEntry(1L + previousAttempts, true, 0L, null, null);
                        Map<String, PeerEntry> updatedEntries;
                        // An empty map is replaced by an immutable one-entry map. Otherwise the
                        // entries are copied into a new LinkedHashMap, so the incoming state's map
                        // is never modified and existing keys keep their order.
                        if (entries.isEmpty()) {
                            updatedEntries = Collections.singletonMap(keyHex, updatedEntry);
                        } else {
                            LinkedHashMap<String, PeerEntry> entriesCopy = new LinkedHashMap<>(entries);
                            updatedEntries = entriesCopy;
                            entriesCopy.put(keyHex, updatedEntry);
                        }
                        // Drop pending items that belong to this key
                        AbstractMap<kotlin.Pair<String, String>, app.browser.GrantEntry> remainingPending = new LinkedHashMap<>();
                        // Grants are keyed by a pair of strings. Every grant whose first element
                        // is this key's hex is dropped, and all others are kept in their original
                        // order.
                        for (Map.Entry<kotlin.Pair<String, String>, app.browser.GrantEntry> entry : channelState.grants.entrySet()) {
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(entry.getKey().getFirst(), keyHex)) {
                                remainingPending.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // A new ChannelState is returned with STORED. The caller receives the
                        // incoming state unchanged on every non-STORED path.
                        ChannelState updatedState = new ChannelState(highWater, updatedEntries, remainingPending);
                        return new kotlin.Pair(updatedState, BrowserReconnectResult.STORED);
                    }
                }
                return BrowserReconnectRegistry.invalidResult(channelState);
            }
        }
    }

    /**
     * Builds a kind 0 or kind 1 handler bound to a manager, the epoch current at creation, and an
     * activity check. Passing any other kind sends c to the reconnect branch, whose casts fail for
     * these field types.
     */
    public BrowserEnvelopeHandler(BrowserLinkManager browserLinkManager, long generation, Function0 isActive, int kind) {
        this.kind = kind;
        this.owner = browserLinkManager;
        this.generation = generation;
        this.payload = isActive;
    }
}

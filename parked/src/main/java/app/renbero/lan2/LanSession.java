/*
 * Runs one authenticated LAN peer session over an EncryptedLanConnection. start sends a signed
 * proof of the local signing key, confirmSas sends a signed confirmation of the pairing
 * transcript, and handleFrame parses, checks and dispatches each incoming frame. The peer's
 * identity proof sets peerSigningKey and its pairing confirmation sets remoteConfirmed;
 * finishHandshake completes once both sides have confirmed, registering the peer, the session and
 * a transport route. Content frames (file, chat, voice, call, Circle, trust) are refused until
 * then, and each goes to the store or callback supplied at construction.
 */
package app.renbero.lan2;

import A4.CircleCodec;
import C4.DispatchingAction;
import G4.CallSignalPayload;
import G4.ChatProtocolPayload;
import G4.CircleTransportPayload;
import G4.FileProtocolPayload;
import G4.IdentityProofPayload;
import G4.LanChatAckMessage;
import G4.LanChatActionMessage;
import G4.LanChatMessage;
import G4.LanChatMessageCodec;
import G4.LanChatPlainTextMessage;
import G4.LanChatTextMessage;
import G4.PairingConfirmationPayload;
import G4.TrustControlPayload;
import G4.VoicePacket;
import G4.VoicePacketCodec;
import G4.VoicePayload;
import H2.ExhaustiveBranchException;
import K4.OperationDispatcher;
import K4.RouteCallback;
import N4.TrustCancellations;
import N4.TrustControlCodec;
import O5.FileMessageCodec;
import P4.TrustBridgeFunction;
import P5.BackgroundWorker;
import Q6.ScreenLambda;
import Q6.StringUtils;
import R4.RenbeRoCallback;
import R4.ConnectionScreenLambda;
import U4.RenbeRoRequestHandler;
import U4.LambdaSwitch;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.shared.lan.LanFailureStage;
import app.renbero.shared.routing.TransportKind;
import app.renbero.dispatch.LanChatAdapter;
import app.renbero.dispatch.PeerEventHandler;
import app.renbero.dispatch.SessionSendRef;
import kotlin.jvm.functions.Function2;
import app.renbero.transfer.FileTransferService;
import app.renbero.delivery2.InterfaceFilter;
import t6.ByteArrays;
import app.call.mailbox.CallProtocol;
import app.call.mailbox.CallSignal;
import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LanSession implements Closeable, AutoCloseable {
    public static final byte[] signingIdentityContext =
        "RenbeRo LAN signing identity v1".getBytes(StandardCharsets.UTF_8);
    public static final byte[] sasConfirmationContext =
        "RenbeRo LAN SAS confirmation v1".getBytes(StandardCharsets.UTF_8);

    public final EncryptedLanConnection connection;
    public final SignedEnvelope identity;
    public final FileTransferService transport;
    public final SessionSendRef textStore;
    public final LanChatAdapter structuredTextStore;
    public final PeerEventHandler actionStore;
    public final PeerEventHandler messageStore;
    public final LanChatAdapter circleStore;
    public final OperationDispatcher trustStore;
    public final Function2 voiceStore;
    public final Function2 callStore;
    public final RenbeRoRequestHandler chatConsent;
    public final RenbeRoRequestHandler fileConsent;
    public final ScreenLambda directTransports;
    public final TrustBridgeFunction peerRegistry;
    public final RenbeRoCallback sessionRegistry;
    public final ConnectionScreenLambda eventSink;
    public final String peerId;
    /**
     * started and closed make start and close one-shot through compareAndSet. localConfirmed and
     * remoteConfirmed record each side's SAS confirmation, and mutuallyConfirmed is set once, by
     * finishHandshake when both are true; it gates every content frame.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean localConfirmed = new AtomicBoolean(false);
    public final AtomicBoolean remoteConfirmed = new AtomicBoolean(false);
    public final AtomicBoolean mutuallyConfirmed = new AtomicBoolean(false);
    public volatile long createdAtMillis = System.currentTimeMillis();
    /**
     * Null until finishHandshake stores the handle returned by registerRoute; close releases it
     * and clears it again.
     */
    public volatile Long transportHandle;
    /**
     * Set only from a verified identity-proof frame. Once it is set, a later proof carrying a
     * different key throws, so the key stays fixed for the life of the session.
     */
    public volatile byte[] peerSigningKey;
    /**
     * Updated as handleFrame moves through each stage, so when a check throws, this names the
     * stage being processed. It starts as READ before any frame is handled.
     */
    public LanFailureStage failureStage = LanFailureStage.READ;

    public LanSession(
        EncryptedLanConnection connection,
        SignedEnvelope identity,
        FileTransferService transport,
        SessionSendRef textStore,
        LanChatAdapter structuredTextStore,
        PeerEventHandler actionStore,
        PeerEventHandler messageStore,
        LanChatAdapter circleStore,
        OperationDispatcher trustStore,
        PeerEventHandler callStore,
        RenbeRoRequestHandler chatConsent,
        RenbeRoRequestHandler fileConsent,
        ScreenLambda directTransports,
        TrustBridgeFunction peerRegistry,
        RenbeRoCallback sessionRegistry,
        ConnectionScreenLambda eventSink
    ) {
        this.connection = connection;
        this.identity = identity;
        this.transport = transport;
        this.textStore = textStore;
        this.structuredTextStore = structuredTextStore;
        this.actionStore = actionStore;
        this.messageStore = messageStore;
        this.circleStore = circleStore;
        this.trustStore = trustStore;
        this.voiceStore = new LambdaSwitch(20);
        this.callStore = callStore;
        this.chatConsent = chatConsent;
        this.fileConsent = fileConsent;
        this.directTransports = directTransports;
        this.peerRegistry = peerRegistry;
        this.sessionRegistry = sessionRegistry;
        this.eventSink = eventSink;
        // The encoded remote id becomes the key for every registry, consent and store call below.
        peerId = BrowserNativeCrypto.encodeId(connection.remoteId);
    }

    /**
     * Runs once; later calls return at once. Signs a transcript of (local id, remote id, public
     * key) and writes a type-1 frame: magic, version 1, type 1, the 32-byte key and the 64-byte
     * signature, 102 bytes in all. The peer checks it in handleFrame with the ids the other way
     * round from its own view, so on both sides the signer's id comes first.
     */
    public final void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        byte[] signingPublicKey = identity.signingPublicKey;
        byte[] transcript = BrowserNativeCrypto.signingKeyTranscript(
            identity.localPeerId,
            connection.remoteId,
            signingPublicKey
        );
        byte[] proof = Ed25519Keys.INSTANCE.sign(identity.signingPrivateKey, transcript);
        // Both lengths are checked before writing, so the frame always has the 96-byte body that
        // the type-1 parser in handleFrame demands.
        if (signingPublicKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (proof.length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        connection.write(ByteArrays.concat(
            ByteArrays.concat(ByteArrays.concat(VoicePacketCodec.LAN_MAGIC, new byte[]{1, 1}), signingPublicKey),
            proof
        ));
        // The worker's name joins a fixed prefix with StringUtils.truncate(8, peerId).
        BackgroundWorker.start("renbero-android-lan-file-" + StringUtils.truncate(8, peerId), new DispatchingAction(this, 14));
    }

    /**
     * Returns false without sending anything unless the session is started, not closed, and
     * enteredSas equals connection.peerName exactly. The first successful call sends a 102-byte
     * type-3 frame: magic, version 1, type 3, the 32-byte transcript hash and a 64-byte signature;
     * later calls skip the send. In both cases it then tries finishHandshake and returns true, but
     * the handshake completes only if the peer's confirmation has also arrived.
     */
    public final boolean confirmSas(String enteredSas) {
        if (!started.get() || closed.get() || !enteredSas.equals(connection.peerName)) {
            return false;
        }
        if (localConfirmed.compareAndSet(false, true)) {
            // connection.peerKey serves as the transcript hash, and the peer's type-3 frame must
            // carry the same 32 bytes to pass handleFrame.
            byte[] transcriptHash = connection.peerKey;
            byte[] transcript = BrowserNativeCrypto.sasTranscript(
                connection.localId,
                connection.remoteId,
                transcriptHash
            );
            try {
                byte[] signature = Ed25519Keys.INSTANCE.sign(identity.signingPrivateKey, transcript);
                if (transcriptHash.length != 32) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (signature.length != 64) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                connection.write(ByteArrays.concat(
                    ByteArrays.concat(ByteArrays.concat(VoicePacketCodec.LAN_MAGIC, new byte[]{1, 3}), transcriptHash),
                    signature
                ));
            } catch (Exception e) {
                // Clearing the flag after a failed sign or write lets a later confirmSas call try
                // the send again, instead of treating it as already done.
                localConfirmed.set(false);
                return false;
            }
        }
        finishHandshake();
        return true;
    }

    /**
     * Completes the handshake at most once. It goes on only when both confirmation flags are set,
     * and the compareAndSet on mutuallyConfirmed lets just the first caller through, whether that
     * is confirmSas or the pairing branch of handleFrame. The peer signing key must be known by
     * then, or it throws.
     */
    public final void finishHandshake() {
        if (
            !localConfirmed.get() ||
                !remoteConfirmed.get() ||
                !mutuallyConfirmed.compareAndSet(false, true)
        ) {
            return;
        }
        byte[] peerSigningKey = this.peerSigningKey;
        if (peerSigningKey == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Copies are passed so the registry cannot change the session's key or the connection's
        // hash array.
        peerRegistry.invoke(
            peerId,
            Arrays.copyOf(peerSigningKey, peerSigningKey.length),
            Arrays.copyOf(connection.handshakeHash, connection.handshakeHash.length)
        );
        sessionRegistry.register(this);
        // The route kind is P2P_WIFI when InterfaceFilter accepts connection.peerLabel, otherwise
        // LOCAL_LAN; the returned handle is kept for close.
        transportHandle = transport.registerRoute(
            peerId,
            peerSigningKey,
            InterfaceFilter.accepts(connection.peerLabel)
                ? TransportKind.P2P_WIFI
                : TransportKind.LOCAL_LAN,
            true,
            new RouteCallback(this, 21)
        );
    }

    /**
     * Only the first call acts. It passes any route handle from a completed handshake to
     * transport.touchRoute, clears the handle and closes the connection.
     */
    @Override
    public final void close() {
        if (closed.compareAndSet(false, true)) {
            // Read once into a local, so the null check and the use see the same value.
            Number handle = transportHandle;
            if (handle != null) {
                transport.touchRoute(handle.longValue(), peerId);
            }
            transportHandle = null;
            connection.close();
        }
    }

    /**
     * Parses one decrypted frame, then checks it and dispatches it. Every rejection is thrown,
     * never returned. A type is accepted only if its body has the exact length or passes that
     * type's decoder; otherwise frame stays null and the whole frame is refused.
     */
    public final void handleFrame(byte[] encodedFrame) throws NoSuchAlgorithmException {
        // Set before parsing, so a malformed frame is reported as APPLICATION rather than under
        // the previous frame's stage.
        failureStage = LanFailureStage.APPLICATION;
        // Layout: 4-byte magic, version byte (1), frame type byte, then the frame body.
        Object frame = null;
        if (
            encodedFrame.length >= 6 &&
                Arrays.equals(ByteArrays.copyRange(0, 4, encodedFrame), VoicePacketCodec.LAN_MAGIC) &&
                encodedFrame[4] == 1
        ) {
            byte[] body = ByteArrays.copyRange(6, encodedFrame.length, encodedFrame);
            byte frameType = encodedFrame[5];
            if (frameType == 1) {
                // Example: a 102-byte type-1 frame leaves a 96-byte body, split into a 32-byte key
                // and a 64-byte proof; a 95- or 97-byte body leaves frame null.
                if (body.length == 96) {
                    byte[] signingKey = ByteArrays.copyRange(0, 32, body);
                    byte[] proof = ByteArrays.copyRange(32, body.length, body);
                    frame = new IdentityProofPayload(signingKey, proof);
                }
            } else if (frameType == 2) {
                if (FileMessageCodec.decode(body) != null) {
                    frame = new FileProtocolPayload(body);
                }
            } else if (frameType == 3) {
                if (body.length == 96) {
                    byte[] transcriptHash = ByteArrays.copyRange(0, 32, body);
                    byte[] signature = ByteArrays.copyRange(32, body.length, body);
                    frame = new PairingConfirmationPayload(transcriptHash, signature);
                }
            } else if (frameType == 4) {
                if (LanChatMessageCodec.decode(body) != null) {
                    frame = new ChatProtocolPayload(body);
                }
            } else if (frameType == 5) {
                if (CircleCodec.decode(body) != null) {
                    frame = new CircleTransportPayload(body);
                }
            } else if (frameType == 6) {
                // Trust frames are accepted if either of the two decoders can read the body.
                if (TrustControlCodec.decode(body) != null || TrustCancellations.decode(body) != null) {
                    frame = new TrustControlPayload(body);
                }
            } else if (frameType == 7) {
                if (VoicePacketCodec.parseVoicePacket(body) != null) {
                    frame = new VoicePayload(body);
                }
            } else if (frameType == 8 && CallProtocol.parseSignal(body) != null) {
                frame = new CallSignalPayload(body);
            }
        }
        // Short frames, a wrong magic or version, unknown types and bodies their decoder rejects
        // all end here.
        if (frame == null) {
            throw new IllegalStateException("invalid authenticated LAN application frame");
        }
        // The proof must verify against a transcript with the remote id first, which mirrors how
        // start signs with its own id first. A repeat of the same key just stores an equal copy.
        if (frame instanceof IdentityProofPayload) {
            failureStage = LanFailureStage.IDENTITY;
            IdentityProofPayload identityProof = (IdentityProofPayload) frame;
            byte[] expected = BrowserNativeCrypto.signingKeyTranscript(
                connection.remoteId,
                connection.localId,
                identityProof.signingPublicKey
            );
            if (!SignedEnvelope.verify(identityProof.signingPublicKey, expected, identityProof.proof)) {
                throw new IllegalArgumentException("invalid LAN signing-key proof");
            }
            byte[] peerSigningKey = this.peerSigningKey;
            if (peerSigningKey != null && !Arrays.equals(peerSigningKey, identityProof.signingPublicKey)) {
                throw new IllegalArgumentException("LAN signing identity changed");
            }
            this.peerSigningKey = Arrays.copyOf(identityProof.signingPublicKey, identityProof.signingPublicKey.length);
            return;
        }
        // The confirmation must carry the same peerKey bytes that confirmSas signs, and its
        // signature is checked with the key from the identity proof, so type 1 must arrive before
        // type 3. On success it marks the remote side confirmed and tries finishHandshake, which
        // completes only if confirmSas has already succeeded locally.
        if (frame instanceof PairingConfirmationPayload) {
            failureStage = LanFailureStage.PAIRING;
            PairingConfirmationPayload confirmation = (PairingConfirmationPayload) frame;
            if (!Arrays.equals(confirmation.transcriptHash, connection.peerKey)) {
                throw new IllegalArgumentException("LAN pairing confirmation transcript mismatch");
            }
            byte[] peerSigningKey = this.peerSigningKey;
            if (peerSigningKey == null) {
                throw new IllegalArgumentException("pairing confirmation arrived before identity proof");
            }
            byte[] expected = BrowserNativeCrypto.sasTranscript(
                connection.remoteId,
                connection.localId,
                connection.peerKey
            );
            if (!SignedEnvelope.verify(peerSigningKey, expected, confirmation.signature)) {
                throw new IllegalArgumentException("invalid LAN pairing confirmation");
            }
            remoteConfirmed.set(true);
            finishHandshake();
            return;
        }
        // File frames need a known peer key, mutual confirmation, a still-active direct transport
        // for peerId and connection.peerLabel, and a files consent grant, checked in that order.
        // The payload then goes to transport.acceptSignedMessage along with the peer key.
        if (frame instanceof FileProtocolPayload) {
            failureStage = LanFailureStage.FILE;
            byte[] peerSigningKey = this.peerSigningKey;
            if (peerSigningKey == null) {
                throw new IllegalArgumentException("file arrived before identity proof");
            }
            if (!mutuallyConfirmed.get()) {
                throw new IllegalArgumentException("file arrived before mutual SAS confirmation");
            }
            if (!(boolean) directTransports.invoke(peerId, connection.peerLabel)) {
                throw new IllegalArgumentException("file arrived on a withdrawn direct transport");
            }
            if (!(boolean) fileConsent.handle(peerId)) {
                throw new IllegalArgumentException("file arrived without an active files consent grant");
            }
            transport.acceptSignedMessage(peerId, peerSigningKey, ((FileProtocolPayload) frame).payload);
            return;
        }
        // Chat frames pass the same confirmation and transport gates but need the chat consent
        // grant instead.
        if (frame instanceof ChatProtocolPayload) {
            failureStage = LanFailureStage.CHAT;
            if (!mutuallyConfirmed.get()) {
                throw new IllegalArgumentException("chat arrived before mutual SAS confirmation");
            }
            if (!(boolean) directTransports.invoke(peerId, connection.peerLabel)) {
                throw new IllegalArgumentException("chat arrived on a withdrawn direct transport");
            }
            if (!(boolean) chatConsent.handle(peerId)) {
                throw new IllegalArgumentException("chat arrived without an active chat consent grant");
            }
            LanChatMessage rawMessage = LanChatMessageCodec.decode(((ChatProtocolPayload) frame).payload);
            if (rawMessage == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            // These two checks bind the signed message to this connection, so a message addressed
            // between other peers is refused even if its signature verifies.
            if (!Arrays.equals(rawMessage.getSenderPeerId(), connection.remoteId)) {
                throw new IllegalArgumentException("LAN chat sender does not match Noise peer");
            }
            if (!Arrays.equals(rawMessage.getRecipientPeerId(), connection.localId)) {
                throw new IllegalArgumentException("LAN chat recipient does not match local peer");
            }
            long now = System.currentTimeMillis();
            // The timestamp must be at most 5 minutes ahead of the local clock and at most 30 days
            // behind it, ends included. With now = 1,000,000,000,000 ms, accepted values run from
            // 997,408,000,000 to 1,000,000,300,000.
            if (
                rawMessage.getTimestampMillis() > now + 300L * 1000L ||
                    rawMessage.getTimestampMillis() < now - 30L * 24L * 60L * 60L * 1000L
            ) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Each variant is rebuilt with an empty signature, so encodeUnsigned reproduces the
            // bytes the sender signed; sendAcknowledgement signs its acks the same way.
            LanChatMessage unsigned;
            if (rawMessage instanceof LanChatPlainTextMessage) {
                LanChatPlainTextMessage value = (LanChatPlainTextMessage) rawMessage;
                unsigned = new LanChatPlainTextMessage(
                    value.messageId,
                    value.senderPeerId,
                    value.recipientPeerId,
                    value.timestampMillis,
                    value.text,
                    new byte[0]
                );
            } else if (rawMessage instanceof LanChatAckMessage) {
                LanChatAckMessage value = (LanChatAckMessage) rawMessage;
                unsigned = new LanChatAckMessage(
                    value.timestampMillis,
                    value.ackedMessageId,
                    value.senderPeerId,
                    value.recipientPeerId,
                    new byte[0]
                );
            } else if (rawMessage instanceof LanChatActionMessage) {
                LanChatActionMessage value = (LanChatActionMessage) rawMessage;
                unsigned = new LanChatActionMessage(
                    value.timestampMillis,
                    value.messageId,
                    value.senderPeerId,
                    value.recipientPeerId,
                    value.actionBytes,
                    new byte[0]
                );
            } else if (rawMessage instanceof LanChatTextMessage) {
                LanChatTextMessage value = (LanChatTextMessage) rawMessage;
                unsigned = new LanChatTextMessage(
                    value.timestampMillis,
                    value.messageId,
                    value.senderPeerId,
                    value.recipientPeerId,
                    value.content,
                    new byte[0]
                );
            } else {
                throw new ExhaustiveBranchException(0);
            }
            byte[] peerSigningKey = this.peerSigningKey;
            if (peerSigningKey == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            if (!SignedEnvelope.verify(
                peerSigningKey,
                LanChatMessageCodec.encodeUnsigned(unsigned),
                rawMessage.getSignature()
            )) {
                throw new IllegalArgumentException("invalid LAN chat signature");
            }
            // Text is stored under the encoded compressed transport id when compressTransportId
            // returns one, and under the raw id otherwise; the ack still carries the raw
            // messageId.
            if (rawMessage instanceof LanChatPlainTextMessage) {
                LanChatPlainTextMessage value = (LanChatPlainTextMessage) rawMessage;
                byte[] compressedId = VoicePacketCodec.compressTransportId(value.messageId);
                byte[] wireId = compressedId == null ? value.messageId : compressedId;
                // A false result throws before sendAcknowledgement, so an ack goes out only after
                // the store reports a durable commit.
                if (!(boolean) textStore.invoke(
                    peerId,
                    BrowserNativeCrypto.encodeId(wireId),
                    value.timestampMillis,
                    value.text
                )) {
                    throw new IllegalArgumentException("authenticated LAN text was not durably committed");
                }
                sendAcknowledgement(value.messageId);
            } else if (rawMessage instanceof LanChatAckMessage) {
                LanChatAckMessage value = (LanChatAckMessage) rawMessage;
                // Acks only mark the referenced message through messageStore and are never
                // acknowledged themselves, so two sessions do not ack each other's acks.
                messageStore.invoke(peerId, BrowserNativeCrypto.encodeId(value.ackedMessageId));
            } else if (rawMessage instanceof LanChatActionMessage) {
                LanChatActionMessage value = (LanChatActionMessage) rawMessage;
                // The action inside carries its own signature. It is checked with the same peer
                // key after its signature field is blanked, and the stored bytes are the original
                // actionBytes, not the decoded action.
                ChatAction action = ChatActionCodec.decode(value.actionBytes);
                if (action == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                ChatAction unsignedAction = new ChatAction(
                    action.actionId,
                    action.senderPeerId,
                    action.recipientPeerId,
                    action.targetMessageId,
                    action.timestampMillis,
                    action.kind,
                    action.content,
                    new byte[0]
                );
                byte[] signingKey = this.peerSigningKey;
                if (signingKey == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                if (!SignedEnvelope.verify(
                    signingKey,
                    ChatActionCodec.encodeUnsigned(unsignedAction),
                    action.signature
                )) {
                    throw new IllegalArgumentException("invalid inner chat action signature");
                }
                if (!(boolean) actionStore.invoke(
                    peerId,
                    Arrays.copyOf(value.actionBytes, value.actionBytes.length)
                )) {
                    throw new IllegalArgumentException("authenticated LAN action was not durably committed");
                }
                sendAcknowledgement(value.messageId);
            } else if (rawMessage instanceof LanChatTextMessage) {
                LanChatTextMessage value = (LanChatTextMessage) rawMessage;
                byte[] compressedId = VoicePacketCodec.compressTransportId(value.messageId);
                byte[] wireId = compressedId == null ? value.messageId : compressedId;
                // Structured text follows the same id and commit-before-ack rules as plain text,
                // with a copy of the content passed to its own store.
                if (!(boolean) structuredTextStore.invoke(
                    peerId,
                    BrowserNativeCrypto.encodeId(wireId),
                    value.timestampMillis,
                    Arrays.copyOf(value.content, value.content.length)
                )) {
                    throw new IllegalArgumentException("authenticated LAN structured text was not durably committed");
                }
                sendAcknowledgement(value.messageId);
            } else {
                throw new ExhaustiveBranchException(0);
            }
            return;
        }
        // Voice is gated on the chat consent grant, and a payload that does not parse here is
        // dropped without an error.
        if (frame instanceof VoicePayload) {
            failureStage = LanFailureStage.VOICE;
            if (!mutuallyConfirmed.get()) {
                throw new IllegalArgumentException("voice arrived before mutual SAS confirmation");
            }
            if (!(boolean) directTransports.invoke(peerId, connection.peerLabel)) {
                throw new IllegalArgumentException("voice arrived on a withdrawn direct transport");
            }
            if (!(boolean) chatConsent.handle(peerId)) {
                throw new IllegalArgumentException("voice arrived without an active chat consent grant");
            }
            VoicePacket packet = VoicePacketCodec.parseVoicePacket(((VoicePayload) frame).payload);
            if (packet != null) {
                voiceStore.invoke(peerId, packet);
            }
            return;
        }
        if (frame instanceof CallSignalPayload) {
            failureStage = LanFailureStage.CALL;
            if (!mutuallyConfirmed.get()) {
                throw new IllegalArgumentException("call signal arrived before mutual SAS confirmation");
            }
            if (!(boolean) directTransports.invoke(peerId, connection.peerLabel)) {
                throw new IllegalArgumentException("call signal arrived on a withdrawn direct transport");
            }
            // Unlike voice, a call signal without chat consent is dropped by returning instead of
            // throwing.
            if (!(boolean) chatConsent.handle(peerId)) {
                return;
            }
            CallSignal signal = CallProtocol.parseSignal(((CallSignalPayload) frame).payload);
            if (signal != null) {
                callStore.invoke(peerId, signal);
            }
            return;
        }
        // Circle objects also need the peer key. The store gets copies of the key, the handshake
        // hash and the object, and a false result from it throws.
        if (frame instanceof CircleTransportPayload) {
            failureStage = LanFailureStage.CIRCLE;
            byte[] circleObject = ((CircleTransportPayload) frame).payload;
            byte[] peerSigningKey = this.peerSigningKey;
            if (peerSigningKey == null) {
                throw new IllegalArgumentException("Circle object arrived before identity proof");
            }
            if (!mutuallyConfirmed.get()) {
                throw new IllegalArgumentException("Circle object arrived before mutual SAS confirmation");
            }
            if (!(boolean) directTransports.invoke(peerId, connection.peerLabel)) {
                throw new IllegalArgumentException("Circle object arrived on a withdrawn direct transport");
            }
            if (!(boolean) circleStore.invoke(
                peerId,
                Arrays.copyOf(peerSigningKey, peerSigningKey.length),
                Arrays.copyOf(connection.handshakeHash, connection.handshakeHash.length),
                Arrays.copyOf(circleObject, circleObject.length)
            )) {
                throw new IllegalArgumentException("Circle object was not accepted");
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(circleObject);
            // The acked id is the first 16 bytes of the object's SHA-256 digest, sent through
            // sendAcknowledgement like any chat ack.
            byte[] ack = Arrays.copyOf(hash, 16);
            sendAcknowledgement(ack);
            return;
        }
        if (!(frame instanceof TrustControlPayload)) {
            throw new ExhaustiveBranchException(0);
        }
        // Trust frames are the only type left. They need mutual confirmation and an active direct
        // transport but no consent grant, and a request the store rejects throws.
        failureStage = LanFailureStage.TRUST;
        if (!mutuallyConfirmed.get()) {
            throw new IllegalArgumentException("trust request arrived before mutual SAS confirmation");
        }
        if (!(boolean) directTransports.invoke(peerId, connection.peerLabel)) {
            throw new IllegalArgumentException("trust request arrived on a withdrawn direct transport");
        }
        byte[] trustRequest = ((TrustControlPayload) frame).payload;
        if (!(boolean) trustStore.invoke(
            peerId,
            Arrays.copyOf(trustRequest, trustRequest.length)
        )) {
            throw new IllegalArgumentException("trust request was not accepted");
        }
    }

    /**
     * Builds an ack from the local peer to the remote one: the ack is encoded with an empty
     * signature, signed, then encoded again with that signature. Decoding the result before
     * sending confirms it will pass the type-4 parse in the peer's handleFrame; the frame is
     * magic, version 1, type 4, then the encoded ack.
     */
    public final void sendAcknowledgement(byte[] messageId) {
        SignedEnvelope identity = this.identity;
        EncryptedLanConnection connection = this.connection;
        long now = System.currentTimeMillis();
        LanChatAckMessage unsigned = new LanChatAckMessage(now, messageId, identity.localPeerId, connection.remoteId, new byte[0]);
        byte[] signature = Ed25519Keys.INSTANCE.sign(identity.signingPrivateKey, LanChatMessageCodec.encodeUnsigned(unsigned));
        byte[] encoded = LanChatMessageCodec.encodeSigned(new LanChatAckMessage(
            now,
            unsigned.ackedMessageId,
            unsigned.senderPeerId,
            unsigned.recipientPeerId,
            signature
        ));
        if (LanChatMessageCodec.decode(encoded) == null) {
            throw new IllegalArgumentException("invalid LAN chat protocol payload");
        }
        connection.write(ByteArrays.concat(ByteArrays.concat(VoicePacketCodec.LAN_MAGIC, new byte[]{1, 4}), encoded));
    }
}

package app.signaling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.browser.BrowserNativeCrypto;
import app.browser.BrowserNativeSession;
import app.browser.BrowserNativeSignals;
import app.browser.SignalMessage;
import app.renbero.shared.online.BrowserNativeSessionRole;
import app.renbero.transport.SignalingTransport;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import kotlin.Unit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.relay.RelayStub;

/**
 * The browser link's signed offer/answer exchange: the phone publishes its offer to a mailbox on
 * the relay stand-in and shows the invite, the browser parses the invite, reads the offer and posts
 * its answer, and both sides end with the same six-digit comparison code.
 */
public class BrowserLinkExchangeTest {
    static RelayStub relay;
    static final SecureRandom random = new SecureRandom();

    @BeforeClass
    public static void startRelay() throws Exception {
        relay = new RelayStub(0, Files.createTempDirectory("relay").toFile());
        relay.trustFromThisJvm();
    }

    @AfterClass
    public static void stopRelay() {
        relay.close();
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static BrowserTextChannel channel() {
        return new BrowserTextChannel(new SignalingTransport(relay.baseUrl() + "/api/signal"));
    }

    /**
     * A minimal SDP with only version, origin, session name and timing lines, each ending in CRLF.
     */
    static final String SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";

    @Test
    public void inviteExchangeAgreesOnTheShortCodeAndForgedAnswersAreRefused() {
        BrowserTextChannel phoneSide = channel();
        BrowserTextChannel browserSide = channel();

        BrowserNativeSession phone = new BrowserNativeSession(BrowserNativeSessionRole.OFFERER, randomBytes(32),
                BrowserNativeCrypto.newKeyPair(), randomBytes(16), null);
        byte[] offer = phone.createOffer(SDP);
        // invokeSuspend is called directly with Unit, so the step runs on the test thread with no
        // scope. The cast holds only if it completed without suspending.
        PublishedSignalingOffer published = (PublishedSignalingOffer) new OfferCreateCoroutine(phoneSide,
                Base64.getEncoder().encodeToString(offer), null).invokeSuspend(Unit.INSTANCE);
        // The invite holds a 16-byte mailbox id and a 32-byte secret, both unpadded URL-safe
        // base64: 16 bytes give 22 chars and 32 bytes give 43.
        assertTrue(published.invite, published.invite.matches("renbero-mailbox-v1:[A-Za-z0-9_-]{22}\\.[A-Za-z0-9_-]{43}"));

        // The browser side has only the invite text.
        ReceivedSignalingOffer received = (ReceivedSignalingOffer) new InviteParseCoroutine(browserSide, published.invite, null)
                .invokeSuspend(Unit.INSTANCE);
        byte[] offerOnBrowser = Base64.getDecoder().decode(received.clearSignal);
        // The signature is checked before the offer is decoded and trusted for its session id.
        assertTrue(BrowserNativeCrypto.verifySignal(offerOnBrowser));
        SignalMessage offerMessage = BrowserNativeSignals.decodeSignal(offerOnBrowser);
        // The answerer takes the offer's session id and keeps the signed offer bytes.
        BrowserNativeSession browser = new BrowserNativeSession(BrowserNativeSessionRole.ANSWERER, randomBytes(32),
                BrowserNativeCrypto.newKeyPair(), offerMessage.sessionId, offerOnBrowser);
        byte[] answer = browser.createAnswer(SDP);
        new AnswerSignalingCoroutine(browserSide, received, Base64.getEncoder().encodeToString(answer), null).invokeSuspend(Unit.INSTANCE);

        String answerText = (String) new AnswerReadCoroutine(phoneSide, new SignalingInvite(1, published.invite, published.handle), null)
                .invokeSuspend(Unit.INSTANCE);
        byte[] answerOnPhone = Base64.getDecoder().decode(answerText);

        // A single flipped bit in the signed answer is refused; the real one completes the handshake.
        byte[] forged = answerOnPhone.clone();
        // Flipping one bit of byte 30 must fail the signature check.
        forged[30] ^= 1;
        assertFalse(phone.acceptAnswer(forged));
        // The forged answer was refused without using up the session, so the real one still
        // completes afterwards.
        assertTrue(phone.acceptAnswer(answerOnPhone));

        assertNotNull(phone.verification);
        assertTrue(phone.verification.sasCode.matches("[0-9]{6}"));
        assertEquals(phone.verification.sasCode, browser.verification.sasCode);
        assertArrayEquals(phone.getPeerIdentityKey(), BrowserNativeSignals.decodeSignal(answer).identityPublicKey);
    }

    @Test
    public void expiredOrWrongMailboxInvitesAreRefused() {
        BrowserTextChannel phoneSide = channel();
        BrowserNativeSession phone = new BrowserNativeSession(BrowserNativeSessionRole.OFFERER, randomBytes(32),
                BrowserNativeCrypto.newKeyPair(), randomBytes(16), null);
        PublishedSignalingOffer published = (PublishedSignalingOffer) new OfferCreateCoroutine(phoneSide,
                Base64.getEncoder().encodeToString(phone.createOffer(SDP)), null).invokeSuspend(Unit.INSTANCE);

        // Another secret for the same mailbox does not open the offer.
        String id = published.invite.substring("renbero-mailbox-v1:".length(), published.invite.indexOf('.'));
        // 32 random bytes encode to 43 chars, the same shape as a real secret, so only its value
        // is wrong.
        String wrongSecret = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(32));
        assertThrows(Exception.class, () -> new InviteParseCoroutine(channel(), "renbero-mailbox-v1:" + id + "." + wrongSecret, null)
                .invokeSuspend(Unit.INSTANCE));
        // A leading space makes the invite malformed, and that is refused as an
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new InviteParseCoroutine(channel(), " " + published.invite, null)
                .invokeSuspend(Unit.INSTANCE));

        // Once the relay's mailbox has expired the invite no longer reads.
        long now = System.currentTimeMillis();
        relay.clock = () -> now + 11 * 60_000L;
        try {
            assertThrows(IllegalArgumentException.class, () -> new InviteParseCoroutine(channel(), published.invite, null)
                    .invokeSuspend(Unit.INSTANCE));
        } finally {
            // The real clock is restored even if the assertion fails, so later tests see the
            // present time.
            relay.clock = System::currentTimeMillis;
        }
    }
}

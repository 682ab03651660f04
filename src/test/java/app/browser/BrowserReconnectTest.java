package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import app.renbero.browser.ReconnectStore;
import app.renbero.browser.SecureValueStore;
import app.renbero.shared.online.BrowserNativeSessionRole;
import app.renbero.shared.online.BrowserRendezvousExchangeStatus;

import java.net.URL;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.relay.RelayStub;

/**
 * A browser known from an earlier link (the reconnect grants both sides kept in their registries)
 * reaches the phone again through the relay's rendezvous channel: each side's exchange registers
 * the channel it reads, the browser's signed offer crosses once, the phone's answer goes back, and
 * both agree on a new comparison code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserReconnectTest {
    /**
     * One relay serves every test in the class; it is started before the first test and closed
     * after the last.
     */
    static RelayStub relay;
    static final SecureRandom random = new SecureRandom();
    /**
     * The same minimal SDP body is used for both the offer and the answer.
     */
    static final String SDP = "v=0\r\no=- 3 4 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";

    @BeforeClass
    public static void startRelay() throws Exception {
        // A fresh temporary directory keeps one run's relay state out of the next run.
        relay = new RelayStub(0, Files.createTempDirectory("relay").toFile());
        relay.trustFromThisJvm();
        // TLS sets itself up once per JVM; here, before Robolectric puts Conscrypt first.
        ((HttpsURLConnection) new URL(relay.baseUrl() + "/api/turn").openConnection()).getResponseCode();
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

    /** One side's reconnect registry, kept in its own preferences. */
    static BrowserReconnectRegistry registry(String name, byte[] identity) {
        // Mode 0 is MODE_PRIVATE. Opening the same name again reads back what an earlier registry
        // stored.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
        return new BrowserReconnectRegistry(new ReconnectStore(new SecureValueStore(prefs, "state")), identity);
    }

    /** One side's exchange with the relay; what it takes from the channel lands in [inbox]. */
    static RendezvousExchange exchange(BrowserReconnectRegistry registry, byte[] seed, byte[] peer,
            LinkedBlockingQueue<OpenedSignal> inbox) {
        // findPeer's result is used directly, so peer must already be recorded in registry. The
        // gate always answers true.
        return new RendezvousExchange(registry, registry.localIdentity, peer, registry.findPeer(peer).timestamp, seed,
                new BrowserRendezvousHttpClient(relay.baseUrl() + "/api/browser-rendezvous"), new RateLimiter(),
                () -> true, (opened, current) -> inbox.add((OpenedSignal) opened));
    }

    /** One step, once the exchange's request budget allows another. */
    static BrowserRendezvousExchangeStatus step(RendezvousExchange exchange) throws InterruptedException {
        // The pause lets the exchange's RateLimiter allow another request; without it a step may
        // be held back.
        Thread.sleep(260);
        return exchange.exchange();
    }

    @Test
    public void knownBrowserReconnectsThroughTheRendezvousChannel() throws Exception {
        byte[] phoneSeed = randomBytes(32);
        // Each identity is the Ed25519 public key derived from the random 32-byte seed.
        byte[] phoneIdentity = new Ed25519PrivateKeyParameters(phoneSeed, 0).generatePublicKey().getEncoded();
        byte[] browserSeed = randomBytes(32);
        byte[] browserIdentity = new Ed25519PrivateKeyParameters(browserSeed, 0).generatePublicKey().getEncoded();

        // During a confirmed link each side records the other and they swap reconnect grants.
        BrowserReconnectRegistry phoneRegistry = registry("phone", phoneIdentity);
        BrowserReconnectRegistry browserRegistry = registry("browser", browserIdentity);
        AuthTokenVerifier phoneLink = new AuthTokenVerifier(phoneRegistry, phoneIdentity, browserIdentity, n -> randomBytes((Integer) n));
        AuthTokenVerifier browserLink = new AuthTokenVerifier(browserRegistry, browserIdentity, phoneIdentity, n -> randomBytes((Integer) n));
        // The refused attempt, made with the last argument false, does not stop the next one from
        // succeeding.
        assertFalse(phoneLink.tryIssue(System.currentTimeMillis(), true, false));
        assertTrue(phoneLink.tryIssue(System.currentTimeMillis(), true, true));
        assertTrue(browserLink.tryIssue(System.currentTimeMillis(), true, true));
        // The grants cross over: each side redeems the one the other side issued, in its encoded
        // form.
        assertTrue(browserLink.redeem(BrowserNativeSignals.encodeGrant(phoneLink.issueGrant())));
        assertTrue(phoneLink.redeem(BrowserNativeSignals.encodeGrant(browserLink.issueGrant())));
        // A grant the browser made for someone else is refused.
        assertFalse(phoneLink.redeem(BrowserNativeSignals.encodeGrant(
                new BrowserReconnectGrant(randomBytes(16), browserIdentity, randomBytes(32), randomBytes(32)))));

        // Later, from what was kept (read back from storage), each side registers the channel it reads.
        LinkedBlockingQueue<OpenedSignal> phoneInbox = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<OpenedSignal> browserInbox = new LinkedBlockingQueue<>();
        // The phone gets a newly opened registry, so its exchange works only from what was stored.
        // The browser keeps its original object.
        RendezvousExchange phone = exchange(registry("phone", phoneIdentity), phoneSeed, browserIdentity, phoneInbox);
        RendezvousExchange browser = exchange(browserRegistry, browserSeed, phoneIdentity, browserInbox);
        // Both channels must be registered before the offer is queued; otherwise there is nowhere
        // for it to land.
        assertEquals(BrowserRendezvousExchangeStatus.REGISTERED, step(phone));
        assertEquals(BrowserRendezvousExchangeStatus.REGISTERED, step(browser));

        // The browser offers again, signed with the identity the phone knows.
        BrowserNativeSession browserSession = new BrowserNativeSession(BrowserNativeSessionRole.OFFERER, browserSeed,
                BrowserNativeCrypto.newKeyPair(), randomBytes(16), null);
        // queueSignal only queues the offer. It goes out on the next step, which reports SENT.
        assertTrue(browser.queueSignal(browserSession.createOffer(SDP), () -> true));
        assertEquals(BrowserRendezvousExchangeStatus.SENT, step(browser));

        // The phone takes it once (acknowledged, so the relay drops it) and answers.
        assertEquals(BrowserRendezvousExchangeStatus.RECEIVED, step(phone));
        // poll() does not wait; the RECEIVED step has already put the offer in the inbox.
        OpenedSignal offer = phoneInbox.poll();
        assertEquals(BrowserRendezvousExchangeStatus.ACKNOWLEDGED, step(phone));
        // The inbox stays empty after the acknowledgement, which shows the offer came through
        // exactly once.
        assertNull(phoneInbox.poll());
        BrowserNativeSession phoneSession = new BrowserNativeSession(BrowserNativeSessionRole.ANSWERER, phoneSeed,
                BrowserNativeCrypto.newKeyPair(), BrowserNativeSignals.decodeSignal(offer.payload).sessionId, offer.payload);
        assertTrue(phone.queueSignal(phoneSession.createAnswer(SDP), () -> true));
        assertEquals(BrowserRendezvousExchangeStatus.SENT, step(phone));

        assertEquals(BrowserRendezvousExchangeStatus.RECEIVED, step(browser));
        assertTrue(browserSession.acceptAnswer(browserInbox.poll().payload));
        // Equal codes mean both sides derived the same comparison code independently.
        assertEquals(browserSession.verification.sasCode, phoneSession.verification.sasCode);

        // Once the phone forgets the browser, its exchange stops.
        phoneRegistry.revokePeer(browserIdentity, System.currentTimeMillis());
        assertEquals(BrowserRendezvousExchangeStatus.DENIED, step(phone));
        phone.close();
        browser.close();
    }
}

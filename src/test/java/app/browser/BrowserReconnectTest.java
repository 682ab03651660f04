package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import app.renbero.browser.ReconnectStore;
import app.renbero.browser.SecureValueStore;
import app.renbero.shared.online.BrowserNativeSessionRole;
import app.renbero.shared.online.BrowserReconnectResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * reaches the phone again through the relay's rendezvous channel: it seals a signed offer, the
 * phone opens it once and answers, and both agree on a new comparison code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserReconnectTest {
    static RelayStub relay;
    static final SecureRandom random = new SecureRandom();
    static final String SDP = "v=0\r\no=- 3 4 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";

    @BeforeClass
    public static void startRelay() throws Exception {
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

    static String post(String json, int[] status) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(relay.baseUrl() + "/api/browser-rendezvous").openConnection();
        c.setSSLSocketFactory(relay.clientContext().getSocketFactory());
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        status[0] = c.getResponseCode();
        InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** One side's reconnect registry, kept in its own preferences. */
    static BrowserReconnectRegistry registry(String name, byte[] identity) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
        return new BrowserReconnectRegistry(new ReconnectStore(new SecureValueStore(prefs, "state")), identity);
    }

    @Test
    public void knownBrowserReconnectsThroughTheRendezvousChannel() throws Exception {
        byte[] phoneSeed = randomBytes(32);
        byte[] phoneIdentity = new Ed25519PrivateKeyParameters(phoneSeed, 0).generatePublicKey().getEncoded();
        byte[] browserSeed = randomBytes(32);
        byte[] browserIdentity = new Ed25519PrivateKeyParameters(browserSeed, 0).generatePublicKey().getEncoded();

        // During a confirmed link each side records the other and they swap reconnect grants.
        BrowserReconnectRegistry phoneRegistry = registry("phone", phoneIdentity);
        BrowserReconnectRegistry browserRegistry = registry("browser", browserIdentity);
        AuthTokenVerifier phoneLink = new AuthTokenVerifier(phoneRegistry, phoneIdentity, browserIdentity, n -> randomBytes((Integer) n));
        AuthTokenVerifier browserLink = new AuthTokenVerifier(browserRegistry, browserIdentity, phoneIdentity, n -> randomBytes((Integer) n));
        assertFalse(phoneLink.tryIssue(System.currentTimeMillis(), true, false));
        assertTrue(phoneLink.tryIssue(System.currentTimeMillis(), true, true));
        assertTrue(browserLink.tryIssue(System.currentTimeMillis(), true, true));
        assertTrue(browserLink.redeem(BrowserNativeSignals.encodeGrant(phoneLink.issueGrant())));
        assertTrue(phoneLink.redeem(BrowserNativeSignals.encodeGrant(browserLink.issueGrant())));
        // A grant the browser made for someone else is refused.
        assertFalse(phoneLink.redeem(BrowserNativeSignals.encodeGrant(
                new BrowserReconnectGrant(randomBytes(16), browserIdentity, randomBytes(32), randomBytes(32)))));

        // Later, from what was kept (read back from storage), the phone reads the channel its
        // grant opened, which the browser writes to.
        BrowserReconnectPeer known = registry("phone", phoneIdentity).findPeer(browserIdentity);
        assertTrue(known.trusted);
        BrowserReconnectCrypto phoneChannel = BrowserNativeSignals.openCrypto(known.parsePrimaryPayload());
        BrowserReconnectCrypto browserChannel = BrowserNativeSignals.openCrypto(
                browserRegistry.findPeer(phoneIdentity).parseSecondaryPayload());
        byte[] secret = phoneChannel.secretKey;

        // The phone registers the channel; writers prove the write half of the shared secret.
        String channelId = Base64.getUrlEncoder().withoutPadding().encodeToString(phoneChannel.hashIdentity());
        byte[] writeToken = ByteBuffer.allocate(BrowserNativeSignals.labelBytes("write").length + 32)
                .put(BrowserNativeSignals.labelBytes("write")).put(secret, 32, 32).array();
        String readToken = HexFormat.of().formatHex(randomBytes(32));
        int[] status = new int[1];
        post("{\"action\":\"register\",\"channelId\":\"" + channelId + "\",\"readToken\":\"" + readToken + "\",\"writeTokenHash\":\""
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(writeToken)) + "\"}", status);
        assertEquals(200, status[0]);

        // The browser offers again, signed with the identity the phone knows.
        BrowserNativeSession browser = new BrowserNativeSession(BrowserNativeSessionRole.OFFERER, browserSeed,
                BrowserNativeCrypto.newKeyPair(), randomBytes(16), null);
        long now = System.currentTimeMillis();
        byte[] sealed = browserChannel.seal(randomBytes(16), now, now + 60_000, browser.createOffer(SDP), browserSeed);
        post("{\"action\":\"send\",\"channelId\":\"" + channelId + "\",\"writeToken\":\"" + HexFormat.of().formatHex(writeToken)
                + "\",\"messageId\":\"m1\",\"ciphertext\":\"" + Base64.getEncoder().encodeToString(sealed)
                + "\",\"expiresAtMs\":" + (now + 60_000) + "}", status);
        assertEquals(201, status[0]);

        String inbox = post("{\"action\":\"read\",\"channelId\":\"" + channelId + "\",\"readToken\":\"" + readToken + "\"}", status);
        Matcher m = Pattern.compile("\"ciphertext\":\"([^\"]+)\"").matcher(inbox);
        assertTrue(inbox, m.find());
        byte[] received = Base64.getDecoder().decode(m.group(1));

        OpenedSignal opened = phoneChannel.unseal(now + 1_000, received);
        assertNotNull(opened);
        SignalMessage offer = BrowserNativeSignals.decodeSignal(opened.payload);
        assertTrue(Arrays.equals(browserIdentity, offer.identityPublicKey));
        // The phone takes each signal once.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(received);
        assertEquals(BrowserReconnectResult.STORED, phoneRegistry.tryReconnect(browserIdentity, known.timestamp, digest,
                offer.identityPublicKey, opened.id, opened.endFrame, now + 1_000));
        assertEquals(BrowserReconnectResult.DUPLICATE, phoneRegistry.tryReconnect(browserIdentity, known.timestamp, digest,
                offer.identityPublicKey, opened.id, opened.endFrame, now + 1_000));
        BrowserNativeSession phone = new BrowserNativeSession(BrowserNativeSessionRole.ANSWERER, randomBytes(32),
                BrowserNativeCrypto.newKeyPair(), offer.sessionId, opened.payload);
        assertTrue(browser.acceptAnswer(phone.createAnswer(SDP)));
        assertEquals(browser.verification.sasCode, phone.verification.sasCode);

        // Outside its window, or with one byte changed, the same signal is refused.
        assertNull(phoneChannel.unseal(now + 61_000, received));
        byte[] forged = received.clone();
        forged[40] ^= 1;
        assertNull(phoneChannel.unseal(now + 1_000, forged));
        // A browser with another identity can't speak for the known one.
        byte[] strangerSeed = randomBytes(32);
        BrowserNativeSession stranger = new BrowserNativeSession(BrowserNativeSessionRole.OFFERER, strangerSeed,
                BrowserNativeCrypto.newKeyPair(), randomBytes(16), null);
        assertThrows(IllegalArgumentException.class,
                () -> browserChannel.seal(randomBytes(16), now, now + 60_000, stranger.createOffer(SDP), strangerSeed));
    }
}

package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.renbero.shared.online.BrowserNativeSessionRole;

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

import stubs.relay.RelayStub;

/**
 * A browser known from an earlier link (its identity key and the shared secret kept from the
 * reconnect grant) reaches the phone again through the relay's rendezvous channel: it seals a
 * signed offer, the phone opens it and answers, and both agree on a new comparison code.
 */
public class BrowserReconnectTest {
    static RelayStub relay;
    static final SecureRandom random = new SecureRandom();
    static final String SDP = "v=0\r\no=- 3 4 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";

    @BeforeClass
    public static void startRelay() throws Exception {
        relay = new RelayStub(0, Files.createTempDirectory("relay").toFile());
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

    @Test
    public void knownBrowserReconnectsThroughTheRendezvousChannel() throws Exception {
        byte[] browserSeed = randomBytes(32);
        byte[] browserIdentity = new Ed25519PrivateKeyParameters(browserSeed, 0).generatePublicKey().getEncoded();
        // What both sides kept from the reconnect grant.
        byte[] channelKey = ByteBuffer.allocate(85).put(BrowserNativeSignals.header).put(randomBytes(16))
                .put(BrowserNativeCrypto.newKeyPair().publicKey).put(browserIdentity).array();
        byte[] secret = randomBytes(96);
        BrowserReconnectCrypto phoneChannel = new BrowserReconnectCrypto(channelKey, secret.clone());
        BrowserReconnectCrypto browserChannel = new BrowserReconnectCrypto(channelKey, secret.clone());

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

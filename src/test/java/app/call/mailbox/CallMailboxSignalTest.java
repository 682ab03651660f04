package app.call.mailbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.renbero.shared.call.CallSignalMedium;
import app.renbero.shared.call.CallSignalReason;
import app.renbero.shared.call.TurnBrokerFailureCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.relay.RelayStub;

/** Call signals sealed by one side, carried by the relay stand-in's mailbox and opened by the other. */
public class CallMailboxSignalTest {
    static RelayStub relay;
    static final SecureRandom random = new SecureRandom();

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

    static String post(String path, String json, int[] status) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(relay.baseUrl() + path).openConnection();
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

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    @Test
    public void inviteAcceptHangupCrossTheMailboxAndForgedOrExpiredAreRefused() throws Exception {
        byte[] aliceNoise = randomBytes(32), bobNoise = randomBytes(32), aliceSeed = randomBytes(32);
        byte[] alicePub = new X25519PrivateKeyParameters(aliceNoise, 0).generatePublicKey().getEncoded();
        byte[] bobPub = new X25519PrivateKeyParameters(bobNoise, 0).generatePublicKey().getEncoded();
        byte[] aliceSigning = new Ed25519PrivateKeyParameters(aliceSeed, 0).generatePublicKey().getEncoded();
        byte[] grantId = randomBytes(16);
        // Messages from Alice to Bob: Alice's signing key sits in the context's signer slot.
        CallMailboxContext context = new CallMailboxContext(grantId, alicePub, aliceSigning, bobPub, randomBytes(32));
        CallMailboxCrypto alice = CallProtocol.deriveMailboxKeys(context, aliceNoise);
        CallMailboxCrypto bob = CallProtocol.deriveMailboxKeys(context, bobNoise);
        assertArrayEquals(alice.deriveMailboxId(), bob.deriveMailboxId());

        // Bob opens his mailbox on the relay; whoever holds the shared secret may write to it.
        String channel = Base64.getUrlEncoder().withoutPadding().encodeToString(bob.deriveMailboxId());
        String readToken = hex(randomBytes(32));
        int[] status = new int[1];
        post("/api/browser-rendezvous", "{\"action\":\"register\",\"channelId\":\"" + channel + "\",\"readToken\":\""
                + readToken + "\",\"writeTokenHash\":\"" + hex(MessageDigest.getInstance("SHA-256").digest(bob.getSecret())) + "\"}", status);
        assertEquals(200, status[0]);

        CallId callId = new CallId(randomBytes(16));
        CallSignal[] signals = {
            new CallInviteSignal(callId, CallSignalMedium.AUDIO, "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\n"),
            new CallAcceptSignal(callId, "v=0\r\no=- 2 2 IN IP4 127.0.0.1\r\n"),
            new CallHangupSignal(callId, CallSignalReason.NORMAL),
        };
        long now = System.currentTimeMillis();
        for (CallSignal signal : signals) {
            byte[] sealed = alice.seal(randomBytes(16), now, now + 60_000, CallProtocol.encodeSignal(signal), aliceSeed);
            post("/api/browser-rendezvous", "{\"action\":\"send\",\"channelId\":\"" + channel + "\",\"writeToken\":\"" + hex(alice.getSecret())
                    + "\",\"messageId\":\"" + hex(randomBytes(16)) + "\",\"ciphertext\":\"" + Base64.getEncoder().encodeToString(sealed)
                    + "\",\"expiresAtMs\":" + (now + 60_000) + "}", status);
            assertEquals(201, status[0]);
            String inbox = post("/api/browser-rendezvous", "{\"action\":\"read\",\"channelId\":\"" + channel + "\",\"readToken\":\"" + readToken + "\"}", status);
            Matcher m = Pattern.compile("\"messageId\":\"([0-9a-f]+)\",\"ciphertext\":\"([^\"]+)\"").matcher(inbox);
            assertTrue(inbox, m.find());
            post("/api/browser-rendezvous", "{\"action\":\"ack\",\"channelId\":\"" + channel + "\",\"readToken\":\"" + readToken
                    + "\",\"messageIds\":[\"" + m.group(1) + "\"]}", status);
            byte[] received = Base64.getDecoder().decode(m.group(2));

            CallMailboxMessage opened = bob.openMessage(now + 1_000, received);
            assertNotNull(opened);
            assertEquals(signal, CallProtocol.parseSignal(opened.body));

            // Past its window the same envelope is refused; so is one with a flipped byte.
            assertNull(bob.openMessage(now + 61_000, received));
            byte[] forged = Arrays.copyOf(received, received.length);
            forged[forged.length - 20] ^= 1;
            assertNull(bob.openMessage(now + 1_000, forged));
        }
        // A writer without the secret is turned away by the mailbox.
        post("/api/browser-rendezvous", "{\"action\":\"send\",\"channelId\":\"" + channel + "\",\"writeToken\":\"" + hex(randomBytes(32))
                + "\",\"messageId\":\"00\",\"ciphertext\":\"AA==\",\"expiresAtMs\":" + (now + 60_000) + "}", status);
        assertEquals(403, status[0]);
    }

    @Test
    public void turnCredentialsComeFromTheBrokerOnlyWithConsentAndAreCached() {
        relay.trustFromThisJvm();
        TurnBrokerClient client = new TurnBrokerClient(relay.baseUrl() + "/api/turn");
        assertEquals(TurnBrokerFailureCode.CONSENT_REQUIRED, client.acquire(false, true).failure.code);

        TurnAllocationResult first = client.allocate();
        assertNull(first.failure);
        assertTrue(first.servers.get(0).isRelay());
        // The credentials are the broker's own: the relay checks them with its shared secret.
        assertEquals(relay.turnCredential(first.servers.get(0).username), first.servers.get(0).credential);
        // A second call is answered from the cached, still valid credentials.
        assertEquals(first.servers, client.allocate().servers);
        assertEquals(1, relay.turnRequests());

        client.cancelPending();
        assertNull(client.credentials);
    }
}

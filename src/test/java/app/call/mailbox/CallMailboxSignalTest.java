package app.call.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.renbero.shared.call.CallSignalMedium;
import app.renbero.shared.call.CallSignalReason;
import app.renbero.shared.call.TurnBrokerFailureCode;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.relay.RelayStub;
import transport.HttpTransport;

/** Call signals sent through one side's CallMailbox (MailboxSendTask, CallMailboxExchange) via the relay stand-in's mailbox and read by the other side's CallMailbox. */
public class CallMailboxSignalTest {
    /**
     * One relay serves every test in the class.
     */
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

    /** One side's exchange for a binding, with its own call journal, talking to the relay's mailbox. */
    static CallMailboxExchange exchange(InboundMessage binding, byte[] noise, byte[] seed, ElapsedClock budget,
            Function1 authorized, Function1 inbox) {
        try {
            Path journal = Files.createTempDirectory("journal");
            // Each journal gets its own random 32-byte AES key.
            SecretKeySpec key = new SecretKeySpec(randomBytes(32), "AES");
            HttpTransport transport = new HttpTransport(URI.create(relay.baseUrl() + "/api/browser-rendezvous"),
                    (OkHttpClient) CallMailboxClients.lazyValue.getValue(), CurrentTimeMillisRef.instance);
            return new CallMailboxExchange(binding, noise, seed, transport, budget,
                    context -> new CallMailboxJournalOwner((CallMailboxContext) context,
                            new CallMailboxJournalFile(journal, (CallMailboxContext) context, key)),
                    authorized, inbox, null);
        } catch (Exception e) {
            // Checked exceptions are wrapped so this helper can be called from inside the lambda
            // below.
            throw new IllegalStateException(e);
        }
    }

    /** One side's call mailbox, holding its binding with peer; admitted signals go to inbox. */
    static CallMailbox mailbox(String peer, InboundMessage binding, byte[] noise, byte[] seed, LinkedBlockingQueue<CallSignal> inbox) {
        // Each mailbox holds exactly one binding for its peer, and its gate always answers true.
        return new CallMailbox(() -> Map.of(peer, List.of(binding)), () -> true, () -> null, new ElapsedClock(),
                (name, grant, budget, authorized, deliver) -> exchange((InboundMessage) grant, noise, seed,
                        (ElapsedClock) budget, (Function1) authorized, body -> {
                            // The body is parsed before it is queued, so the test can compare
                            // whole signals with equals.
                            inbox.add(CallProtocol.parseSignal((byte[]) body));
                            return Unit.INSTANCE;
                        }),
                CurrentTimeMillisRef.instance);
    }

    /** Sends as the app's CallSignalSender does: a MailboxSendTask on the mailbox's worker. */
    static boolean send(CallMailbox mailbox, String peer, CallSignal signal) throws Exception {
        // The send starts timing from System.nanoTime at the moment the task is made.
        FutureTask<Object> task = new FutureTask<>(new MailboxSendTask(peer, mailbox, CallProtocol.encodeSignal(signal), System.nanoTime(), signal));
        assertTrue(mailbox.submit(task));
        // The 35-second bound turns a stuck send into a TimeoutException instead of a hung test.
        return (Boolean) task.get(35, TimeUnit.SECONDS);
    }

    @Test
    public void inviteAcceptHangupCrossTheMailboxAndForgedOrExpiredAreRefused() throws Exception {
        // The X25519 keys come from the noise seeds and the Ed25519 keys from the signing seeds;
        // all are 32 random bytes.
        byte[] aliceNoise = randomBytes(32), bobNoise = randomBytes(32), aliceSeed = randomBytes(32), bobSeed = randomBytes(32);
        byte[] alicePub = new X25519PrivateKeyParameters(aliceNoise, 0).generatePublicKey().getEncoded();
        byte[] bobPub = new X25519PrivateKeyParameters(bobNoise, 0).generatePublicKey().getEncoded();
        byte[] aliceSigning = new Ed25519PrivateKeyParameters(aliceSeed, 0).generatePublicKey().getEncoded();
        byte[] bobSigning = new Ed25519PrivateKeyParameters(bobSeed, 0).generatePublicKey().getEncoded();
        byte[] grantId = randomBytes(16);
        // The contexts mirror each other: the same grant id, with the sender's keys first and the
        // receiver's second.
        CallMailboxContext fromAlice = new CallMailboxContext(grantId, alicePub, aliceSigning, bobPub, bobSigning);
        CallMailboxContext fromBob = new CallMailboxContext(grantId, bobPub, bobSigning, alicePub, aliceSigning);
        long now = System.currentTimeMillis();
        // Each binding opened one second ago and stays valid for 600,000 ms (ten minutes), which
        // covers the whole test.
        InboundMessage bobBinding = new InboundMessage(fromBob, fromAlice, now - 1_000, now + 600_000);

        InboundMessage aliceBinding = new InboundMessage(fromAlice, fromBob, now - 1_000, now + 600_000);
        // Each side's mailbox reads what the other sent on its own schedule and hands each admitted signal to its inbox.
        LinkedBlockingQueue<CallSignal> inbox = new LinkedBlockingQueue<>();
        // Alice's inbox is never read; only Bob's receiving side is checked.
        CallMailbox alice = mailbox("bob", aliceBinding, aliceNoise, aliceSeed, new LinkedBlockingQueue<>());
        CallMailbox bob = mailbox("alice", bobBinding, bobNoise, bobSeed, inbox);
        try {
            CallId callId = new CallId(randomBytes(16));
            CallSignal[] signals = {
                new CallInviteSignal(callId, CallSignalMedium.AUDIO, "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\n"),
                new CallAcceptSignal(callId, "v=0\r\no=- 2 2 IN IP4 127.0.0.1\r\n"),
            };
            for (CallSignal signal : signals) {
                assertTrue(send(alice, "bob", signal));
                // Each signal has to arrive within 20 seconds before the next one is sent, so the
                // order is checked too.
                assertEquals(signal, inbox.poll(20, TimeUnit.SECONDS));
            }

            // A forged envelope (one byte flipped) and one whose sealed window has passed reach the
            // mailbox, but Bob's side refuses to open them: only the hangup after them arrives.
            CallMailboxExchange exchange = (CallMailboxExchange) alice.acquire("bob", aliceBinding, false).connection;
            byte[] body = CallProtocol.encodeSignal(new CallInviteSignal(new CallId(randomBytes(16)), CallSignalMedium.AUDIO, "v=0\r\n"));
            byte[] forgedId = randomBytes(16), expiredId = randomBytes(16);
            // This envelope's window runs from now to 60 seconds later, so only the flipped byte
            // can make it fail.
            byte[] forged = exchange.session.seal(forgedId, now, now + 60_000, body, aliceSeed);
            // A single bit is flipped after sealing, so opening the envelope must fail.
            forged[forged.length - 20] ^= 1;
            // This window is 60 seconds long and ended 40 seconds ago (now - 100,000 to now -
            // 40,000 ms).
            byte[] expired = exchange.session.seal(expiredId, now - 100_000, now - 40_000, body, aliceSeed);
            // Alice's mailbox worker reads through the same exchange, holding its one in-flight slot
            // under the exchange's lock; a send made beside that lock is refused as BUSY. The app's
            // own sends (exchange(), refresh()) hold the lock, so this waits its turn the same way.
            // The relay takes each envelope (no failure).
            for (byte[][] envelope : new byte[][][]{{forgedId, forged}, {expiredId, expired}}) {
                synchronized (exchange) {
                    assertNull(exchange.send(CallGate.buildEnvelope(now + 60_000, exchange.session.deriveMailboxId(),
                            t6.l_2.l(32, 64, exchange.session.key), envelope[0], envelope[1]), () -> true).getSecond());
                }
            }
            CallSignal hangup = new CallHangupSignal(callId, CallSignalReason.NORMAL);
            assertTrue(send(alice, "bob", hangup));
            assertEquals(hangup, inbox.poll(20, TimeUnit.SECONDS));
            // Three quiet seconds after the hangup show that neither the forged nor the expired
            // envelope was delivered.
            assertNull(inbox.poll(3, TimeUnit.SECONDS));
        } finally {
            // The mailboxes are closed in finally, so a failed assertion does not leave them open.
            bob.close();
            alice.close();
        }
    }

    @Test
    public void turnCredentialsComeFromTheBrokerOnlyWithConsentAndAreCached() {
        TurnBrokerClient client = new TurnBrokerClient(relay.baseUrl() + "/api/turn");
        // Without the consent flag the broker is never asked, and the failure is CONSENT_REQUIRED.
        assertEquals(TurnBrokerFailureCode.CONSENT_REQUIRED, client.acquire(false, true).failure.code);

        TurnAllocationResult first = client.allocate();
        assertNull(first.failure);
        assertTrue(first.servers.get(0).isRelay());
        // The credentials are the broker's own: the relay checks them with its shared secret.
        assertEquals(relay.turnCredential(first.servers.get(0).username), first.servers.get(0).credential);
        // A second call is answered from the cached, still valid credentials.
        assertEquals(first.servers, client.allocate().servers);
        // One request at the relay for two allocate() calls proves the second answer came from the
        // cache.
        assertEquals(1, relay.turnRequests());

        client.cancelPending();
        // cancelPending also drops the cached credentials.
        assertNull(client.credentials);
    }
}

/*
 * Gathers many unrelated behaviours in one class, chosen per instance by the kind number and run
 * against whatever object the delegate field holds. These include an IDEA block cipher (key
 * schedule, inverse schedule and block transform), JCA factories pinned to a BouncyCastle
 * provider, big-endian writes into a byte buffer, and parsing of caption-track descriptors. Others
 * complete futures and task sources, set up preview surfaces, report media editing metrics and
 * confirm pairing offers against a replay ledger. Most instance methods cast the delegate to the
 * type their branch expects, so an instance only works with the methods that match how it was
 * built. The cipher needs init before k, and init replaces the delegate with the working subkeys.
 */
package pairing;

import audio.AudioEventTask;
import audio.AudioEvents;
import audio.AudioSink;

import callbacks.EndedEventTask;

import camera.CameraHandle;
import app.camera.TaskRunner;
import app.camera.ViewUpdater;

import channels.OverflowPolicy;

import app.renbero.internal.DigestMixer;
import app.renbero.internal.LongPreconditions;
import checks.Preconditions;

import clocks.Clock;

import codec.DeferredCall;
import codec.InputBuffer;
import codec.InputBufferPool;
import codec.ScheduledCall;

import completer.DeliveryLedger;
import completer.ResultSink;

import coroutines.ExecutionContext;
import coroutines.ResumeCallback;

import credentials.CredentialRequest;

import cryptoparams.IdeaParameters;
import cryptoparams.ParameterSet;

import encoding.DescriptorBlock;
import encoding.EncodableValue;

import exporting.ExportCallbacks;

import flows.Flow;
import flows.FlowCollector;
import flows.FlowUtilsKt;
import flows.SharedSource;
import flows.Sink;

import fragments.FragmentDriver;
import fragments.FragmentNode;
import fragments.FragmentRegistry;
import fragments.LaunchRecord;

import functions.CommitCheck;

import fusion.Continuation;

import futures.FutureChain;
import futures.FutureListener;
import futures.FutureUtils;
import futures.ListFuture;

import holders.StateHolder;

import identity.CallbackBinder;
import identity.IdentityCredentialClient;
import identity.IdentityCredentialService;
import identity.ServiceProxy;

import lists.TrackList;

import app.wire.Logger2;

import media.CaptionTrack;
import media.CaptionTrackFormat;
import media.MimeNames;

import app.renbero.api.ApiMetadata;
import app.renbero.api.ComplianceOptions;

import metricsapi.EventBuilders;

import offers.PairingOffer;
import offers.ReplayKey;

import parcels.ParcelHelper;

import preview.ImplementationMode;
import preview.PreviewHost;
import preview.PreviewImplementation;
import preview.StreamObserver;
import preview.StreamSurfaceProvider;
import preview.SurfaceImplementation;
import preview.ViewPort;

import profiles.DiagnosticsListener;

import progress.ProgressState;

import relay.PairingService;

import remote.BaseProxy;
import remote.ParcelCodec;
import remote.RemoteApi;
import remote.RemoteCallback;
import remote.RemoteClient;
import remote.RemoteService;

import app.model.AuthRequest;

import results.ActivityOutcome;
import results.ActivityOutcomeHandler;

import sources.StateSource;

import stats.OutputStats;

import surfaces.ProcessingRequest;
import surfaces.Subscriber;

import suspension.CoroutineSingletons;

import tasks.Lifecycle;
import tasks.TaskSource;

import transformer.MetricsBuilder;
import transformer.MetricsFactory;
import transformer.MetricsReporter;
import transformer.NativeBridge;
import transformer.ResetPending;
import transformer.TransformerHolder;
import transformer.TransformerSession;
import transformer.TransformerTask;

import app.galrabex.PermissionChecker;
import app.galrabex.SasCodes;
import galrabex.ThreadChecks;

import util.ByteArrays;
import util.ByteReader;
import util.Logs;
import util.MessageBuilder;
import util.MessageHandler;

import watchdog.Watchdog;

import android.graphics.Rect;
import android.media.metrics.EditingEndedEvent;
import android.media.metrics.EditingSession;
import android.media.metrics.MediaItemInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.util.Rational;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.renbero.shared.trust.PairingConfirmation;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoServicePurpose;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.I_2;
import org.bouncycastle.crypto.OutputLengthException;
import org.bouncycastle.crypto.d_2;
import org.bouncycastle.crypto.l_2;
import org.bouncycastle.crypto.o_2;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class PairingNegotiator implements PeerPolicy, FutureListener, DeliveryLedger, ActivityOutcomeHandler, DiagnosticsListener, I_2, Lifecycle, d_2, Sink, Flow, Continuation, Subscriber, ExportCallbacks {

    /**
     * Shared by every instance whose constructor takes the default branch while no
     * BouncyCastleProvider is registered as "BC". It is created lazily under the class lock, and
     * volatile makes the written reference visible to other threads.
     */
    public static volatile BouncyCastleProvider bouncyCastleProvider;
    /**
     * Fixed at construction. It picks the branch taken by accept, attachCompleter, onFailure,
     * onSuccess and onTimeout, and the constructor's own switch.
     */
    public final int kind;
    /**
     * Its runtime type depends on the constructor and kind, and each method casts it without
     * checking. After init it holds the int[52] working key, whatever it held before.
     */
    public Object delegate;

    /**
     * Kind 12 gives the LinkedHashMap ledger that confirmPairing reads, and kind 27 gives the byte
     * buffer used by the write methods. Kind 7 gives a ConcurrentHashMap. Any other value gives
     * the provider used by the create methods. For example, new PairingNegotiator(12) is ready for
     * confirmPairing, but calling writeInt on it fails its cast.
     */
    public  PairingNegotiator(int kind) {
        this.kind = kind;
        switch (kind) {
            case 12:
                this.delegate = new LinkedHashMap();
                break;

            case 27:
                this.delegate = new ByteArrayOutputStream();
                break;

            case 18:
                // With a null delegate, k throws IllegalStateException until init installs a key.
                this.delegate = null;
                ((l_2) o_2.e.get()).getClass();
                break;

            case 7:
                this.delegate = new ConcurrentHashMap();
                break;

            default:
                // Prefer the registered BC provider; otherwise fall back to one shared instance.
                Provider provider;
                // Both the lookup and the lazy creation sit inside the lock, so two threads cannot
                // each build their own fallback provider.
                synchronized (PairingNegotiator.class) {
                    provider = Security.getProvider("BC");
                    // A registered "BC" provider is used only if it really is a
                    // BouncyCastleProvider. A missing provider (null) or one of another type falls
                    // back to the shared static instance.
                    if (!(provider instanceof BouncyCastleProvider)) {
                        if (bouncyCastleProvider == null) {
                            bouncyCastleProvider = new BouncyCastleProvider();
                        }
                        provider = bouncyCastleProvider;
                    }
                }
                this.delegate = (BouncyCastleProvider) provider;
                break;
        }
    }

    /**
     * Only sets kind and leaves delegate null.
     */
    public PairingNegotiator(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 11 sends accept down its default branch, which reads the stored request as an
     * AuthRequest.
     */
    public PairingNegotiator(RemoteApi api, AuthRequest request) {
        this.kind = 11;
        this.delegate = request;
    }

    /**
     * The target is stored as given, and later methods cast it according to kind.
     */
    public PairingNegotiator(Object target, int kind) {
        this.kind = kind;
        this.delegate = target;
    }

    /**
     * Kind 4 holds the source wrapped in a new StateHolder.
     */
    public PairingNegotiator(StateSource source) {
        this.kind = 4;
        this.delegate = new StateHolder(source);
    }

    // Multiplication modulo 2^16 + 1, where 0 stands for 2^16.
    public static int mul(int a, int b) {
        int p;
        if (a == 0) {
            p = (65537 - b);
        } else if (b == 0) {
            p = (65537 - a);
        } else {
            // Inputs are taken as 16-bit values. For 65535 * 65535 the product passes
            // Integer.MAX_VALUE and turns negative, but it still fits in 32 unsigned bits, and the
            // unsigned shift below reads hi correctly.
            int product = a * b;
            int lo = product & 0xffff;
            int hi = product >>> 16;
            // Because 2^16 ≡ -1 mod 65537, hi * 2^16 + lo ≡ lo - hi. When lo < hi the difference
            // is negative, and adding 65537 then masking comes to adding 1. If either operand is 0
            // it stands for 2^16 ≡ -1, so the result is 65537 minus the other operand. For
            // example, mul(0, 0) gives 65537 & 0xffff = 1.
            p = (lo - hi) + (lo < hi ? 1 : 0);
        }
        return (p & 0xffff);
    }

    // Multiplicative inverse modulo 2^16 + 1.
    public static int mulInv(int x) {
        // 0 (standing for 2^16 ≡ -1) and 1 are their own inverses.
        if (x < 2) {
            return x;
        }
        int t1 = 1;
        int t0 = 65537 / x;
        int y = 65537 % x;
        // Extended Euclid on 65537 and x. t0 and t1 carry the coefficients, and the two halves of
        // the loop trade roles each time a remainder reaches 1.
        while (y != 1) {
            int q = x / y;
            x %= y;
            t1 = ((t1 + (q * t0)) & 0xffff);
            if (x == 1) {
                return t1;
            }
            int q2 = y / x;
            y %= x;
            t0 = ((t0 + (q2 * t1)) & 0xffff);
        }
        // Trace for mulInv(2): t0 = 32768 and y = 1, so the loop never runs and the result is (1 -
        // 32768) & 0xffff = 32769. Check: 2 * 32769 = 65538 ≡ 1.
        return ((1 - t0) & 0xffff);
    }

    // Additive inverse modulo 2^16.
    public static int addInv(int x) {
        // For example, addInv(1) = 65535, and addInv(0) = 0.
        return (0 - x) & 0xffff;
    }

    public static int bytesToWord(int off, byte[] in) {
        // Reads a big-endian 16-bit word from in[off] and in[off + 1]; both must exist. The mask
        // 65280 removes the sign extension of in[off], so bytes 0x12, 0x34 give 0x1234, and 0xFF,
        // 0xFF give 65535, not a negative value.
        return (in[off + 1] & 255) + ((in[off] << 8) & 65280);
    }

    public static void wordToBytes(int word, int outOff, byte[] out) {
        // Writes only the low 16 bits, big-endian, because the byte casts drop higher bits. This
        // lets callers pass unmasked sums.
        out[outOff + 1] = (byte) word;
        out[outOff] = (byte) (word >>> 8);
    }

    // Expands a key (left-padded with zeros to 16 bytes) into the 52 encryption subkeys.
    public static int[] expandKey(byte[] key) {
        int[] subkeys = new int[52];
        // A short key is padded with zeros on the left. A key longer than 16 bytes is not
        // truncated, but only its first 16 bytes are read.
        if (key.length < 16) {
            byte[] padded = new byte[16];
            System.arraycopy(key, 0, padded, 16 - key.length, key.length);
            key = padded;
        }
        int i = 0;
        // i fills subkeys 0 to 7 straight from the key words. Once i reaches 8 the else branch
        // fills the rest and returns, so this loop never ends any other way.
        while (true) {
            int j = 8;
            if (i < 8) {
                subkeys[i] = bytesToWord(i * 2, key);
                i++;
            } else {
                while (j < 52) {
                    // Each later word joins the low 7 bits of one earlier word with the high 9
                    // bits of another, giving successive 25-bit left rotations of the 128-bit key.
                    // The position within a group of 8 picks the source words so the rotation
                    // wraps inside its group. For example, j = 14 (pos 6) takes subkeys[7] low
                    // bits and subkeys[0] high bits.
                    int pos = j & 7;
                    if (pos < 6) {
                        subkeys[j] = (((subkeys[j - 7] & 127) << 9) | (subkeys[j - 6] >> 7)) & 65535;
                    } else if (pos == 6) {
                        subkeys[j] = (((subkeys[j - 7] & 127) << 9) | (subkeys[j - 14] >> 7)) & 65535;
                    } else {
                        subkeys[j] = (((subkeys[j - 15] & 127) << 9) | (subkeys[j - 14] >> 7)) & 65535;
                    }
                    j++;
                }
                return subkeys;
            }
        }
    }

    public final List parseCaptionTracks(DescriptorBlock block) {
        // The payload is a run of tag, length and body entries. Only tag 134 is decoded; the
        // others are skipped via their lengths.
        ByteReader byteReader = new ByteReader((byte[]) block.payload);
        // If no tag 134 entry appears, the delegate list is returned unchanged. If several appear,
        // the tracks of the last one win.
        List tracks = (TrackList) this.delegate;
        while (byteReader.bytesLeft() > 0) {
            int tag = byteReader.readUnsignedByte();
            int length = byteReader.readUnsignedByte();
            int end = byteReader.position + length;
            if (tag == 134) {
                ArrayList arrayList = new ArrayList();
                tracks = arrayList;
                // Only the low 5 bits give the track count, so at most 31 tracks per descriptor.
                int count = byteReader.readUnsignedByte() & 31;
                for (int i = 0; i < count; i++) {
                    String language = byteReader.readString(3, StandardCharsets.UTF_8);
                    int flags = byteReader.readUnsignedByte();
                    // The top bit of flags chooses the 708 form, and its low 6 bits then give the
                    // channel. For example, flags 0x85 gives the 708 form on channel 5, while
                    // flags 0x05 gives 608 on channel 1.
                    boolean isCea708 = (flags & 128) != 0;
                    int channel;
                    String mimeType;
                    if (isCea708) {
                        channel = flags & 63;
                        mimeType = "application/cea-708";
                    } else {
                        mimeType = "application/cea-608";
                        channel = 1;
                    }
                    byte b = (byte) byteReader.readUnsignedByte();
                    byteReader.skipBytes(1);
                    List initData = null;
                    if (isCea708) {
                        // For 708 tracks, bit 6 of the following byte becomes the single init
                        // byte, 1 or 0.
                        boolean flagged = (b & 64) != 0;
                        byte[] sharedBytes = ByteArrays.shared;
                        initData = Collections.singletonList(flagged ? new byte[]{1} : new byte[]{0});
                    }
                    CaptionTrack captionTrack = new CaptionTrack();
                    captionTrack.sampleMimeType = MimeNames.normalize(mimeType);
                    captionTrack.language = language;
                    captionTrack.channel = channel;
                    captionTrack.initData = initData;
                    arrayList.add(new CaptionTrackFormat(captionTrack));
                }
            }
            // Jumps to the declared end of each entry, whatever was read. This skips unknown tags
            // and any trailing bytes of a 134 body, and keeps the reader aligned to the next tag.
            byteReader.setPosition(end);
        }
        return tracks;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        // Both branches build a binder callback around the task source, fetch the service
        // interface from the client, write the callback first and then the request, and make one
        // transaction. Parcel contents are positional, so the order of writes fixes the layout.
        switch (kind) {
            case 10:
                TaskSource taskSource = (TaskSource) obj2;
                com.google.android.gms.common.internal.a_2 client = (IdentityCredentialClient) obj;
                CallbackBinder binder = new CallbackBinder(taskSource, 0);
                IdentityCredentialService service = (IdentityCredentialService) client.q();
                ApiMetadata apiMetadata = new ApiMetadata(new ComplianceOptions(-1, -1, 0, true));
                ServiceProxy serviceProxy = (ServiceProxy) service;
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
                int classTag = ParcelHelper.classTag;
                data.writeStrongBinder(binder);
                ParcelHelper.writeTyped(data, (CredentialRequest) this.delegate);
                ParcelHelper.writeTyped(data, apiMetadata);
                // Transaction code 6 carries the credential request held in delegate and fixed
                // compliance metadata.
                serviceProxy.call(data, 6);
                break;
            default:
                com.google.android.gms.common.internal.a_2 remoteClient = (RemoteClient) obj;
                TaskSource source = (TaskSource) obj2;
                RemoteCallback callback = new RemoteCallback(source);
                BaseProxy proxy = (RemoteService) remoteClient.q();
                AuthRequest authRequest = (AuthRequest) this.delegate;
                Parcel request = proxy.obtainData();
                int marker = ParcelCodec.marker;
                request.writeStrongBinder(callback);
                ParcelCodec.writeParcelable(request, authRequest);
                // Transaction code 1 carries the AuthRequest held in delegate.
                proxy.transact(request, 1);
                break;
        }
    }

    @Override
    public final Signature createSignature(String str) throws NoSuchAlgorithmException {
        // This and the other create methods bind the JCA lookup to the provider in delegate, so
        // they work only on instances built through the default constructor branch. An algorithm
        // the provider lacks raises the checked exception instead of falling back to another
        // provider.
        return Signature.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final Mac createMac(String str) throws NoSuchAlgorithmException {
        return Mac.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final MessageDigest createMessageDigest(String str) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final SecureRandom createSecureRandom() throws NoSuchAlgorithmException {
        // Asks the provider for its SecureRandom registered under the name "DEFAULT".
        return SecureRandom.getInstance("DEFAULT", (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final Object attachCompleter(ResultSink completer) {
        // The state check makes a second call fail, so each future accepts one completer. The
        // returned string is only a label. Kind 2 names the delegate, while other kinds name this
        // object.
        switch (this.kind) {
            case 2:
                FutureChain chain = (FutureChain) this.delegate;
                Preconditions.checkState("The result can only set once!", chain.completer == null);
                chain.completer = completer;
                return "FutureChain[" + this.delegate + "]";
            default:
                ListFuture listFuture = (ListFuture) this.delegate;
                Preconditions.checkState("The result can only set once!", listFuture.completer == null);
                listFuture.completer = completer;
                return "ListFuture[" + this + "]";
        }
    }

    public final void flushQueue() {
        ((FragmentDriver) this.delegate).manager.runPending();
    }

    @Override
    public final Object collect(FlowCollector flowCollector, ResumeCallback callback) {
        ((SharedSource) this.delegate).collectInto(flowCollector, callback);
        // Always reports suspension; any values reach the collector through the shared source, and
        // completion comes through the callback.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }

    @Override
    public final void init(CipherParameters params) {
        ParameterSet parameters = (ParameterSet) params;
        throw null;
    }

    @Override
    public final void init(boolean forEncryption, CipherParameters params) {
        int[] workingKey;
        // Any parameters other than IdeaParameters are rejected before any state changes.
        if (!(params instanceof IdeaParameters)) {
            throw new IllegalArgumentException(DigestMixer.concat("invalid parameter passed to IDEA init - ", params));
        }
        if (forEncryption) {
            workingKey = expandKey(((IdeaParameters) params).key);
        } else {
            // Decryption uses the inverted subkeys in reverse round order.
            int[] encKey = expandKey(((IdeaParameters) params).key);
            // Builds the inverse schedule. Each round's multiplicative keys are replaced by their
            // inverses mod 65537 and additive keys by their negations mod 65536, in reverse round
            // order. The MA-layer pair of each round is copied unchanged.
            int[] decKey = new int[52];
            // The first four encryption keys, inverted, become the last four decryption keys, 48
            // to 51.
            int inv0 = mulInv(encKey[0]);
            int neg1 = addInv(encKey[1]);
            int neg2 = addInv(encKey[2]);
            decKey[51] = mulInv(encKey[3]);
            decKey[50] = neg2;
            decKey[49] = neg1;
            decKey[48] = inv0;
            int round = 1;
            int inPos = 4;
            int outPos = 48;
            while (round < 8) {
                int mixKey = encKey[inPos];
                decKey[outPos - 1] = encKey[inPos + 1];
                decKey[outPos - 2] = mixKey;
                int inv = mulInv(encKey[inPos + 2]);
                int negA = addInv(encKey[inPos + 3]);
                int negB = addInv(encKey[inPos + 4]);
                decKey[outPos - 3] = mulInv(encKey[inPos + 5]);
                // Inside the loop the two additive inverses go in swapped order, undoing the swap
                // of the middle words between rounds.
                decKey[outPos - 4] = negA;
                decKey[outPos - 5] = negB;
                outPos -= 6;
                decKey[outPos] = inv;
                round++;
                inPos += 6;
            }
            // After seven passes, inPos = 46 and outPos = 6. So decKey[5] = encKey[47], decKey[4]
            // = encKey[46], decKey[3] = mulInv(encKey[51]) and decKey[0] = mulInv(encKey[48]).
            int lastMixKey = encKey[inPos];
            decKey[outPos - 1] = encKey[inPos + 1];
            decKey[outPos - 2] = lastMixKey;
            int lastInv = mulInv(encKey[inPos + 2]);
            int lastNegA = addInv(encKey[inPos + 3]);
            int lastNegB = addInv(encKey[inPos + 4]);
            decKey[outPos - 3] = mulInv(encKey[inPos + 5]);
            // Unlike the loop, this first group keeps the additive keys unswapped, matching the
            // output step of k, which undoes the final round's swap.
            decKey[outPos - 4] = lastNegB;
            decKey[outPos - 5] = lastNegA;
            decKey[outPos - 6] = lastInv;
            workingKey = decKey;
        }
        // The working key replaces whatever delegate held, so the instance then serves only the
        // cipher methods.
        this.delegate = workingKey;
        if ((Object) params instanceof CryptoServicePurpose) {
            throw new IllegalArgumentException("params should not be CryptoServicePurpose");
        }
        ((l_2) o_2.e.get()).getClass();
    }

    @Override
    public final void j(CipherParameters params, byte[] bytes, int offset) {
        org.bouncycastle.jcajce.provider.digest.a_2.n(params);
        throw null;
    }

    public void onAudioSinkError(Exception exc) {
        Logs.warn("MediaCodecAudioRenderer", "Audio sink error", exc);
        AudioEvents events = ((AudioSink) this.delegate).eventDispatcher;
        Handler handler = events.handler;
        // Without a handler the event is dropped and only the warning above is logged.
        if (handler != null) {
            handler.post(new AudioEventTask(events, exc, 8));
        }
    }

    @Override
    public final void onFailure(Throwable th) {
        switch (this.kind) {
            case 1:
                // Kind 1 fails the sink only on a timeout. Any other failure completes it normally
                // with an empty list.
                if (th instanceof TimeoutException) {
                    ((ResultSink) this.delegate).setException(th);
                } else {
                    ((ResultSink) this.delegate).set(Collections.emptyList());
                }
                break;
            default:
                ((InputBufferPool) this.delegate).onError("Unable to acquire InputBuffer.", 0, th);
                break;
        }
    }

    @Override
    public final void onIntentSenderResult(Object obj) {
        ActivityOutcome outcome = (ActivityOutcome) obj;
        FragmentRegistry registry = (FragmentRegistry) this.delegate;
        // Launches are matched oldest first, one result per pending record.
        LaunchRecord record = (LaunchRecord) registry.pendingLaunches.pollFirst();
        if (record == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        String who = record.who;
        FragmentNode fragment = registry.store.findByWho(who);
        // A fragment that can no longer be found by its id loses the result, which is logged as a
        // warning.
        if (fragment != null) {
            int resultCode = outcome.resultCode;
            fragment.onActivityResult(record.requestCode, resultCode, outcome.data);
            return;
        }
        Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
    }

    @Override
    public final void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final void onProfileInstallResult(int code, Serializable serializable) {
        String str = "";
        // Codes 9 and 12 and above leave the label empty, but they are still logged and passed on.
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // For codes 6, 7 and 8 the extra argument must be a Throwable, or the cast fails.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(code);
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 1:
                ResultSink sink = (ResultSink) this.delegate;
                // The result is copied, so the sink never holds the caller's list.
                ArrayList arrayList = new ArrayList((List) obj);
                sink.set(arrayList);
                return;
            case 17:
                Void result = (Void) obj;
                ((TaskSource) ((PairingService) this.delegate).target).task.complete();
                return;
            default:
                InputBuffer buffer = (InputBuffer) obj;
                InputBufferPool inputBufferPool = (InputBufferPool) this.delegate;
                // The buffer is checked both before and after stamping. This rejects a buffer that
                // was already submitted or canceled, rather than filling it with a time. The clock
                // reading must not be negative.
                inputBufferPool.clock.getClass();
                long now = Clock.now();
                if (buffer.closed.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                Preconditions.checkArgument(now >= 0);
                buffer.timestamp = now;
                if (buffer.closed.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                buffer.filled = true;
                buffer.submit();
                // A PairingService built with kind 17 around this object is registered on the
                // buffer's future and runs on the pool's executor.
                PairingService pairingService = new PairingService(this, 17);
                FutureUtils.addCallback(FutureUtils.detach(buffer.future), pairingService, inputBufferPool.executor);
                break;
        }
    }

    @Override
    public final void onSurfaceRequested(ProcessingRequest request) {
        PreviewImplementation implementation;
        boolean onMainThread = ThreadChecks.isMainThread();
        PreviewHost host = (PreviewHost) this.delegate;
        // Off the main thread the request is handed to the main executor as a DeferredCall and
        // this method returns at once. All view and implementation changes happen on the main
        // thread.
        if (onMainThread) {
            Logger2.debug("PreviewView", "Surface requested by Preview.");
            CameraHandle camera = request.camera;
            ((PreviewHost) this.delegate).cameraInfo = camera.getInfo();
            ViewPort viewPort = ((PreviewHost) this.delegate).viewPort;
            Rect cropRect = camera.getSensorInfo().cropRect();
            Rational rational = new Rational(cropRect.width(), cropRect.height());
            viewPort.getClass();
            // The crop rect is written under the view port's own lock, as other threads may read
            // it.
            synchronized (viewPort) {
                viewPort.cropRect = cropRect;
            }
            request.addListener(PermissionChecker.mainExecutor(((PreviewHost) this.delegate).getContext()), new ViewUpdater(this, camera, request, 4));
            PreviewHost currentHost = (PreviewHost) this.delegate;
            PreviewImplementation current = currentHost.implementation;
            ImplementationMode mode = currentHost.mode;
            // An existing SurfaceImplementation is kept unless the request now needs a texture.
            // Any other current implementation, including none, is replaced. The replacement is a
            // fresh StreamSurfaceProvider when a texture is needed, else a SurfaceImplementation.
            if (!(current instanceof SurfaceImplementation) || PreviewHost.shouldUseTexture(request, mode)) {
                PreviewHost targetHost = (PreviewHost) this.delegate;
                if (PreviewHost.shouldUseTexture(request, targetHost.mode)) {
                    PreviewHost textureHost = (PreviewHost) this.delegate;
                    StreamSurfaceProvider streamSurfaceProvider = new StreamSurfaceProvider(textureHost, textureHost.transform);
                    streamSurfaceProvider.started = false;
                    streamSurfaceProvider.pendingResult = new AtomicReference();
                    implementation = streamSurfaceProvider;
                } else {
                    implementation = new SurfaceImplementation((PreviewHost) this.delegate, targetHost.transform);
                }
                targetHost.implementation = implementation;
            }
            PreviewHost observedHost = (PreviewHost) this.delegate;
            StreamObserver observer = new StreamObserver(camera.getInfo(), observedHost.previewState, observedHost.implementation);
            ((PreviewHost) this.delegate).activeObserver.set(observer);
            camera.getStateObservable().addObserver(PermissionChecker.mainExecutor(((PreviewHost) this.delegate).getContext()), observer);
            ((PreviewHost) this.delegate).implementation.attach(request, new ViewUpdater(this, observer, camera, 5));
            PreviewHost parent = (PreviewHost) this.delegate;
            // The frame is added only once. Adding a view that already has a parent throws in
            // Android.
            if (parent.indexOfChild(parent.frame) == -1) {
                PreviewHost container = (PreviewHost) this.delegate;
                container.addView(container.frame);
            }
            ((PreviewHost) this.delegate).getClass();
            return;
        }
        PermissionChecker.mainExecutor(host.getContext()).execute(new DeferredCall(25, this, request));
    }

    public final void onTimeout() {
        // Kind 21 forwards the timeout to the task's listener.
        switch (this.kind) {
            case 21:
                ((TransformerTask) this.delegate).listener.handleTimeout();
                return;
            default:
                TransformerHolder holder = (TransformerHolder) this.delegate;
                Watchdog watchdog = holder.watchdog;
                if (watchdog != null) {
                    // The pending run is canceled without interrupting it, then rescheduled
                    // delayMs milliseconds from now. Each timeout therefore pushes the watchdog's
                    // deadline forward.
                    Future future = (ScheduledFuture) watchdog.pending;
                    future.getClass();
                    future.cancel(false);
                    TaskRunner owner = (TaskRunner) watchdog.owner;
                    ScheduledCall scheduledCall = new ScheduledCall(owner, 11);
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    watchdog.pending = ((ScheduledExecutorService) watchdog.executor).schedule(scheduledCall, watchdog.delayMs, timeUnit);
                } else {
                    // Without a watchdog, the timeout must be the sentinel -9223372036854775807
                    // (Long.MIN_VALUE + 1).
                    LongPreconditions.requireState(holder.timeoutMs == -9223372036854775807L);
                }
                return;
        }
    }

    @Override
    public final int k(int inOff, int outOff, byte[] in, byte[] out) {
        // Which direction runs depends only on the schedule init installed, because the same round
        // code serves encryption and decryption.
        int[] workingKey = (int[]) this.delegate;
        if (workingKey == null) {
            throw new IllegalStateException("IDEA engine not initialised");
        }
        // Exactly 8 bytes are read from inOff and written at outOff. Both ranges must fit their
        // arrays.
        if (inOff + 8 > in.length) {
            throw new DataLengthException("input buffer too short");
        }
        if (outOff + 8 > out.length) {
            throw new OutputLengthException("output buffer too short");
        }
        int x1 = bytesToWord(inOff, in);
        int x2 = bytesToWord(inOff + 2, in);
        int x3 = bytesToWord(inOff + 4, in);
        int x4 = bytesToWord(inOff + 6, in);
        int round = 0;
        int keyOff = 0;
        // Eight rounds use six subkeys each, 48 in all, and the output step uses the last four,
        // indexes 48 to 51.
        while (round < 8) {
            int t0 = mul(x1, workingKey[keyOff]);
            int t1 = (x2 + workingKey[keyOff + 1]) & 0xffff;
            int t2 = (x3 + workingKey[keyOff + 2]) & 0xffff;
            int t3 = mul(x4, workingKey[keyOff + 3]);
            int mixA = mul(t2 ^ t0, workingKey[keyOff + 4]);
            int mixB = mul(((t1 ^ t3) + mixA) & 0xffff, workingKey[keyOff + 5]);
            int mixC = (mixA + mixB) & 0xffff;
            x1 = t0 ^ mixB;
            x4 = t3 ^ mixC;
            // x2 and x3 swap places at the end of every round.
            x3 = t1 ^ mixC;
            x2 = t2 ^ mixB;
            keyOff += 6;
            round++;
        }
        wordToBytes(mul(x1, workingKey[keyOff]), outOff, out);
        // Taking x3 before x2 undoes the last round's swap. These two additions are not masked
        // because wordToBytes keeps only the low 16 bits.
        wordToBytes(x3 + workingKey[keyOff + 1], outOff + 2, out);
        wordToBytes(x2 + workingKey[keyOff + 2], outOff + 4, out);
        wordToBytes(mul(x4, workingKey[keyOff + 3]), outOff + 6, out);
        return 8;
    }

    @Override
    public final int l() {
        // Returns 8, the same byte count k reports for each call.
        return 8;
    }

    @Override
    public final void reset() {
    }

    public final void reportEditingEnded(ResetPending resetPending, NativeBridge exception) {
        TransformerHolder holder = (TransformerHolder) this.delegate;
        // The ended event goes to listeners before any metrics work, so it is sent even when
        // metrics are off.
        holder.checkThread();
        EndedEventTask endedTask = new EndedEventTask(this, resetPending, exception);
        holder.events.send(-1, endedTask);
        if (holder.metricsEnabled()) {
            ProgressState progressState = new ProgressState();
            if (Looper.myLooper() != holder.looper) {
                throw new IllegalStateException("Transformer is accessed on the wrong thread.");
            }
            TransformerTask transformerTask = holder.task;
            // The progress percent is reported only when getProgress returns 2; otherwise, or with
            // no task, it is -1 and left off the event.
            int state = transformerTask == null ? 0 : transformerTask.getProgress(progressState);
            int progress = state == 2 ? progressState.percent : -1;
            if (holder.metrics == null) {
                holder.createMetrics();
            }
            MetricsFactory metricsFactory = holder.metrics;
            metricsFactory.getClass();
            // Unknown error codes map to 1, the lookup default.
            EditingEndedEvent.Builder builder = metricsFactory.newBuilder(3).setErrorCode(MetricsFactory.ERROR_CODES.get(exception.errorCode, 1));
            if (progress != -1) {
                EventBuilders.setProgress(builder, progress);
            }
            metricsFactory.populate(builder, resetPending);
            ArrayList itemInfos = MetricsFactory.itemInfos(resetPending.mediaItems);
            for (int i = 0; i < itemInfos.size(); i++) {
                MetricsBuilder.addItemInfo(builder, (MediaItemInfo) itemInfos.get(i));
            }
            EventBuilders.setOutput(builder, MetricsFactory.outputInfo(resetPending));
            EditingEndedEvent editingEndedEvent = builder.build();
            MetricsReporter metricsReporter = metricsFactory.reporter;
            // The reported flag makes the session get at most one ended event per reporter. A
            // missing session leaves the flag false.
            if (!metricsReporter.reported) {
                EditingSession editingSession = metricsReporter.session;
                if (editingSession != null) {
                    editingSession.reportEditingEndedEvent(editingEndedEvent);
                    metricsReporter.reported = true;
                }
            }

            try {
                // The reporter is closed even when nothing was reported. A failure to close is
                // only logged.
                DigestMixer.close(metricsReporter);
            } catch (Exception e) {
                Logs.warn("EditingMetricsCollector", "error while closing the metrics reporter", e);
            }
        }

        // The task is cleared on every path that gets past the thread check, metrics or not.
        holder.task = null;
    }

    public void setRange(long start, long end) {
        TransformerTask task = (TransformerTask) this.delegate;
        OutputStats stats = task.stats;
        stats.getClass();
        // The first value is stored as durationUs and must be non-negative or the sentinel
        // -9223372036854775807. The second is stored as fileSize and must be positive or -1. For
        // example, setRange(5000000, 0) fails the size check, since 0 is neither.
        LongPreconditions.require(start >= 0L || start == -9223372036854775807L);
        stats.durationUs = start;
        LongPreconditions.requireFormatted(end, "Invalid file size = %s", end > 0L || end == -1L);
        stats.fileSize = end;
        TransformerSession session = task.session;
        session.getClass();
        session.ensureActive();
        MessageHandler messageHandler = session.messageHandler;
        messageHandler.getClass();
        MessageBuilder messageBuilder = MessageHandler.obtainBuilder();
        // Message 4 goes to the session's handler only after both checks pass and ensureActive has
        // run.
        messageBuilder.message = messageHandler.handler.obtainMessage(4, 0, 0, null);
        messageBuilder.send();
    }

    /**
     * Big-endian, so 0x01020304 is written as the bytes 01, 02, 03, 04.
     */
    public final void writeInt(int value) {
        ((ByteArrayOutputStream) this.delegate).write((byte) (value >>> 24));
        ((ByteArrayOutputStream) this.delegate).write((byte) (value >>> 16));
        ((ByteArrayOutputStream) this.delegate).write((byte) (value >>> 8));
        ((ByteArrayOutputStream) this.delegate).write((byte) value);
    }

    /**
     * Any exception from encoding or writing is rethrown unchecked, with the same message and the
     * original as its cause.
     */
    public final void writeEncoded(EncodableValue value) {
        try {
            ((ByteArrayOutputStream) this.delegate).write(value.getEncoded());
            return;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public final void writeBytes(byte[] bytes) {
        // OutputStream.write(byte[]) declares IOException, so it is wrapped in the same unchecked
        // form.
        try {
            ((ByteArrayOutputStream) this.delegate).write(bytes);
            return;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public final int t() {
        // The delegate must itself implement I_2, and the value it reports is doubled.
        return ((I_2) this.delegate).t() * 2;
    }

    @Override
    public final CertificateFactory createCertificateFactory(String str) throws CertificateException {
        return CertificateFactory.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final Cipher createCipher(String str) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final AlgorithmParameters createAlgorithmParameters(String str) throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final SecretKeyFactory createSecretKeyFactory(String str) throws NoSuchAlgorithmException {
        return SecretKeyFactory.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final KeyFactory createKeyFactory(String str) throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(str, (BouncyCastleProvider) this.delegate);
    }

    @Override
    public final String getAlgorithmName() {
        return "IDEA";
    }

    @Override
    public final Flow fuse(ExecutionContext context, int capacity, OverflowPolicy overflow) {
        // This object becomes the upstream flow fused with the given context, capacity and
        // overflow policy.
        return FlowUtilsKt.fuseFlow(this, context, capacity, overflow);
    }

    public final PairingConfirmation confirmPairing(PairingOffer offer, byte[] transcriptSha256, String enteredSas, long nowMs, CommitCheck commitCheck) {
        // The time must be non-negative and the transcript digest exactly 32 bytes. The delegate
        // must be the LinkedHashMap ledger from kind 12, mapping each offer's ReplayKey to its
        // expiry time.
        if (nowMs < 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (transcriptSha256.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        LinkedHashMap seen = (LinkedHashMap) this.delegate;
        // Drop ledger entries whose expiry has passed.
        LinkedHashMap expired = new LinkedHashMap();
        // Expired keys are gathered first and removed afterwards. Removing while iterating the
        // entry set would throw ConcurrentModificationException.
        for (Map.Entry entry : (Set<Map.Entry>) seen.entrySet()) {
            // An entry is dropped once nowMs reaches its stored expiry, so pruning matches the
            // EXPIRED rule below.
            if (((Number) entry.getValue()).longValue() <= nowMs) {
                expired.put(entry.getKey(), entry.getValue());
            }
        }
        for (ReplayKey key : (Set<ReplayKey>) expired.keySet()) {
            seen.remove(key);
        }
        ReplayKey replayKey = new ReplayKey(offer.id);
        // The replay check comes before the time checks, so a recorded offer is reported as
        // replayed until its entry is pruned.
        if (seen.containsKey(replayKey)) {
            return PairingConfirmation.REPLAYED;
        }
        // Offers may start at most two minutes ahead of the current time.
        if (120000L + nowMs < offer.notBefore) {
            return PairingConfirmation.NOT_YET_VALID;
        }
        long expiresAt = offer.expiresAt;
        // The expiry is exclusive: nowMs equal to expiresAt already counts as expired.
        if (nowMs >= expiresAt) {
            return PairingConfirmation.EXPIRED;
        }
        Pattern pattern = Pattern.compile("[0-9]{6}");
        // The entered code must be exactly six ASCII digits and equal the code derived from the
        // transcript. A null code throws from the matcher.
        if (pattern.matcher(enteredSas).matches() && enteredSas.equals(SasCodes.fromTranscript(transcriptSha256))) {
            // Capacity is checked only after the code matches and after pruning. A ledger holding
            // 512 live offers refuses new ones until some expire.
            if (seen.size() >= 512) {
                return PairingConfirmation.CAPACITY_EXCEEDED;
            }
            // The commit check runs only when every other test has passed. If it returns false
            // nothing is recorded, so the same offer can be tried again.
            if (!(Boolean) commitCheck.invoke()) {
                return PairingConfirmation.COMMIT_REJECTED;
            }
            // The offer is stored with its own expiry, so it blocks replays until that time and is
            // then pruned.
            seen.put(replayKey, expiresAt);
            return PairingConfirmation.CONFIRMED;
        }
        return PairingConfirmation.SAS_MISMATCH;
    }
}

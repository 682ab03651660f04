/*
 * Runs one deferred action, chosen by an integer selector, when invoke() is called. The selector
 * decides how the stored target and argument are cast and used. Some actions are short callbacks:
 * forwarding a UI value, stopping or starting the mesh service, or handing work to an executor.
 * Others carry real logic: looking up delivery attempts, issuing capped tokens, saving reconnect
 * state, copying styled text to the clipboard, checking JSON alternative names, opening trust
 * offers, accepting LAN connections and verifying peers. Each call runs exactly one branch and
 * keeps no state between calls beyond the three final fields.
 */
package app.renbero.delivery;

import richtext.StyleRecord;
import richtext.StyledRange;
import richtext.StyledText;

import app.renbero.trust.CounterState;
import app.renbero.trust.FloatHolder;
import app.renbero.trust.ObservableValue;
import app.renbero.trust.TrustStore;

import app.sorting.ChainedComparator;
import app.sorting.CircleMemberMapper;
import app.sorting.SortOption;

import errors.ExhaustiveBranchException;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.browser.BrowserReconnectRegistry;
import app.browser.ChannelState;

import units.TextUnits;

import statelists.ItemList;

import app.galrabex.AttemptSelector;
import app.galrabex.EntryListEncoder;
import app.galrabex.HexValidator;

import sdp.AnswerObserver;

import app.renbero.dedup.PeerBook;
import app.renbero.dedup.StringStorage;
import app.renbero.dedup.TrustRequestRecord;
import app.renbero.dedup.TrustedContact;

import app.renbero.internal.ListUtils;
import app.renbero.internal.MeshServiceController;
import app.renbero.internal.ResultUtils;

import app.renbero.chat.AppScreensKt;

import flows.ValueFlow;

import graphics.ColorValues;
import graphics.ShadowValue;

import fonts.FontStyleValue;
import fonts.FontSynthesisValue;
import fonts.FontWeightValue;

import textlayout.BaselineShiftValue;
import textlayout.DecorationValue;
import textlayout.GeometricTransformValue;

import android.content.ClipData;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.os.Parcel;
import android.text.Annotation;
import android.text.SpannableString;
import android.util.Base64;

import androidx.media3.exoplayer.ExoPlayer;

import app.renbero.RenbeRoApp;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshNode;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.protocol.HexKt;
import app.renbero.shared.delivery.PersonDeliveryJournalHealth;
import app.renbero.shared.delivery.PersonDeliveryKind;
import app.renbero.shared.online.BrowserReconnectResult;
import app.renbero.shared.trust.TrustCapability;
import app.renbero.store.TrustRequestStatus;
import app.renbero.ui.MainSection;

import app.core.wrapper.TaggedWrapper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.call.VideoCallSession;

import app.circle.envelope.MemberEnvelope;
import app.circle.envelope.MemberSummary;

import settings.SettingsState;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import app.renbero.transfer.IncomingTransferSummary;

import app.renbero.core.ClipboardHost;
import app.renbero.core.SelectorComparator;
import app.renbero.core.SignalEngine;

import app.renbero.lan2.ActionResultListener;
import app.renbero.lan2.ConnectionGate;
import app.renbero.lan2.DiscoveryCallback;
import app.renbero.lan2.EncryptedLanConnection;
import app.renbero.lan2.LanEndpoint;
import app.renbero.lan2.LanFrameCodec;
import app.renbero.lan2.LanPeer;
import app.renbero.lan2.LanPeerIds;
import app.renbero.lan2.LanPeerManager;
import app.renbero.lan2.LanServer;
import app.renbero.lan2.WifiDirectController;

import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PeerRegistry;
import app.renbero.delivery2.PersonInfo;
import app.renbero.delivery2.TrustIdentity;

import collectionutil.CollectionHelpers;
import collectionutil.EmptyListHolder;
import collectionutil.EmptyMapHolder;
import collectionutil.IterableHelpers;
import collectionutil.MapHelpers;

import app.signaling.BrowserLinkState;
import app.signaling.LocalSdpObserver;
import app.signaling.PeerSession;
import app.renbero.browser.ReconnectStore;
import app.renbero.browser.SecureValueStore;
import app.signaling.WebRtcPeerEngine;

import app.call.mailbox.CallProtocol;
import app.call.mailbox.EntryComparator;
import app.call.mailbox.InboundMessage;

import app.renbero.time.Clock;

import app.renbero.tokens.Entry;
import app.renbero.tokens.EntryRegistry;
import app.renbero.tokens.EntryStatus;

import comparators.SelectionComparator;

import ranges.IndexRange;

import app.renbero.peers.PeerSummary;

import app.renbero.pairing.AccountPairing;

import playback.PlayerImpl;
import playercore.PlaybackSpeed;
import playercore.PlayerHandle;

import jsonformat.AlternativeNames;
import jsonformat.JsonFormat;
import serialdesc.DescriptorKinds;
import serialdesc.ElementDescriptor;
import jsonimpl.DescriptorChecks;
import jsonimpl.JsonFormatException;

import dialogs.DialogHostState;

import textutil.TextHelpers;

import tasks.TaskRunnable;

import credentials.CredentialResult;
import credentials.PasskeyResponse;
import credentialtasks.ResponseTask;

import callbacks.CallbackDispatcher;
import app.tasks.CallbackTask;

import offers.TrustOffer;

/**
 * A Function0 whose single invoke() switches on the selector. Every branch casts target and
 * argument to the types that branch expects, so a selector paired with the wrong objects fails
 * with ClassCastException when invoked, not when it is built.
 */
public final class ActionInvoker implements Function0 {

    /**
     * Picks the branch in invoke(). Values 0 through 27 have their own cases, and any other value
     * falls to the default WebRTC answer branch.
     */
    public final int selector;
    /**
     * The receiver of the action, whose type depends on the selector (ledger, registry, context,
     * callback, socket, node and so on).
     */
    public final Object target;
    /**
     * The second operand of the action, whose type also depends on the selector. Some branches
     * ignore its value and use it only as a cast.
     */
    public final Object argument;

    /**
     * General constructor. The caller must pair the selector with a target and argument of the
     * types its branch casts to.
     */
    public ActionInvoker(int selector, Object target, Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Shortcut for the delivery lookup in selector 0, with the ledger as target and the raw
     * message id as argument.
     */
    public ActionInvoker(DeliveryLedger ledger, String messageIdHex) {
        selector = 0;
        PersonDeliveryKind kind = PersonDeliveryKind.MESSAGE;
        target = ledger;
        argument = messageIdHex;
    }

    @Override
    public final Object invoke() {
        // Result of the peer verification branch (selector 25). It stays true on success and is
        // set to false when any check fails.
        boolean z = true;
        switch (selector) {
            case 0: {
                DeliveryLedger ledger = (DeliveryLedger) target;
                // The lookup answers only while the ledger's journal is HEALTHY; any other health
                // returns null straight away, without reading attempts or fallbacks.
                if ((PersonDeliveryJournalHealth) ledger.journalHealth == PersonDeliveryJournalHealth.HEALTHY) {
                    PersonDeliveryKind kind = PersonDeliveryKind.MESSAGE;
                    // The raw id is normalized for the MESSAGE kind. A null result means the id is
                    // not usable, and the method returns null.
                    String atLogicalIdHex = DeliveryLedger.normalizedId(kind, (String) argument);
                    if (atLogicalIdHex != null) {
                        ArrayList attempts = ledger.attempts;
                        ArrayList matching = new ArrayList<>();
                        int size = attempts.size();
                        int index = 0;
                        // Linear scan of every recorded attempt, keeping those of kind MESSAGE
                        // whose logical id, lowercased with Locale.ROOT, equals the normalized id.
                        // Only the event side is lowercased here, so the match is case-insensitive
                        // only as far as normalizedId already lowercases its input.
                        while (index < size) {
                            Object item = attempts.get(index);
                            index++;
                            PersonDeliveryAttemptEvent event = (PersonDeliveryAttemptEvent) item;
                            if (event.kind == kind) {
                                Locale locale = Locale.ROOT;
                                String lowered = event.logicalId.toLowerCase(locale);
                                Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
                                if (lowered.equals(atLogicalIdHex)) {
                                    matching.add(item);
                                }
                            }
                        }
                        // The selector picks one attempt from the matches. When it returns null
                        // (for example, no attempt matched), the ledger's fallback map is tried
                        // with the key (MESSAGE, normalized id), and that may also be null.
                        DeviceRepository repository = AttemptSelector.latest(matching);
                        if (repository == null) {
                            repository = (DeviceRepository) ((LinkedHashMap) ledger.fallbacks).get(new Pair(kind, atLogicalIdHex));
                        }
                        return repository;
                    }
                }
                return null;
            }
            case 1: {
                EntryRegistry registry = (EntryRegistry) target;
                // A null entry list means the stored entries could not be loaded, and no token is
                // issued.
                List entries = registry.loadEntries();
                if (entries != null) {
                    EntryStatus status = (EntryStatus) argument;
                    // Checks the status before issuing a token. Kind ordinal 1 requires a null
                    // value. Ordinals 0 and 2 require a value that passes the 16-length hex check.
                    // Any other ordinal throws. For example, ordinal 1 with value "x" returns
                    // null, and ordinal 2 with a null value also returns null.
                    int ordinal = status.kind.ordinal();
                    String statusValue = status.value;
                    statusCheck: {
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                if (statusValue == null) {
                                    break statusCheck;
                                }
                                return null;
                            }
                            if (ordinal != 2) {
                                throw new ExhaustiveBranchException(0);
                            }
                        }
                        if (statusValue == null || !HexValidator.isHex(16, statusValue)) {
                            return null;
                        }
                    }
                    // The current time comes from the shared Clock function. A negative time, or
                    // one too large to add the lifetime to, gets no token.
                    long now = ((Number) Clock.now.invoke()).longValue();
                    // Upper bound leaves room for adding the seven-day lifetime without overflow.
                    if (now >= 0L && now <= 9223372036249975807L) {
                        String token = (String) registry.tokenFactory.invoke();
                        // A freshly generated token is used only if it passes the 32-length hex
                        // check; otherwise null is returned and nothing is stored.
                        if (HexValidator.isHex(32, token)) {
                            duplicateCheck: {
                                // Rejects the new token if any existing entry already has the same
                                // token, so tokens stay unique within the registry.
                                if (!entries.isEmpty()) {
                                    Iterator iterator = entries.iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            break duplicateCheck;
                                        }
                                    } while (!Intrinsics.areEqual(((Entry) iterator.next()).token, token));
                                    return null;
                                }
                            }
                            ArrayList updated = CollectionHelpers.toMutableList(entries);
                            // Capacity rule for the copy: above 256 entries the registry is
                            // disabled and null is returned. At exactly 256, one entry chosen
                            // through the comparator is evicted before the new one is added, so
                            // the list stays at 256.
                            if (updated.size() >= 256) {
                                if (updated.size() != 256) {
                                    registry.enabled = false;
                                    return null;
                                }
                                IndexRange indices = ListUtils.indices(updated);
                                ChainedComparator chainedComparator = new ChainedComparator(updated, 3);
                                // The selection runs over index positions, not entries, so the
                                // result is the index to remove. A null result is treated as an
                                // empty list and throws.
                                Integer evictIndex = (Integer) CollectionHelpers.selectWith(indices, new SelectionComparator(chainedComparator, updated, 1));
                                if (evictIndex == null) {
                                    throw new IllegalStateException("non-empty list required");
                                }
                                updated.remove(evictIndex.intValue());
                            }
                            // The new entry expires 604800000 ms after creation. For example, now
                            // = 1000 gives an expiry of 604801000.
                            updated.add(new Entry(token, now, now + 604800000L, status));
                            // The list is persisted before the in-memory entries are replaced. If
                            // encoding fails, nothing is saved, the registry keeps its old entries
                            // and null is returned.
                            String encoded = EntryListEncoder.encode(updated);
                            if (encoded != null) {
                                ((StringStorage) registry.config.storage).save(encoded);
                                CircleMemberMapper untrustedReasonFragment = new CircleMemberMapper(2);
                                // The in-memory entries are replaced by a sorted copy of the saved
                                // list, and the new token is returned to the caller.
                                registry.entries = CollectionHelpers.sortedWith(updated, new ChainedComparator(untrustedReasonFragment, 4));
                                return token;
                            }
                        }
                    }
                }
                return null;
            }
            case 2: {
                BrowserReconnectRegistry registry = (BrowserReconnectRegistry) target;
                // A null state means there is no usable reconnect state, and the result is
                // UNHEALTHY without calling the update function.
                ChannelState state = registry.currentState();
                BrowserReconnectResult reconnectResult;
                if (state == null) {
                    reconnectResult = BrowserReconnectResult.UNHEALTHY;
                } else {
                    // The argument function maps the current state to a pair of the new state and
                    // a result. Only a STORED result causes anything to be written.
                    Pair pair = (Pair) ((Function1) argument).invoke(state);
                    ChannelState updatedState = (ChannelState) pair.getFirst();
                    reconnectResult = (BrowserReconnectResult) pair.getSecond();
                    if (reconnectResult == BrowserReconnectResult.STORED) {
                        String serialized = registry.serialize(updatedState);
                        ReconnectStore store = registry.store;
                        Intrinsics.checkNotNullParameter(serialized, "value");
                        SecureValueStore values = store.values;
                        // The stored value must read back unchanged, otherwise reconnecting is disabled.
                        if (!values.write(serialized) || !Intrinsics.areEqual(values.read(), serialized)) {
                            registry.reconnectEnabled = false;
                            reconnectResult = BrowserReconnectResult.UNHEALTHY;
                        }
                    }
                }
                // Returns the update function's result, or UNHEALTHY when no state exists or the
                // write could not be confirmed. In the UNHEALTHY-after-write case, reconnecting is
                // also switched off.
                return reconnectResult;
            }
            case 3: {
                int i = MeshForegroundService.state;
                // Stops the mesh service, then adds a log line at index 0 of the item list so the
                // newest message comes first.
                MeshServiceController.stop((Context) target);
                ((ItemList) argument).add(0, "Mesh stop requested");
                return Unit.INSTANCE;
            }
            case 4: {
                ((Function1) target).invoke((MainSection) argument);
                return Unit.INSTANCE;
            }
            case 5: {
                ((ObservableValue) argument).setValue((AccountPairing) target);
                return Unit.INSTANCE;
            }
            case 6: {
                // Copies the current share text of the browser link to the clipboard. Spans are
                // attached only when the styled text carries any.
                String plainText = ((BrowserLinkState) ((ObservableValue) argument).getValue()).shareText;
                CharSequence clipText = plainText;
                StyledText styledText = new StyledText(plainText);
                SignalEngine engine = (SignalEngine) (ClipboardHost) target;
                engine.getClass();
                List spans = EmptyListHolder.LIST;
                ArrayList styledSpans = styledText.spans;
                // A null span list counts as empty. With no spans, the clipboard receives the
                // plain string unchanged.
                if (!(styledSpans == null ? spans : styledSpans).isEmpty()) {
                    SpannableString annotatedString = new SpannableString(clipText);
                    TaggedWrapper encoder = new TaggedWrapper(18, false);
                    // A parcel is obtained before the loop so that the first iteration has one to
                    // recycle.
                    encoder.parcel = Parcel.obtain();
                    if (styledSpans != null) {
                        spans = styledSpans;
                    }
                    int size = spans.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        // For each span, every style field that is set is written as a one-byte
                        // tag followed by its payload. Fields that are unset or unspecified write
                        // nothing, so the annotation holds only the fields that differ from the
                        // defaults.
                        StyledRange range = (StyledRange) spans.get(i2);
                        StyleRecord spanStyle = (StyleRecord) range.item;
                        // Each span style is written as tagged fields into a fresh parcel.
                        ((Parcel) encoder.parcel).recycle();
                        encoder.parcel = Parcel.obtain();
                        long color = spanStyle.foreground.color();
                        long unspecifiedColor = ColorValues.UNSPECIFIED;
                        if (!ColorValues.matches(color, unspecifiedColor)) {
                            encoder.writeByte((byte) 1);
                            long foregroundColor = spanStyle.foreground.color();
                            ((Parcel) encoder.parcel).writeLong(foregroundColor);
                        }
                        long unspecifiedUnit = TextUnits.UNSPECIFIED;
                        long fontSize = spanStyle.fontSize;
                        if (!TextUnits.matches(fontSize, unspecifiedUnit)) {
                            encoder.writeByte((byte) 2);
                            encoder.writeTextUnit(fontSize);
                        }
                        FontWeightValue fontWeight = spanStyle.fontWeight;
                        if (fontWeight != null) {
                            encoder.writeByte((byte) 3);
                            ((Parcel) encoder.parcel).writeInt(fontWeight.weight);
                        }
                        FontStyleValue fontStyle = spanStyle.fontStyle;
                        if (fontStyle != null) {
                            encoder.writeByte((byte) 4);
                            int styleValue = fontStyle.value;
                            // Writes 1 only when the style value is exactly 1; any other value,
                            // including 0, writes 0.
                            encoder.writeByte(styleValue == 0 || styleValue != 1 ? (byte) 0 : (byte) 1);
                        }
                        FontSynthesisValue fontSynthesis = spanStyle.fontSynthesis;
                        if (fontSynthesis != null) {
                            encoder.writeByte((byte) 5);
                            int synthesisValue = fontSynthesis.value;
                            int synthesisCode;
                            // Maps the synthesis value to a code: 0 gives 0, 65535 gives 1, 1
                            // gives 2, 2 gives 3, and anything else gives 0.
                            if (synthesisValue != 0) {
                                if (synthesisValue == 65535) {
                                    synthesisCode = 1;
                                } else if (synthesisValue == 1) {
                                    synthesisCode = 2;
                                } else if (synthesisValue == 2) {
                                    synthesisCode = 3;
                                } else {
                                    synthesisCode = 0;
                                }
                            } else {
                                synthesisCode = 0;
                            }
                            encoder.writeByte((byte) synthesisCode);
                        }
                        String featureSettings = spanStyle.fontFeatureSettings;
                        if (featureSettings != null) {
                            encoder.writeByte((byte) 6);
                            ((Parcel) encoder.parcel).writeString(featureSettings);
                        }
                        long letterSpacing = spanStyle.letterSpacing;
                        if (!TextUnits.matches(letterSpacing, unspecifiedUnit)) {
                            encoder.writeByte((byte) 7);
                            encoder.writeTextUnit(letterSpacing);
                        }
                        BaselineShiftValue baselineShift = spanStyle.baselineShift;
                        if (baselineShift != null) {
                            encoder.writeByte((byte) 8);
                            encoder.writeFloat(baselineShift.multiplier);
                        }
                        GeometricTransformValue transform = spanStyle.geometricTransform;
                        if (transform != null) {
                            encoder.writeByte((byte) 9);
                            encoder.writeFloat(transform.scaleX);
                            encoder.writeFloat(transform.skewX);
                        }
                        long background = spanStyle.background;
                        if (!ColorValues.matches(background, unspecifiedColor)) {
                            encoder.writeByte((byte) 10);
                            ((Parcel) encoder.parcel).writeLong(background);
                        }
                        DecorationValue decoration = spanStyle.decoration;
                        if (decoration != null) {
                            encoder.writeByte((byte) 11);
                            ((Parcel) encoder.parcel).writeInt(decoration.mask);
                        }
                        ShadowValue shadow = spanStyle.shadow;
                        if (shadow != null) {
                            encoder.writeByte((byte) 12);
                            ((Parcel) encoder.parcel).writeLong(shadow.color);
                            // The offset packs two float bit patterns into one long, high half
                            // first. For example, 0x3F80000040000000 splits into 1.0f and 2.0f,
                            // written in that order.
                            long packedValue = shadow.offset;
                            encoder.writeFloat(Float.intBitsToFloat((int) (packedValue >> 32)));
                            encoder.writeFloat(Float.intBitsToFloat((int) (packedValue & 0xFFFFFFFFL)));
                            encoder.writeFloat(shadow.blurRadius);
                        }
                        // The marshalled parcel bytes are Base64-encoded and attached as an
                        // Annotation over the span's start and end range of the copied string.
                        String encoded = Base64.encodeToString(((Parcel) encoder.parcel).marshall(), 0);
                        Annotation span = new Annotation("androidx.compose.text.SpanStyle", encoded);
                        int end = range.end;
                        annotatedString.setSpan(span, range.start, end, 33);
                    }
                    clipText = annotatedString;
                }
                // The clip uses the SpannableString when spans were added, and the plain string
                // otherwise.
                ClipData clip = ClipData.newPlainText("plain text", clipText);
                engine.clipboard.setPrimaryClip(clip);
                return Unit.INSTANCE;
            }
            case 7: {
                // Passes only the member id to the callback, not the whole summary.
                String memberId = ((MemberSummary) argument).memberId;
                ((Function1) target).invoke(memberId);
                return Unit.INSTANCE;
            }
            case 8: {
                ((Function1) target).invoke((MemberEnvelope) argument);
                return Unit.INSTANCE;
            }
            case 9: {
                RenbeRoApp renbeRoApplication = (RenbeRoApp) target;
                // Asks the mesh node to rescan, then increments the counter state by one.
                MeshNode.rescan(renbeRoApplication.meshNode());
                CounterState counter = (CounterState) argument;
                counter.setCount(counter.count() + 1);
                return Unit.INSTANCE;
            }
            case 10: {
                String peerSummaryId = ((PeerSummary) argument).id;
                ((Function1) target).invoke(peerSummaryId);
                return Unit.INSTANCE;
            }
            case 11: {
                ((Function1) target).invoke((SortOption) argument);
                return Unit.INSTANCE;
            }
            case 12: {
                ((RenbeRoApp) target).meshNode().closePeer(((PersonInfo) argument).peerId, false);
                return Unit.INSTANCE;
            }
            case 13: {
                FloatHolder speedState = (FloatHolder) argument;
                float playbackSpeed = speedState.floatValue();
                float targetPlaybackSpeed = 1.0F;
                // Cycles the playback speed 1.0 -> 1.5 -> 2.0 -> 1.0.
                if (playbackSpeed == 1.0F) {
                    targetPlaybackSpeed = 1.5F;
                } else if (playbackSpeed == 1.5F) {
                    targetPlaybackSpeed = 2.0F;
                }
                speedState.setFloatValue(targetPlaybackSpeed);
                // The speed is read back from the holder after being set, and that value is what
                // reaches the player.
                float appliedSpeed = speedState.floatValue();
                PlayerImpl player = (PlayerImpl) (PlayerHandle) (ExoPlayer) target;
                // The player's thread check runs before its playback parameters are read or
                // changed.
                player.checkThread();
                PlaybackSpeed currentParameters = player.playbackInfo.parameters;
                Object defaultParameters = PlaybackSpeed.DEFAULT;
                float pitch = currentParameters.pitch;
                // Only the speed changes; the current pitch is carried over into the new
                // parameters.
                player.applyPlaybackSpeed(new PlaybackSpeed(appliedSpeed, pitch));
                return Unit.INSTANCE;
            }
            case 14: {
                Context contextParent = (Context) target;
                // Starts the mesh service only when its permissions are already granted. Otherwise
                // it launches the permission request through the dialog host and does not start
                // the service.
                if (AppScreensKt.hasMeshPermissions(contextParent)) {
                    int i7 = MeshForegroundService.state;
                    MeshServiceController.start(contextParent);
                } else {
                    String[] permissions = AppScreensKt.meshPermissions();
                    ((DialogHostState) argument).launch(permissions);
                }
                return Unit.INSTANCE;
            }
            case 15: {
                RenbeRoApp chatOffapplication = (RenbeRoApp) target;
                // The mesh setting is turned off before the service stops, so the saved setting
                // matches the stopped state.
                chatOffapplication.meshSettings().setEnabled(false);
                int i8 = MeshForegroundService.state;
                MeshServiceController.stop((Context) argument);
                return Unit.INSTANCE;
            }
            case 16: {
                RenbeRoApp renbeRoApplicationprovider = (RenbeRoApp) target;
                IncomingTransferSummary summary = (IncomingTransferSummary) argument;
                // Dismisses the incoming transfer by its id through the app's transfer component.
                renbeRoApplicationprovider.transfers().dismiss(summary.id);
                return Unit.INSTANCE;
            }
            case 17: {
                Boolean current = ((SettingsState) target).flag.current();
                Boolean value = (Boolean) ((ObservableValue) argument).getValue();
                // The observed value must be non-null; a null value throws NullPointerException
                // here instead of being returned in the pair.
                value.getClass();
                return new Pair(current, value);
            }
            case 18: {
                // Builds a map from every alternative name to the index of the element that
                // declares it, checking the descriptor against the format first.
                Map namesToIndex = new LinkedHashMap<>();
                JsonFormat json = (JsonFormat) argument;
                json.settings.getClass();
                ElementDescriptor descriptor = (ElementDescriptor) target;
                DescriptorChecks.validate(descriptor, json);
                int elementCount = descriptor.elementCount();
                for (int i9 = 0; i9 < elementCount; i9++) {
                    Iterable annotations = descriptor.elementAnnotations(i9);
                    ArrayList nameAnnotations = new ArrayList<>();
                    for (Object annotation : annotations) {
                        if (annotation instanceof AlternativeNames) {
                            nameAnnotations.add(annotation);
                        }
                    }
                    // Only AlternativeNames annotations are gathered for each element, and one of
                    // them is picked. An element with none contributes no names.
                    AlternativeNames alternativeNames = (AlternativeNames) CollectionHelpers.pickOrNull(nameAnnotations);
                    if (alternativeNames != null) {
                        String[] names = alternativeNames.names();
                        if (names != null) {
                            for (String name : names) {
                                String elementKind;
                                if (Intrinsics.areEqual(descriptor.getKind(), DescriptorKinds.ENUM)) {
                                    elementKind = "enum value";
                                } else {
                                    elementKind = "property";
                                }
                                // A name already in the map throws JsonFormatException naming both
                                // elements. The check covers names from earlier elements and
                                // earlier names of the same element. For example, element 0 with
                                // names a and b, then element 2 with b, fails on element 2 and
                                // points at element 0.
                                if (namesToIndex.containsKey(name)) {
                                    String message = "The suggested name '" + name + "' for " + elementKind + " " + descriptor.elementName(i9)
                                            + " is already one of the names for " + elementKind + " "
                                            + descriptor.elementName(((Number) MapHelpers.valueOf(name, namesToIndex)).intValue()) + " in " + descriptor;
                                    Intrinsics.checkNotNullParameter(message, "message");
                                    throw new JsonFormatException(message);
                                }
                                namesToIndex.put(name, i9);
                            }
                        }
                    }
                }
                // When no element declares alternative names, a shared empty map is returned
                // instead of the new one.
                return namesToIndex.isEmpty() ? EmptyMapHolder.MAP : namesToIndex;
            }
            case 19: {
                MeshNode node = (MeshNode) target;
                IdentityKeys keys = (IdentityKeys) argument;
                int i10 = RenbeRoApp.readyState;
                // Collects the hex peer ids that the node's trust requests resolve to under the
                // given keys. Requests that derive no peer id are skipped, and duplicates are
                // removed while keeping their first order.
                Iterable requestRecords = (Iterable) ((ValueFlow) node.trustState.requests).getValue();
                ArrayList peerHexes = new ArrayList<>();
                for (TrustRequestRecord record : (Iterable<TrustRequestRecord>) requestRecords) {
                    byte[] derivedPeerId = record.derivePeerId(keys.ephemeralPeerId());
                    String peerHex;
                    if (derivedPeerId != null) {
                        peerHex = HexKt.toHex(derivedPeerId);
                    } else {
                        peerHex = null;
                    }
                    if (peerHex != null) {
                        peerHexes.add(peerHex);
                    }
                }
                Iterable distinctPeers = CollectionHelpers.distinct(peerHexes);
                // The map is sized from the distinct peer count, but never below 16.
                int capacity = MapHelpers.capacityFor(IterableHelpers.sizeOrDefault(distinctPeers, 10));
                if (capacity < 16) {
                    capacity = 16;
                }
                Map messagesByPeer = new LinkedHashMap<>(capacity);
                // Every distinct peer gets an entry, even if it is an empty list. The map iterates
                // in the same order as the distinct list.
                for (Object item : distinctPeers) {
                    String peerHex = (String) item;
                    long currentTimeMillis = System.currentTimeMillis();
                    Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                    List messages;
                    // A peer without the CHAT capability at the current time gets no messages.
                    if (!node.allows(peerHex, TrustCapability.CHAT, currentTimeMillis)) {
                        messages = EmptyListHolder.LIST;
                    } else {
                        Object decoded;
                        // A hex string that fails to decode is treated like an unknown peer and
                        // gets an empty list; the failure is not rethrown.
                        try {
                            decoded = HexKt.hexToBytes(peerHex);
                        } catch (Throwable e1) {
                            decoded = ResultUtils.createFailure(e1);
                        }
                        if (decoded instanceof Result.Failure) {
                            decoded = null;
                        }
                        byte[] peerId = (byte[]) decoded;
                        if (peerId == null) {
                            messages = EmptyListHolder.LIST;
                        } else {
                            // Without a trust identity for the peer at this time, there are no
                            // remote keys to open offers with, so the list is empty.
                            TrustIdentity identity = node.trustIdentity(currentTimeMillis, peerId);
                            if (identity == null) {
                                messages = EmptyListHolder.LIST;
                            } else {
                                TrustStore trustStore = node.trustStore;
                                byte[] remoteSigningKey = identity.signingKey;
                                byte[] remoteStaticKey = identity.staticKey;
                                byte[] localNoisePublicKey = node.localKeys.staticPublicKey();
                                byte[] localSigningPublicKey = node.localKeys.signingPublicKey();
                                Intrinsics.checkNotNullParameter(localNoisePublicKey, "localNoisePublicKey");
                                Intrinsics.checkNotNullParameter(localSigningPublicKey, "localSigningPublicKey");
                                // The trust store is read under its own lock. It must be enabled,
                                // the peer id must be 8 bytes and the time must not be negative;
                                // otherwise the list is empty.
                                synchronized (trustStore) {
                                    if (trustStore.enabled && peerId.length == 8 && currentTimeMillis >= 0L) {
                                        Collection requests = ((LinkedHashMap) trustStore.requests).values();
                                        Intrinsics.checkNotNullExpressionValue(requests, "<get-values>(...)");
                                        ArrayList openedMessages = new ArrayList<>();
                                        for (TrustRequestRecord request : (Iterable<TrustRequestRecord>) (Iterable) requests) {
                                            InboundMessage message;
                                            byte[] requestPeerId;
                                            TrustOffer offer;
                                            // A request yields a message only if it is ACTIVE, its
                                            // peer id derived with the store's ephemeral key
                                            // equals this peer, and it carries an offer. The offer
                                            // is opened with both local and both remote public
                                            // keys and the current time.
                                            if (request.status == TrustRequestStatus.ACTIVE
                                                    && (requestPeerId = request.derivePeerId((byte[]) trustStore.ephemeralKey)) != null
                                                    && Arrays.equals(requestPeerId, peerId)
                                                    && (offer = request.offer) != null) {
                                                message = CallProtocol.openOffer(offer, localNoisePublicKey, localSigningPublicKey,
                                                        remoteSigningKey, remoteStaticKey, currentTimeMillis);
                                            } else {
                                                message = null;
                                            }
                                            if (message != null) {
                                                openedMessages.add(message);
                                            }
                                        }
                                        EntryComparator entryComparator = new EntryComparator(2);
                                        // Offers that opened to null are dropped, and the rest are
                                        // returned as a sorted list.
                                        messages = CollectionHelpers.sortedWith(openedMessages, new SelectorComparator(entryComparator, 10));
                                    } else {
                                        messages = EmptyListHolder.LIST;
                                    }
                                }
                            }
                        }
                    }
                    messagesByPeer.put(item, messages);
                }
                return messagesByPeer;
            }
            case 20: {
                VideoCallSession callSession = (VideoCallSession) target;
                callSession.getClass();
                PeerConnection connection = (PeerConnection) argument;
                // Asks the connection for an SDP answer built from the call session's answer
                // constraints. The result goes to the answer observer, which holds both the
                // connection and the session.
                connection.createAnswer(new AnswerObserver(connection, callSession, false), callSession.answerConstraints());
                return Unit.INSTANCE;
            }
            case 21: {
                LanEndpoint endpoint = (LanEndpoint) target;
                LanPeerManager peerManager = (LanPeerManager) argument;
                EncryptedLanConnection connection;
                // Any failure while connecting to the endpoint ends the action quietly, with no
                // peer recorded.
                try {
                    endpoint.getClass();
                    InetAddress address = endpoint.address;
                    int port = endpoint.port;
                    connection = LanFrameCodec.connect(new InetSocketAddress(address, port), peerManager.identity);
                } catch (Exception e) {
                    return Unit.INSTANCE;
                }
                String idHex = LanPeerIds.hex(connection.remotePeerId);
                // The connection is kept only while the manager is running and the remote id
                // differs from this device's own id; in every other case it is closed.
                if (peerManager.running && !Intrinsics.areEqual(idHex, LanPeerIds.hex(peerManager.identity.peerId))) {
                    // Records which peer now answers at this endpoint. If it replaces a different
                    // peer that no other endpoint still maps to, that peer is dropped. For
                    // example, if the endpoint moves from peer aa to bb and no endpoint maps to
                    // aa, aa is removed from peers.
                    String oldPeerId = (String) peerManager.endpointPeers.put(endpoint.key, idHex);
                    if (oldPeerId != null) {
                        if (oldPeerId.equals(idHex)) {
                            oldPeerId = null;
                        }
                        if (oldPeerId != null && !peerManager.endpointPeers.values().contains(oldPeerId)) {
                            peerManager.peers.remove(oldPeerId);
                        }
                    }
                    ConcurrentHashMap peers = peerManager.peers;
                    Intrinsics.checkNotNullParameter(idHex, "peerIdHex");
                    // The display label is a fixed prefix plus the shortened id produced by
                    // TextHelpers.shorten(8, idHex).
                    String label = "ChatOffline · ".concat(TextHelpers.shorten(8, idHex));
                    peers.put(idHex, new LanPeer(idHex, label, endpoint.address, endpoint.port));
                    peerManager.log("LAN: найдено устройств — " + peerManager.peers.size());
                    // The connection is handed to the manager only if the predicate accepts this
                    // peer and no connection to it exists yet. Otherwise it is closed so it does
                    // not stay open.
                    if ((Boolean) peerManager.shouldConnect.invoke(idHex) && !peerManager.connections.containsKey(idHex)) {
                        peerManager.attach(connection);
                    } else {
                        connection.close();
                    }
                } else {
                    connection.close();
                }
                return Unit.INSTANCE;
            }
            case 22: {
                LanServer server = (LanServer) argument;
                // Blocks the calling thread in an accept loop until the server socket is closed.
                // This branch returns only from the closed check.
                while (true) {
                    ServerSocket serverSocket = (ServerSocket) target;
                    if (serverSocket.isClosed()) {
                        return Unit.INSTANCE;
                    }
                    try {
                        Socket clientSocket = serverSocket.accept();
                        ConnectionGate gate = server.gate;
                        Intrinsics.checkNotNull(clientSocket);
                        // Sockets the gate rejects are closed at once and never reach the
                        // executor.
                        if (!(Boolean) gate.invoke(clientSocket)) {
                            clientSocket.close();
                            continue;
                        }
                        // Each accepted socket is handled on the server's executor, so a slow
                        // client does not hold up the next accept.
                        server.executor.execute(new TaskRunnable(26, clientSocket, server));
                    } catch (Exception e2) {
                        // Errors are reported only while the socket is still open. Once it is
                        // closed, accept fails, the error is dropped and the loop exits at the
                        // closed check.
                        if (!serverSocket.isClosed()) {
                            server.errorHandler.invoke(e2);
                        }
                    }
                }
            }
            case 23: {
                WifiDirectController controller = (WifiDirectController) target;
                // Registers the DNS-SD service on the controller's channel. Success or failure is
                // reported through the listener with the given label.
                controller.manager.addLocalService(controller.channel, (WifiP2pDnsSdServiceInfo) argument, new ActionResultListener(new DiscoveryCallback(controller, 0), controller, "publish Wi-Fi Direct service"));
                return Unit.INSTANCE;
            }
            case 24: {
                PasskeyResponse passkeyResponse = (PasskeyResponse) argument;
                // Wraps the passkey response in a task and runs it on the target executor.
                ResponseTask responseTask = new ResponseTask(passkeyResponse, 7);
                ((Executor) target).execute(responseTask);
                return Unit.INSTANCE;
            }
            case 25: {
                MeshNode node = (MeshNode) target;
                byte[] peerId = (byte[]) argument;
                PeerInfo peerInfo = node.peerRegistry.find(peerId);
                verification: {
                    // Verification needs a peer that has completed its handshake and has both a
                    // static and a signing key. Otherwise the method returns false.
                    if (peerInfo != null && peerInfo.handshakeComplete) {
                        byte[] staticKey = peerInfo.staticKey;
                        if (staticKey != null) {
                            byte[] signingKey = peerInfo.signingKey;
                            if (signingKey != null) {
                                NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
                                String fingerprint = noiseCrypto.fingerprint(staticKey);
                                PeerBook peerBook = node.peerBook;
                                // Under the peer book's lock, the peer id must be 8 bytes, both
                                // keys 32 bytes, and the id must equal the one derived from the
                                // static key. A mismatch returns false without changing the book.
                                synchronized (peerBook) {
                                    if (peerId.length != 8 || staticKey.length != 32 || signingKey.length != 32
                                            || !Arrays.equals(noiseCrypto.peerIdFromStatic(staticKey), peerId)) {
                                        break verification;
                                    }
                                    String peerHex = HexKt.toHex(peerId);
                                    // The book holds at most 256 contacts; known contacts may still be updated.
                                    if (!peerBook.contacts.containsKey(peerHex) && peerBook.contacts.size() >= 256) {
                                        break verification;
                                    }
                                    TrustedContact existing = (TrustedContact) peerBook.contacts.get(peerHex);
                                    Map contacts = peerBook.contacts;
                                    // The ids and keys are copied, so the stored contact does not
                                    // share arrays with the peer registry.
                                    byte[] contactId = Arrays.copyOf(peerId, peerId.length);
                                    Intrinsics.checkNotNullExpressionValue(contactId, "copyOf(...)");
                                    String contactFingerprint = noiseCrypto.fingerprint(staticKey);
                                    byte[] staticKeyCopy = Arrays.copyOf(staticKey, staticKey.length);
                                    Intrinsics.checkNotNullExpressionValue(staticKeyCopy, "copyOf(...)");
                                    byte[] signingKeyCopy = Arrays.copyOf(signingKey, signingKey.length);
                                    Intrinsics.checkNotNullExpressionValue(signingKeyCopy, "copyOf(...)");
                                    // An existing contact keeps its nickname, trusted flag,
                                    // endpoint details and last-seen time. The contact is marked
                                    // verified, and the verification time is taken from the book's
                                    // clock.
                                    String nickname = existing != null ? existing.nickname : null;
                                    long verifiedAt = ((Number) peerBook.clock.invoke()).longValue();
                                    boolean trusted = existing != null && existing.trusted;
                                    byte[] endpointId;
                                    byte[] existingEndpointId;
                                    if (existing != null && (existingEndpointId = existing.endpointId) != null) {
                                        endpointId = Arrays.copyOf(existingEndpointId, existingEndpointId.length);
                                        Intrinsics.checkNotNullExpressionValue(endpointId, "copyOf(...)");
                                    } else {
                                        endpointId = null;
                                    }
                                    String endpointLabel = existing != null ? existing.endpointLabel : null;
                                    String routeLabel = existing != null ? existing.routeLabel : null;
                                    long lastSeenAt = existing != null ? existing.lastSeenAt : 0L;
                                    contacts.put(peerHex,
                                            new TrustedContact(contactId, contactFingerprint, staticKeyCopy, signingKeyCopy, true,
                                                    nickname, verifiedAt, trusted, endpointId, endpointLabel, routeLabel, lastSeenAt));
                                    peerBook.persist();
                                }
                                // After the book is saved and its lock released, the peer's
                                // details are updated, its session is marked verified by
                                // fingerprint, the registry entry is updated and the peer list is
                                // refreshed.
                                node.peerBook.updateDetails(peerId, peerInfo.name, peerInfo.endpoint, peerInfo.platform, peerInfo.version);
                                node.sessions.markVerified(fingerprint);
                                PeerRegistry.update(node.peerRegistry, peerId, fingerprint, true, node.sessions.hasSession(peerId), 16);
                                node.refreshPeers();
                                return z;
                            }
                        }
                    }
                }
                z = false;
                return z;
            }
            case 26: {
                // Returns the callback's Boolean for the given bytes. Unboxing it makes a null
                // result throw NullPointerException instead of being returned.
                Boolean result = (Boolean) ((Function1) target).invoke((byte[]) argument);
                result.booleanValue();
                return result;
            }
            case 27: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) target;
                Executor executor = dispatcher.executor();
                CredentialResult credentialResult = (CredentialResult) argument;
                // Hands the credential result to the dispatcher's own executor, so the callback
                // runs there and not on the calling thread.
                executor.execute(new CallbackTask(0, dispatcher, credentialResult));
                return Unit.INSTANCE;
            }
            default: {
                // Runs for every selector outside 0 to 27. It creates an SDP answer on the
                // session's connection, with the engine's answer constraints and an observer for
                // the ANSWER type.
                PeerSession peerSession = (PeerSession) target;
                PeerConnection connectionHook = peerSession.connection;
                SessionDescription.Type type = SessionDescription.Type.ANSWER;
                connectionHook.createAnswer(new LocalSdpObserver(peerSession, type), WebRtcPeerEngine.answerConstraints((WebRtcPeerEngine) argument));
                return Unit.INSTANCE;
            }
        }
    }
}

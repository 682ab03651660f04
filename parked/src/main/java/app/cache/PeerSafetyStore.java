/*
 * Holds a set of untyped fields that each constructor fills for a different job, and the methods
 * cast those fields to the types their job needs, so a method only works on an instance built for
 * that job. One job keeps muted, blocked and reported peer ids, loaded from and written to a
 * secure blob store in a versioned line format. Another is a Signer that collects message bytes in
 * a signature buffer and signs or verifies them with keys set by init. The others handle an HTTP
 * exchange and its failures, a fading indication circle, pointer dispatch and a scroll window.
 */
package app.cache;

import app.renbero.dedup.LocalReport;
import app.renbero.dedup.SecureBlobStore;
import app.renbero.holder.CircleIndexEnvelopeStore;
import app.renbero.internal.ListFactory;
import app.renbero.internal.SignerInit;
import app.renbero.trust.CounterState;
import app.crypto.adapter.MultiTypeHolder;
import app.layout2.AcceptAnswerSendContinuation;
import app.layout2.HitTestResult;
import app.layout2.NodeCoordinator;
import app.recycler.adapter.FileAssembler;
import app.galrabex.TimeUtils;

import animation.AcceptedAnswer;
import animation.AnimatedFloat;
import animation.AnimatedFloats;
import animation.DurationSpec;

import calls.ExchangeSource;
import calls.HttpCall;
import calls.PooledConnection;
import calls.RouteFinder;

import checks.Requirements;

import windowing.EmptyLists;
import collections.ListUtils;
import windowing.MapUtils;

import drawing.DrawFunctions;
import drawing.DrawingScope;

import functions.Producer;

import geometry.OffsetValue;
import geometry.SizeValue;

import gesture.PathTracker;
import gesture.PointerChange;
import gesture.PointerChanges;

import graphics.ColorValues;

import http.ExchangeCodec;
import http.StreamingBody;

import http2.ConnectionShutdownError;
import http2.StreamResetError;

import input.WebRtcGeneration;

import interactions.DragCancel;
import interactions.DragStart;
import interactions.DragStop;
import interactions.FocusGained;
import interactions.FocusLost;
import interactions.HoverEnter;
import interactions.HoverExit;
import interactions.Interaction;

import intrinsics.Checks;
import intrinsics.LambdaBase;

import keys.CallController;
import keys.ConnectAnswerContinuation;
import keys.NativeBridge;

import platform.PositionMapper;

import pointer.PointerEventBatch;

import ranges.IndexRange;

import scrolling.NearestRangeState;

import signing.SignatureBuffer;

import sparse.SparseMap;

import stream.BufferedDataSource;
import stream.DataSource;

import tasks.TaskLauncher;
import tasks.TaskScope;

import app.renbero.regex.StringUtils;

import web.HttpResponse;
import web.ResponseBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Signer;

public final class PeerSafetyStore implements Signer {
    /**
     * The meaning of this flag depends on the job: true after safety records load or clear
     * successfully, the signing mode after init, boundedness when drawing, set while pointer
     * dispatch runs, and set once an exchange failure is recorded.
     */
    public boolean eccKeySet;
    public Object delegate;
    public Object state;
    public Object items;
    public Object cache;

    /**
     * Starts with empty collections and the flag true, so a blank blob gives an empty, usable
     * store; a read error leaves it empty with the flag false.
     */
    public PeerSafetyStore(SecureBlobStore secureBlobStore) {
        this.delegate = secureBlobStore;
        this.state = new LinkedHashSet<>();
        this.items = new LinkedHashSet<>();
        this.cache = new LinkedHashMap<>();
        this.eccKeySet = true;
        String read;
        try {
            read = secureBlobStore.read();
        }
        catch (Exception exception) {
            this.eccKeySet = false;
            return;
        }
        if (!StringUtils.isBlank(read)) {
            try {
                Set<String> muted = new LinkedHashSet<>();
                Set<String> blocked = new LinkedHashSet<>();
                Map<String, LocalReport> reports = new LinkedHashMap<>();
                // Parsed data goes into local collections first, so the fields change only when
                // every line is valid.
                List lines = StringUtils.split(read, new char[]{}, 0, 6);
                // ignore trailing empty lines
                List records = EmptyLists.INSTANCE;
                // Walks backwards to the last non-empty line; after previous() returns it,
                // nextIndex() is its index, so take keeps it. For ["peer-safety-v1","x","",""] the
                // walk stops at index 1 and keeps two lines. If every line is empty, records stays
                // empty and fails the header check.
                if (!lines.isEmpty()) {
                    ListIterator iterator = lines.listIterator(lines.size());
                    while (iterator.hasPrevious()) {
                        if (((String) iterator.previous()).length() != 0) {
                            records = ListUtils.take(lines, iterator.nextIndex() + 1);
                            break;
                        }
                    }
                }
                // The first kept line must be the version header; anything else rejects the whole
                // blob.
                if (!Checks.areEqual(ListUtils.firstOrNull(records), "peer-safety-v1")) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Each line after the header is split into fields, and its first field picks the
                // record kind; an unknown kind or an empty line throws.
                for (Object token : ListUtils.drop(1, records)) {
                    List parts = StringUtils.split((String) token, new char[]{}, 0, 6);
                    String type = (String) ListUtils.firstOrNull(parts);
                    if (type == null) {
                        throw new IllegalStateException("unknown safety record");
                    }
                    // The hash switch only narrows the kind; the equals check in each case
                    // decides, and a mismatch breaks out to the unknown-record throw.
                    switch (type.hashCode()) {
                        case 66: {
                            if (!type.equals("")) break;
                            if (parts.size() != 2) throw new IllegalArgumentException("Failed requirement.");
                            // A muted record has exactly one id; a second record for the same
                            // normalized id is rejected because add returns false.
                            if (!muted.add(PeerSafetyStore.normalizePeerId((String) parts.get(1)))) throw new IllegalArgumentException("Failed requirement.");
                            continue;
                        }
                        case 77: {
                            if (!type.equals("")) break;
                            if (parts.size() != 2) throw new IllegalArgumentException("Failed requirement.");
                            // Blocked records follow the same rule in their own set, so one id may
                            // be both muted and blocked.
                            if (!blocked.add(PeerSafetyStore.normalizePeerId((String) parts.get(1)))) throw new IllegalArgumentException("Failed requirement.");
                            continue;
                        }
                        case 82: {
                            if (!type.equals("")) break;
                            // A report record carries an id, a count and a time; the count must be
                            // positive, the time non-negative, and each id may appear once,
                            // checked by put returning an earlier value. Number parse errors also
                            // end in the catch.
                            if (parts.size() != 4) throw new IllegalArgumentException("Failed requirement.");
                            String normalizedId = PeerSafetyStore.normalizePeerId((String) parts.get(1));
                            int n = Integer.parseInt((String) parts.get(2));
                            long l = Long.parseLong((String) parts.get(3));
                            if (n <= 0 || l < 0L || reports.put(normalizedId, new LocalReport(n, l)) != null) throw new IllegalArgumentException("Failed requirement.");
                            continue;
                        }
                    }
                    throw new IllegalStateException("unknown safety record");
                }
                this.state = muted;
                this.items = blocked;
                this.cache = reports;
            }
            catch (Exception exception) {
                ((LinkedHashSet) this.state).clear();
                ((LinkedHashSet) this.items).clear();
                ((LinkedHashMap) this.cache).clear();
                // Any parse failure empties all three collections and clears the flag, so callers
                // see either the whole blob or nothing.
                this.eccKeySet = false;
            }
        }
    }

    /**
     * Bytes collect in the buffer until a sign or verify call uses them.
     */
    @Override
    public void update(byte b) {
        ((SignatureBuffer) this.delegate).write(b);
    }

    @Override
    public void update(byte[] in, int off, int len) {
        ((SignatureBuffer) this.delegate).write(in, off, len);
    }

    /**
     * Indication job: the producer supplies alpha values on demand, the flag records boundedness,
     * the alpha animates from 0, and items holds active interactions in arrival order.
     */
    public PeerSafetyStore(Producer producer, boolean bounded) {
        this.eccKeySet = bounded;
        this.delegate = (LambdaBase) producer;
        this.state = AnimatedFloats.create(0.0F);
        this.items = new ArrayList<>();
    }

    /**
     * Lowercases with the root locale so the result doesn't depend on the device locale, then
     * requires exactly 16 characters, each in 0–9 or a–f; ':' and 'g' are the first characters
     * after those ranges. For example "0123456789ABCDEF" becomes "0123456789abcdef", while 15
     * characters or a 'g' throws.
     */
    public static String normalizePeerId(String string) {
        String string2 = string.toLowerCase(Locale.ROOT);
        Checks.checkNotNullExpressionValue(string2, "toLowerCase(...)");
        if (string2.length() == 16) {
            for (int i = 0; i < string2.length(); ++i) {
                char ch = string2.charAt(i);
                if (('0' > ch || ch >= ':') && ('a' > ch || ch >= 'g')) {
                    throw new IllegalArgumentException("invalid peer id");
                }
            }
            return string2;
        }
        throw new IllegalArgumentException("invalid peer id");
    }

    @Override
    public boolean verifySignature(byte[] signature) {
        // Verification needs init(false, ...) first, which clears the flag and stores the public
        // key in cache; the context bytes come from state.
        if (!this.eccKeySet) {
            ConnectAnswerContinuation publicKey = (ConnectAnswerContinuation) this.cache;
            if (publicKey != null) {
                return ((SignatureBuffer) this.delegate).verify(publicKey, (byte[]) this.state, signature);
            }
        }
        throw new IllegalStateException("Ed448Signer not initialised for verification");
    }

    @Override
    public byte[] generateSignature() {
        // Signing needs init(true, ...) first, which sets the flag and stores the private key in
        // items.
        if (this.eccKeySet) {
            CallController privateKey = (CallController) this.items;
            if (privateKey != null) {
                return ((SignatureBuffer) this.delegate).sign(privateKey, (byte[]) this.state);
            }
        }
        throw new IllegalStateException("Ed448Signer not initialised for signature generation.");
    }

    /**
     * Records the failure first, so the connection is marked before the call learns the message is
     * done; the returned exception is whatever messageDone gives back.
     */
    public IOException finishCall(boolean n, boolean bl, IOException iOException) {
        if (iOException != null) {
            this.recordFailure(iOException);
        }
        HttpCall call = (HttpCall) this.delegate;
        if (bl) {
            if (iOException != null) {
                Checks.checkNotNullParameter(call, "call");
            } else {
                Checks.checkNotNullParameter(call, "call");
            }
        }
        if (n) {
            if (iOException != null) {
                Checks.checkNotNullParameter(call, "call");
            } else {
                Checks.checkNotNullParameter(call, "call");
            }
        }
        return call.messageDone(this, bl, n, iOException);
    }

    /**
     * Erases the stored blob before touching memory; if the write throws, the in-memory sets stay
     * as they were and false is returned.
     */
    public synchronized boolean clearSafetyRecords() {
        try {
            ((SecureBlobStore) this.delegate).write("");
            ((LinkedHashSet) this.state).clear();
            ((LinkedHashSet) this.items).clear();
            ((LinkedHashMap) this.cache).clear();
            this.eccKeySet = true;
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    /**
     * At zero alpha or below nothing is drawn. A bounded indication clips the circle to the node's
     * size between the save and the finally step; an unbounded one draws without clipping.
     */
    public void drawFrame(AcceptAnswerSendContinuation scope, float radius, long color) {
        float alpha = ((Number) ((AnimatedFloat) this.state).getValue()).floatValue();
        if (alpha > 0.0f) {
            long modulatedColor = ColorValues.withAlpha(alpha, color);
            if (this.eccKeySet) {
                DrawingScope drawingScope = scope.canvasScope;
                float width = OffsetValue.width(drawingScope.getSize());
                float height = OffsetValue.height(drawingScope.getSize());
                CircleIndexEnvelopeStore drawContext = drawingScope.drawContext;
                long previousSize = drawContext.getWindowMillis();
                drawContext.getCallback().save();
                try {
                    // clip the circle to the bounds of the node
                    ((CircleIndexEnvelopeStore) ((MultiTypeHolder) drawContext.holder).delegate).getCallback().clipRect(0.0f, 0.0f, width, height, 1);
                    DrawFunctions.drawCircle(scope, modulatedColor, radius, 0L, null, 124);
                }
                finally {
                    com.google.crypto.tink.shaded.protobuf.a_2.w(drawContext, previousSize);
                }
                return;
            }
            DrawFunctions.drawCircle(scope, modulatedColor, radius, 0L, null, 124);
        }
    }

    /**
     * Start events are appended and end events remove the start they refer to; any other
     * interaction kind returns at once. The last entry in the list is the one shown.
     */
    public void onItemChanged(Interaction interaction, TaskScope taskScope) {
        boolean isHoverEnter = interaction instanceof HoverEnter;
        ArrayList interactionList = (ArrayList) this.items;
        if (isHoverEnter) {
            interactionList.add(interaction);
        } else if (interaction instanceof HoverExit) {
            interactionList.remove(((HoverExit) interaction).enter);
        } else if (interaction instanceof FocusGained) {
            interactionList.add(interaction);
        } else if (interaction instanceof FocusLost) {
            interactionList.remove(((FocusLost) interaction).focus);
        } else if (interaction instanceof DragStart) {
            interactionList.add(interaction);
        } else if (interaction instanceof DragStop) {
            interactionList.remove(((DragStop) interaction).start);
        } else {
            if (!(interaction instanceof DragCancel)) {
                return;
            }
            interactionList.remove(((DragCancel) interaction).start);
        }
        Interaction current = (Interaction) ListUtils.lastOrNull(interactionList);
        // Animates only when the shown interaction changes, then remembers it in cache.
        if (!Checks.areEqual((Interaction) this.cache, current)) {
            if (current != null) {
                SortOrder alphas = (SortOrder) ((Producer) (LambdaBase) this.delegate).invoke();
                // The target alpha comes from the incoming interaction, not from the list's last
                // entry, and kinds other than hover enter, focus gained and drag start give 0. For
                // example, a hover exit while focus remains leaves FocusGained as current but
                // gives a target of 0.
                float targetAlpha = isHoverEnter ? alphas.hoveredAlpha : interaction instanceof FocusGained ? alphas.focusedAlpha : interaction instanceof DragStart ? alphas.draggedAlpha : 0.0f;
                // Hover uses the default spec, while focus and drag use a 45 duration.
                DurationSpec enterSpec = CircleId.defaultSpec;
                if (!(current instanceof HoverEnter)) {
                    if (current instanceof FocusGained) {
                        enterSpec = new DurationSpec(45, AcceptedAnswer.defaultEasing, 2);
                    } else if (current instanceof DragStart) {
                        enterSpec = new DurationSpec(45, AcceptedAnswer.defaultEasing, 2);
                    }
                }
                TaskLauncher.launch(taskScope, null, new FadeInTask(this, targetAlpha, enterSpec, null), 3);
            } else {
                Interaction previous = (Interaction) this.cache;
                // Fading out uses 150 only when the previously shown interaction was a drag start;
                // otherwise the default spec.
                DurationSpec exitSpec = !(previous instanceof HoverEnter) && !(previous instanceof FocusGained) && previous instanceof DragStart ? new DurationSpec(150, AcceptedAnswer.defaultEasing, 2) : CircleId.defaultSpec;
                TaskLauncher.launch(taskScope, null, new SignedRecordV2(this, exitSpec, null), 3);
            }
            this.cache = current;
        }
    }

    /**
     * Wraps the codec's body source in an ExchangeSource bound to this exchange and the reported
     * length, then buffers it; the body also carries the Content-Type header value.
     */
    public StreamingBody buildResponse(HttpResponse response) throws IOException {
        ExchangeCodec codec = (ExchangeCodec) this.items;
        try {
            // the calls below declare no IOException; this keeps the catch clause legal
            if (false) {
                throw (IOException) null;
            }
            String string = HttpResponse.header(response, "Content-Type");
            long l = codec.reportedContentLength(response);
            DataSource source = codec.openResponseBodySource(response);
            ExchangeSource exchangeSource = new ExchangeSource(this, source, l);
            return new StreamingBody(string, l, new BufferedDataSource(exchangeSource));
        }
        catch (IOException iOException) {
            // The failure is recorded on the connection before the exception is rethrown.
            Checks.checkNotNullParameter((HttpCall) this.delegate, "call");
            this.recordFailure(iOException);
            throw iOException;
        }
    }

    /**
     * Builds the whole text before writing, so a failure while building leaves the blob unchanged;
     * only the blob is written and the in-memory fields are not updated here. Sorting gives the
     * same output for equal contents whatever the insertion order.
     */
    public boolean writeSafetyRecords(Set<String> muted, Set<String> blocked, LinkedHashMap<String, LocalReport> reports) {
        try {
            ArrayList list = ListFactory.arrayListOf(new String[]{"peer-safety-v1"});
            Iterator iterator = ListUtils.sorted((Iterable) muted).iterator();
            while (iterator.hasNext()) {
                list.add("" + (String) iterator.next());
            }
            Iterator iterator1 = ListUtils.sorted((Iterable) blocked).iterator();
            while (iterator1.hasNext()) {
                list.add("" + (String) iterator1.next());
            }
            for (Object item : MapUtils.toSortedMap(reports).entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                LocalReport report = (LocalReport) entry.getValue();
                // Id, count and time are joined by "|" in the order the constructor reads parts 1
                // to 3.
                list.add("" + key + "|" + report.count + "|" + report.lastReportedAtMs);
            }
            ((SecureBlobStore) this.delegate).write(ListUtils.joinToString(list, "\n", null, "\n", null, 58));
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    /**
     * Unwraps a wrapping parameter, keeps the private key in items when signing or the public key
     * in cache when verifying (clearing the other), and resets the buffer so bytes from an earlier
     * message are dropped.
     */
    @Override
    public void init(boolean forSigning, CipherParameters parameters) {
        this.eccKeySet = forSigning;
        if (parameters instanceof NativeBridge) {
            parameters = ((NativeBridge) parameters).parameters;
        }
        ConnectAnswerContinuation publicKey = null;
        if (forSigning) {
            this.items = (CallController) parameters;
        } else {
            this.items = null;
            publicKey = (ConnectAnswerContinuation) parameters;
        }
        this.cache = publicKey;
        SignerInit.defaultProperties("", parameters, forSigning);
        org.bouncycastle.crypto.o_2.a();
        ((SignatureBuffer) this.delegate).reset();
    }

    /**
     * The flag guards against reentry: a nested call returns 0, and the finally clears the flag
     * even when dispatch throws.
     */
    public int syncRecords(WebRtcGeneration event, PositionMapper positionMapper, boolean isInBounds) {
        HitTestResult hitResult = (HitTestResult) this.cache;
        if (this.eccKeySet) {
            return 0;
        }
        try {
            this.eccKeySet = true;
            PointerEventBatch batch = ((FileAssembler) this.items).buildTrackStates(event, positionMapper);
            SparseMap changes = (SparseMap) batch.changes;
            // a hover event has no pointer that is or was pressed
            boolean isHover = true;
            int count = changes.size();
            for (int i = 0; i < count; ++i) {
                PointerChange change = (PointerChange) changes.valueAt(i);
                if (change.pressed || change.previousPressed) {
                    isHover = false;
                    break;
                }
            }
            int size = changes.size();
            // Hit tests only new presses, or every change when hovering, so a held pointer keeps
            // the path found when it went down; the shared hit result is cleared after each use so
            // paths don't mix.
            for (int i = 0; i < size; ++i) {
                PointerChange change = (PointerChange) changes.valueAt(i);
                if (isHover || PointerChanges.changedToDown(change)) {
                    ((NodeCoordinator) this.delegate).hitTest(change.position, (HitTestResult) this.cache, change.type, true);
                    if (!hitResult.entries.isEmpty()) {
                        ((PathTracker) this.state).addHitPath(change.id, hitResult, PointerChanges.changedToDown(change));
                        hitResult.clear();
                    }
                }
            }
            boolean dispatched = ((PathTracker) this.state).dispatchChanges(batch, isInBounds);
            boolean movementConsumed = false;
            // Unless the batch forbids it, looks for any pointer that moved and whose change was
            // consumed.
            if (!batch.suppressMovementConsumption) {
                int total = changes.size();
                for (int i = 0; i < total; ++i) {
                    PointerChange change = (PointerChange) changes.valueAt(i);
                    if (!SizeValue.isEqual(PointerChanges.positionChange(change, true), 0L) && change.isConsumed()) {
                        movementConsumed = true;
                        break;
                    }
                }
            }
            // Bit 0 says changes were dispatched and bit 1 that movement was consumed; both give
            // 3, dispatch alone gives 1.
            return (dispatched ? 1 : 0) | (movementConsumed ? 1 : 0) << 1;
        }
        finally {
            this.eccKeySet = false;
        }
    }

    /**
     * Tags the builder with this exchange; a null builder passes through unchanged. A failure is
     * recorded and then rethrown.
     */
    public ResponseBuilder readResponseHeaders(boolean bl) throws IOException {
        try {
            ResponseBuilder builder = ((ExchangeCodec) this.items).readResponseHeaders(bl);
            if (builder != null) {
                builder.exchange = this;
            }
            return builder;
        }
        catch (IOException iOException) {
            Checks.checkNotNullParameter((HttpCall) this.delegate, "call");
            this.recordFailure(iOException);
            throw iOException;
        }
    }

    /**
     * Marks this exchange as failed and informs the route finder, then, under the connection lock,
     * decides whether the connection may carry new exchanges.
     */
    public void recordFailure(IOException iOException) {
        this.eccKeySet = true;
        ((RouteFinder) this.state).trackFailure(iOException);
        PooledConnection pooled = ((ExchangeCodec) this.items).getConnection();
        HttpCall call = (HttpCall) this.delegate;
        synchronized (pooled) {
            Checks.checkNotNullParameter(call, "call");
            if (iOException instanceof StreamResetError) {
                // Reset code 8 is tolerated once: the first raises refusedStreamCount to 1, and
                // the second raises it to 2, blocks new exchanges and counts a route failure.
                if (((StreamResetError) iOException).errorCode == 8) {
                    if (++pooled.refusedStreamCount > 1) {
                        pooled.noNewExchanges = true;
                        ++pooled.routeFailureCount;
                    }
                } else if (((StreamResetError) iOException).errorCode != 9 || !call.canceled) {
                    pooled.noNewExchanges = true;
                    ++pooled.routeFailureCount;
                }
            } else if (pooled.http2Connection == null || iOException instanceof ConnectionShutdownError) {
                pooled.noNewExchanges = true;
                if (pooled.successCount == 0) {
                    PooledConnection.connectFailed(call.client, pooled.route, iOException);
                    ++pooled.routeFailureCount;
                }
            }
        }
    }

    /**
     * Rejects a negative index, with the comparison widened to float; the first index goes to
     * delegate and n2 to state.
     */
    public void updateScrollPosition(int n, int n2) {
        if (!(n >= 0.0f)) {
            StringBuilder stringBuilder = new StringBuilder("Index should be non-negative (");
            stringBuilder.append(n);
            stringBuilder.append(')');
            Requirements.fail(stringBuilder.toString());
        }
        ((CounterState) this.delegate).setIntValue(n);
        NearestRangeState nearest = (NearestRangeState) this.cache;
        // Recomputes the nearby window only when the index changes: rounds down to a multiple of
        // 30 and spans 100 before to 130 after, floored at 0. For 47 the bucket is 30 and the
        // range 0 to 160; for 250 it is 240 and 140 to 370.
        if (n != nearest.lastIndex) {
            nearest.lastIndex = n;
            int n3 = 30;
            n3 = n / n3 * n3;
            IndexRange range = TimeUtils.range(Math.max(n3 - 100, 0), n3 + 130);
            nearest.rangeHolder.setValue(range);
        }
        ((CounterState) this.state).setIntValue(n2);
    }

    /**
     * Leaves every field null and the flag false.
     */
    public PeerSafetyStore() {}
}

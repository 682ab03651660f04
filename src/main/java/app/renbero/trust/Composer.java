package app.renbero.trust;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ControlledComposition;
import androidx.compose.runtime.MovableContent;
import androidx.compose.runtime.MovableContentStateReference;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScope;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.tooling.CompositionData;
import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.List;

/**
 * Compose's Composer under the name the decompiled code uses. It is a Composer itself, handing every
 * call on to the composer of the running composition, so the decompiled code can pass it to Compose;
 * the members the decompiled code calls by other names hand on to the member each stands for. The
 * values it reads as fields (inserting, compound key hash) are taken again after each call handed on.
 */
public abstract class Composer implements androidx.compose.runtime.Composer {
    /** the composer of the running composition */
    public final androidx.compose.runtime.Composer composer;
    /** getInserting() */
    public boolean inserting;
    /** getInserting(), under its short name */
    public boolean O;
    /** getCompoundKeyHash() */
    public int compoundKeyHash;
    /** getCompoundKeyHash(), under its short name */
    public int P;
    /** getCompoundKeyHash(), under another name */
    public int compositeKeyHash;
    /** getCompoundKeyHash(), under another name */
    public int compositeKey;

    /**
     * Refreshing here gives the field copies values before the first call is handed on.
     */
    protected Composer(androidx.compose.runtime.Composer composer) {
        this.composer = composer;
        refresh();
    }

    /**
     * the composer of the running composition behind a composer of this name, for Compose's own functions
     * that remember (they compare a slot not yet written with Compose's own Empty, which this one marks)
     */
    public static androidx.compose.runtime.Composer running(androidx.compose.runtime.Composer composer) {
        // A composer of this class gives the one it wraps; any other is returned unchanged, so
        // calling this on a running composer is harmless.
        return composer instanceof Composer ? ((Composer) composer).composer : composer;
    }

    /** takes again the values read as fields */
    protected final void refresh() {
        // All copies come from one read of each getter, so the aliases always agree after a
        // refresh.
        inserting = O = composer.getInserting();
        compoundKeyHash = P = compositeKeyHash = compositeKey = composer.getCompoundKeyHash();
    }

    /** the Empty marker the decompiled code compares remembered values with, for Compose's own */
    private static Object marked(Object value) {
        // Only the running composer's Empty is swapped for ComposerCompanion.EMPTY; every other
        // value, null included, is returned unchanged.
        return value == androidx.compose.runtime.Composer.Companion.getEmpty() ? ComposerCompanion.EMPTY : value;
    }

    // The members the decompiled code calls under other names.

    /** shouldExecute(parametersChanged, flags): the body runs unless the group may be skipped */
    public final boolean shouldExecute(int flags, boolean parametersChanged) {
        // flags is not read: the body runs when parameters changed or the composer is not
        // skipping. Example: unchanged parameters while skipping give false.
        return parametersChanged || !getSkipping();
    }

    /** shouldExecute */
    public final boolean changed(int flags, boolean parametersChanged) {
        return shouldExecute(flags, parametersChanged);
    }

    /** shouldExecute */
    public final boolean shouldCompose(int flags, boolean parametersChanged) {
        return shouldExecute(flags, parametersChanged);
    }

    /** shouldExecute */
    public final boolean P(int flags, boolean parametersChanged) {
        return shouldExecute(flags, parametersChanged);
    }

    /** end(isNode): endNode() for a node, else endReplaceGroup() */
    public final void end(boolean isNode) {
        // A non-node is always closed with endReplaceGroup, which pairs with startReplaceGroup as
        // X and startGroup open it; groups opened any other way need their own end call.
        if (isNode) {
            endNode();
        } else {
            endReplaceGroup();
        }
    }

    /** end(isNode) */
    public final void endGroup(boolean isNode) {
        end(isNode);
    }

    /** end(isNode) */
    public final void p(boolean isNode) {
        end(isNode);
    }

    /** end(isNode) */
    public final void endReplaceableGroupWith(boolean isNode) {
        end(isNode);
    }

    /** end(isNode) */
    public final void endReplaceableGroup(boolean isNode) {
        end(isNode);
    }

    /** end(isNode) */
    public final void endNode(boolean isNode) {
        end(isNode);
    }

    /** startReplaceGroup */
    public final void X(int key) {
        startReplaceGroup(key);
    }

    /** startReplaceGroup */
    public final void startGroup(int key) {
        startReplaceGroup(key);
    }

    /** skipToGroupEnd */
    public final void S() {
        skipToGroupEnd();
    }

    /** skipToGroupEnd */
    public final void skipGroup() {
        skipToGroupEnd();
    }

    /** skipToGroupEnd */
    public final void skip() {
        skipToGroupEnd();
    }

    /** rememberedValue */
    public final Object M() {
        // Goes through rememberedValue below, so an unwritten slot reads as
        // ComposerCompanion.EMPTY, not Compose's Empty.
        return rememberedValue();
    }

    /** updateRememberedValue */
    public final void h0(Object value) {
        updateRememberedValue(value);
    }

    /** updateRememberedValue */
    public final void updateRemembered(Object value) {
        updateRememberedValue(value);
    }

    /** changed(Object) */
    public final boolean g(Object value) {
        return changed(value);
    }

    /** changedInstance */
    public final boolean i(Object value) {
        return changedInstance(value);
    }

    /** changed(int) */
    public final boolean e(int value) {
        return changed(value);
    }

    /** changed(int) */
    public final boolean changedInt(int value) {
        return changed(value);
    }

    /** changed(boolean) */
    public final boolean changedBoolean(boolean value) {
        return changed(value);
    }

    /** getSkipping */
    public final boolean isSkipping() {
        return getSkipping();
    }

    /** startReusableNode */
    public final void a0() {
        startReusableNode();
    }

    /** createNode */
    public final void l(Function0 factory) {
        // The raw Function0 goes on unchecked to the generic createNode.
        createNode(factory);
    }

    /** useNode */
    public final void k0() {
        useNode();
    }

    /** consume, for a composition local as the decompiled code reads it */
    public final Object consume(E0.W0_2 local) {
        // The local reads itself through this wrapper, not the running composer.
        return local.read(this);
    }

    /** consume */
    public final Object k(E0.W0_2 local) {
        return local.read(this);
    }

    /** consume */
    public final Object read(E0.W0_2 local) {
        return local.read(this);
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext m() {
        // Each call wraps the current map in a new CompositionContext, so two results are never
        // the same object.
        return new CompositionContext(getCurrentCompositionLocalMap());
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext currentCompositionLocalMap() {
        return m();
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext compositionContext() {
        return m();
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext getCompositionContext() {
        return m();
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext currentLocalMap() {
        return m();
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext currentLocals() {
        return m();
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext currentContext() {
        return m();
    }

    /** getCurrentCompositionLocalMap */
    public final CompositionContext currentCompositionContext() {
        return m();
    }

    // androidx.compose.runtime.Composer, handed on.

    @Override public Applier<?> getApplier() { return composer.getApplier(); }
    /**
     * Getters hand on without a refresh; calls that move through groups, nodes, providers or
     * remembered slots refresh afterwards, since inserting and the compound key hash can change
     * with them. A call handed on without refresh leaves the field copies as they were.
     */
    @Override public boolean getInserting() { return composer.getInserting(); }
    @Override public boolean getSkipping() { return composer.getSkipping(); }
    @Override public boolean getDefaultsInvalid() { return composer.getDefaultsInvalid(); }
    @Override public RecomposeScope getRecomposeScope() { return composer.getRecomposeScope(); }
    @Override public Object getRecomposeScopeIdentity() { return composer.getRecomposeScopeIdentity(); }
    @Override public int getCompoundKeyHash() { return composer.getCompoundKeyHash(); }
    @Override public void startReplaceableGroup(int key) { composer.startReplaceableGroup(key); refresh(); }
    @Override public void endReplaceableGroup() { composer.endReplaceableGroup(); refresh(); }
    @Override public void startReplaceGroup(int key) { composer.startReplaceGroup(key); refresh(); }
    @Override public void endReplaceGroup() { composer.endReplaceGroup(); refresh(); }
    @Override public void startMovableGroup(int key, Object dataKey) { composer.startMovableGroup(key, dataKey); refresh(); }
    @Override public void endMovableGroup() { composer.endMovableGroup(); refresh(); }
    @Override public void startDefaults() { composer.startDefaults(); refresh(); }
    @Override public void endDefaults() { composer.endDefaults(); refresh(); }
    /**
     * Compose-compiled code goes on with the composer this returns: the running one itself, whose
     * rememberedValue gives Compose's own Empty, as that code compares with it.
     */
    @Override public androidx.compose.runtime.Composer startRestartGroup(int key) { androidx.compose.runtime.Composer started = composer.startRestartGroup(key); refresh(); return started; }
    @Override public ScopeUpdateScope endRestartGroup() { ScopeUpdateScope scope = composer.endRestartGroup(); refresh(); return scope; }
    @Override public void insertMovableContent(MovableContent<?> value, Object parameter) { composer.insertMovableContent(value, parameter); refresh(); }
    @Override public void insertMovableContentReferences(List<Pair<MovableContentStateReference, MovableContentStateReference>> references) { composer.insertMovableContentReferences(references); refresh(); }
    /**
     * Source information, reuse toggles, apply, recording and the getters below hand on without a
     * refresh, so the field copies keep their earlier values across these calls.
     */
    @Override public void sourceInformation(String sourceInformation) { composer.sourceInformation(sourceInformation); }
    @Override public void sourceInformationMarkerStart(int key, String sourceInformation) { composer.sourceInformationMarkerStart(key, sourceInformation); }
    @Override public void sourceInformationMarkerEnd() { composer.sourceInformationMarkerEnd(); }
    @Override public void skipToGroupEnd() { composer.skipToGroupEnd(); refresh(); }
    @Override public void deactivateToEndGroup(boolean changed) { composer.deactivateToEndGroup(changed); refresh(); }
    @Override public void skipCurrentGroup() { composer.skipCurrentGroup(); refresh(); }
    @Override public void startNode() { composer.startNode(); refresh(); }
    @Override public void startReusableNode() { composer.startReusableNode(); refresh(); }
    @Override public <T> void createNode(Function0<? extends T> factory) { composer.createNode(factory); refresh(); }
    @Override public void useNode() { composer.useNode(); refresh(); }
    @Override public void endNode() { composer.endNode(); refresh(); }
    @Override public void startReusableGroup(int key, Object dataKey) { composer.startReusableGroup(key, dataKey); refresh(); }
    @Override public void endReusableGroup() { composer.endReusableGroup(); refresh(); }
    @Override public void disableReusing() { composer.disableReusing(); }
    @Override public void enableReusing() { composer.enableReusing(); }
    @Override public int getCurrentMarker() { return composer.getCurrentMarker(); }
    @Override public void endToMarker(int marker) { composer.endToMarker(marker); refresh(); }
    @Override public <V, T> void apply(V value, Function2<? super T, ? super V, kotlin.Unit> block) { composer.apply(value, block); }
    @Override public Object joinKey(Object left, Object right) { return composer.joinKey(left, right); }
    /**
     * The value is marked before the refresh; code that goes on with the composer
     * startRestartGroup returns reads that composer's slots and sees Compose's Empty instead.
     */
    @Override public Object rememberedValue() { Object value = marked(composer.rememberedValue()); refresh(); return value; }
    @Override public void updateRememberedValue(Object value) { composer.updateRememberedValue(value); refresh(); }
    @Override public boolean changed(Object value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(boolean value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(char value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(byte value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(short value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(int value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(float value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(long value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changed(double value) { boolean changed = composer.changed(value); refresh(); return changed; }
    @Override public boolean changedInstance(Object value) { boolean changed = composer.changedInstance(value); refresh(); return changed; }
    @Override public void recordUsed(RecomposeScope scope) { composer.recordUsed(scope); }
    @Override public void recordSideEffect(Function0<kotlin.Unit> effect) { composer.recordSideEffect(effect); }
    @Override public CompositionLocalMap getCurrentCompositionLocalMap() { return composer.getCurrentCompositionLocalMap(); }
    /**
     * Compose locals go straight to the running composer; the consume overloads above take the
     * other local type.
     */
    @Override public <T> T consume(CompositionLocal<T> key) { return composer.consume(key); }
    @Override public void startProviders(ProvidedValue<?>[] values) { composer.startProviders(values); refresh(); }
    @Override public void endProviders() { composer.endProviders(); refresh(); }
    @Override public void startProvider(ProvidedValue<?> value) { composer.startProvider(value); refresh(); }
    @Override public void endProvider() { composer.endProvider(); refresh(); }
    @Override public CompositionData getCompositionData() { return composer.getCompositionData(); }
    @Override public void collectParameterInformation() { composer.collectParameterInformation(); }
    @Override public androidx.compose.runtime.CompositionContext buildContext() { return composer.buildContext(); }
    @Override public CoroutineContext getApplyCoroutineContext() { return composer.getApplyCoroutineContext(); }
    @Override public ControlledComposition getComposition() { return composer.getComposition(); }
    @Override public void disableSourceInformation() { composer.disableSourceInformation(); }
}

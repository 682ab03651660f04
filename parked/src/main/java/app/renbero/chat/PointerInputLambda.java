/*
 * Turns one of four pointer-input setups into one handler object. The constructor stores a case
 * number and two untyped arguments. invoke, given a pointer scope and a continuation, picks the
 * setup by that number, casts the two arguments to the types it needs, and starts tap detection, a
 * coroutine scope or a per-gesture loop. Each branch returns the suspension marker unchanged while
 * the gesture code is paused, and Unit otherwise.
 */
package app.renbero.chat;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import app.renbero.core.ViewConfig;
import app.renbero.dedup.SessionFactoryHolder;
import app.renbero.map.PointerTarget;
import app.renbero.map.PressGestureBlock;
import app.renbero.trust.CounterState;
import app.renbero.trust.MutableState;

import coroutines.Continuation;

import gestures.SettingsDocumentInfo;
import gestures.TapGestures;

import intrinsics.CoroutineSingletons;

import lang.Unit;

import node.NodeUtils;

import pointer.PointerInputNode;
import pointer.PointerInputScope;

import scope.CoroutineLauncher;

import selection.ConfiguredGestureBlock;
import selection.GestureListener;
import selection.GestureObserver;
import selection.GestureState;
import selection.GestureTarget;
import selection.StateGestureBlock;

import touch.TouchConfig;

public final class PointerInputLambda implements PointerInputEventHandler {

    /**
     * Cases 0, 1 and 2 have their own branches; any other value, negative ones included, runs the
     * final per-gesture branch with a GestureState and a GestureListener.
     */
    public final int caseId;
    public final Object first;
    public final Object second;

    /**
     * The arguments are kept untyped and cast only inside invoke, so pairing them wrongly with
     * caseId is not caught here; it fails with ClassCastException when the handler first runs.
     */
    public PointerInputLambda(int i, Object obj, Object obj2) {
        this.caseId = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        switch (caseId) {
            case 0:
                MutableState mutableState = (MutableState) this.second;
                CounterState counterState = (CounterState) this.first;
                Object detected = TapGestures.detectTapGestures(scope, null, new SessionFactoryHolder(2, counterState, mutableState), continuation, 7);
                // The suspension marker must travel up unchanged so the coroutine can resume; any
                // other result is replaced by Unit, the handler's only completed value.
                if (detected != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    detected = Unit.INSTANCE;
                }
                return detected;
            case 1:
                GestureObserver observer = (GestureObserver) this.second;
                PointerTarget pointerTarget = (PointerTarget) this.first;
                Object scoped = CoroutineLauncher.coroutineScope(new PressGestureBlock(scope, pointerTarget, observer, null), continuation);
                if (scoped != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    scoped = Unit.INSTANCE;
                }
                return scoped;
            case 2:
                // This branch needs the scope itself to be a PointerInputNode, because it reads
                // the view configuration from the node's layout node to build the touch settings
                // for every gesture.
                PointerInputNode inputNode = (PointerInputNode) scope;
                ViewConfig viewConfig = NodeUtils.requireLayoutNode(inputNode).viewConfiguration;
                TouchConfig touchConfig = new TouchConfig(viewConfig);
                GestureTarget gestureTarget = (GestureTarget) this.first;
                PointerTarget pointerTarget2 = (PointerTarget) this.second;
                Object awaited = SettingsDocumentInfo.awaitEachGesture(scope, new ConfiguredGestureBlock(gestureTarget, touchConfig, pointerTarget2, null), continuation);
                if (awaited != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    awaited = Unit.INSTANCE;
                }
                return awaited;
            default:
                Object handled = SettingsDocumentInfo.awaitEachGesture(scope, new StateGestureBlock((GestureState) this.first, (GestureListener) this.second, null), continuation);
                if (handled != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    handled = Unit.INSTANCE;
                }
                return handled;
        }
    }
}

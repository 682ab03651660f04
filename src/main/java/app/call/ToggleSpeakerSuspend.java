/*
 * One class serving two suspend bodies chosen by kind: kind 0 tells the CallAudioManager listener
 * the speaker is on, and any other kind tells it the speaker is off. invoke takes only a
 * continuation, builds a fresh instance with the matching kind and runs it at once; neither body
 * suspends.
 */
package app.call;

import app.renbero.internal.ResultUtils;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class ToggleSpeakerSuspend extends SuspendLambda implements Function1<Object, Object> {
	public final int kind;
	public final CallAudioManager owner;

	public ToggleSpeakerSuspend(CallAudioManager callAudioManager, Continuation continuation, int kind) {
		super(1, continuation);
		this.kind = kind;
		this.owner = callAudioManager;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0:
				Continuation continuation = (Continuation) obj;
				return new ToggleSpeakerSuspend(this.owner, continuation, 0).invokeSuspend(Unit.INSTANCE);
			default:
				Continuation continuation2 = (Continuation) obj;
				// Every nonzero kind becomes 1 here, which behaves the same as any other nonzero
				// kind in invokeSuspend.
				return new ToggleSpeakerSuspend(this.owner, continuation2, 1).invokeSuspend(Unit.INSTANCE);
		}
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		Unit unit = Unit.INSTANCE;
		switch (this.kind) {
			case 0:
				CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
				ResultUtils.throwOnFailure(obj);
				this.owner.listener.onSpeakerToggled(true);
				return unit;
			default:
				CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
				ResultUtils.throwOnFailure(obj);
				this.owner.listener.onSpeakerToggled(false);
				return unit;
		}
	}
}

/*
 * Coroutine step run with a Boolean muted flag that turns the call session's microphone off when
 * the flag is true and on when it is false. create stores the flag in Z$0 on a fresh instance
 * bound to the same CallAudioManager, and invokeSuspend reads it back; the body never suspends.
 */
package app.call;

import app.renbero.internal.ResultUtils;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class MuteToggleSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
	public boolean Z$0;
	public final CallAudioManager owner;

	public MuteToggleSuspend(CallAudioManager callAudioManager, Continuation continuation) {
		super(2, continuation);
		this.owner = callAudioManager;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		boolean booleanValue = ((Boolean) obj).booleanValue();
		Continuation continuation = (Continuation) obj2;
		return ((MuteToggleSuspend) create(Boolean.valueOf(booleanValue), continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		MuteToggleSuspend muteToggleSuspend = new MuteToggleSuspend(this.owner, continuation);
		muteToggleSuspend.Z$0 = ((Boolean) obj).booleanValue();
		return muteToggleSuspend;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		boolean muted = this.Z$0;
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultUtils.throwOnFailure(obj);
		// Negated because the flag means muted while the session takes an enabled flag: true here
		// turns the microphone off.
		this.owner.listener.session.setMicrophoneEnabled(!muted);
		return Unit.INSTANCE;
	}
}

/*
 * Continuation for CallStageMapper.emit: on resumption it stores the incoming result, sets the top
 * bit of label and calls emit again with a null value and itself.
 */
package app.call;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class SuspendResultContinuation extends ContinuationImpl {
	public Object result;
	public int label;
	public final CallStageMapper this$0;

	public SuspendResultContinuation(CallStageMapper callStageMapper, Continuation continuation) {
		super(continuation);
		this.this$0 = callStageMapper;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		return this.this$0.emit(null, this);
	}
}

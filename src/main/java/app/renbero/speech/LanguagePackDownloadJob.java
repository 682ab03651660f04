/*
 * A coroutine body that asks the on-device speech recognizer to start downloading the model for
 * one language tag, and reports DOWNLOAD_PENDING straight away instead of waiting for the
 * download. invoke builds a copy through create and runs invokeSuspend on it with Unit. A
 * recognizer is created from the engine's context for each run and destroyed in a finally block,
 * even when triggering the download throws.
 */
package app.renbero.speech;

import android.speech.SpeechRecognizer;

import app.renbero.internal.ResultUtils;
import app.renbero.media.AndroidLanguagePackStatus;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

public final class LanguagePackDownloadJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final LocalSpeechEngine owner;
    public final String languageTag;

    public LanguagePackDownloadJob(LocalSpeechEngine localSpeechEngine, String languageTag, Continuation continuation) {
        super(2, continuation);
        this.owner = localSpeechEngine;
        this.languageTag = languageTag;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        Continuation job = create((CoroutineScope) receiver, (Continuation) completion);
        // invokeSuspend never suspends, so the value returned here is the finished
        // LanguagePackState or a thrown failure.
        return ((LanguagePackDownloadJob) job).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        Continuation job = new LanguagePackDownloadJob(owner, languageTag, completion);
        return job;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons marker = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        LocalSpeechEngine engine = owner;
        SpeechRecognizer recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(engine.context);
        Intrinsics.checkNotNullExpressionValue(recognizer, "createOnDeviceSpeechRecognizer(...)");
        String tag = languageTag;
        try {
            // The request intent comes from LocalSpeechEngine.createIntent for this tag. Any
            // exception it throws skips the return but still destroys the recognizer.
            recognizer.triggerModelDownload(LocalSpeechEngine.createIntent(engine, tag));
            // Mask 12 sets bits 4 and 8, which clears both the progress and the error code, so the
            // state carries only the tag and DOWNLOAD_PENDING.
            return new LanguagePackState(tag, AndroidLanguagePackStatus.DOWNLOAD_PENDING, null, null, 12);
        } finally {
            // Runs after the return value has been built and before it reaches the caller.
            recognizer.destroy();
        }
    }

}

package app.renbero.speech;

import android.speech.SpeechRecognizer;

import app.renbero.internal.ResultUtils;
import app.renbero.media.AndroidLanguagePackStatus;

import callbacks.ResumeCallback;
import core.Done;
import functions.TwoArgFunction;
import markers.SuspendMarker;
import runtime.LanguageTagMerger;
import suspension.SuspendBody;
import tasks.TaskScope;

/**
 * Asks the on-device recognizer to download the model for one tag, reporting DOWNLOAD_PENDING
 * right away without waiting for completion.
 */
public final class LanguagePackDownloadJob extends SuspendBody implements TwoArgFunction {

    public final LocalSpeechEngine owner;
    public final String languageTag;

    public LanguagePackDownloadJob(LocalSpeechEngine localSpeechEngine, String languageTag, ResumeCallback continuation) {
        super(2, continuation);
        this.owner = localSpeechEngine;
        this.languageTag = languageTag;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        ResumeCallback job = create((TaskScope) receiver, (ResumeCallback) completion);
        return ((LanguagePackDownloadJob) job).invokeSuspend(Done.INSTANCE);
    }

    @Override
    public final ResumeCallback create(Object receiver, ResumeCallback completion) {
        ResumeCallback job = new LanguagePackDownloadJob(owner, languageTag, completion);
        return job;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SuspendMarker marker = SuspendMarker.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        LocalSpeechEngine engine = owner;
        SpeechRecognizer recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(engine.context);
        LanguageTagMerger.checkNotNullExpressionValue(recognizer, "createOnDeviceSpeechRecognizer(...)");
        String tag = languageTag;
        try {
            recognizer.triggerModelDownload(LocalSpeechEngine.createIntent(engine, tag));
            // Returned as soon as the trigger is sent; the download itself is not awaited.
            return new LanguagePackState(tag, AndroidLanguagePackStatus.DOWNLOAD_PENDING, null, null, 12);
        } finally {
            // The recognizer is destroyed even if triggering fails, so none is left open.
            recognizer.destroy();
        }
    }

}

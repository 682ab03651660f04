/*
 * Receives the speech recognizer's answer to a support query for one language tag and delivers a
 * LanguagePackState to a pending result. Both callbacks do nothing once the pending result is no
 * longer active, so a late answer cannot deliver twice. The status is chosen by the first list
 * that contains the tag: installed gives READY, pending gives DOWNLOAD_PENDING, supported gives
 * DOWNLOAD_AVAILABLE, and none gives UNSUPPORTED. Tags on both sides are passed through
 * LanguageTags.normalize before they are compared.
 */
package app.renbero.speech;

import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;

import app.renbero.internal.LanguageTags;
import app.renbero.media.AndroidLanguagePackStatus;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import tasks.PendingResult;

public final class RecognitionSupportListener implements RecognitionSupportCallback {

    public final PendingResult session;
    public final String languageTag;

    public RecognitionSupportListener(PendingResult pendingResult, String languageTag) {
        this.session = pendingResult;
        this.languageTag = languageTag;
    }

    @Override
    public final void onError(int i) {
        if (session.isActive()) {
            // The recognizer's error code goes into errorCode. Mask 4 clears only the progress, so
            // the error code is kept.
            session.deliver(new LanguagePackState(languageTag, AndroidLanguagePackStatus.ERROR, null, Integer.valueOf(i), 4));
        }
    }

    @Override
    public final void onSupportResult(RecognitionSupport recognitionSupport) {

        Intrinsics.checkNotNullParameter(recognitionSupport, "recognitionSupport");
        if (!session.isActive()) {
            return;
        }
        PendingResult continuation_ = session;
        String tag_ = languageTag;
        List<String> installed_ = recognitionSupport.getInstalledOnDeviceLanguages();
        Intrinsics.checkNotNullExpressionValue(installed_, "getInstalledOnDeviceLanguages(...)");
        List<String> installing_ = recognitionSupport.getPendingOnDeviceLanguages();
        Intrinsics.checkNotNullExpressionValue(installing_, "getPendingOnDeviceLanguages(...)");
        List<String> supported_ = recognitionSupport.getSupportedOnDeviceLanguages();
        Intrinsics.checkNotNullExpressionValue(supported_, "getSupportedOnDeviceLanguages(...)");
        String normalizedTag = LanguageTags.normalize(tag_);
        AndroidLanguagePackStatus packStatus_;
        // A tag that normalizes to an empty string is marked UNSUPPORTED without scanning any
        // list.
        if (normalizedTag.length() == 0) {
            packStatus_ = AndroidLanguagePackStatus.UNSUPPORTED;
        } else {
            packStatus_ = null;
            // The lists are checked in priority order, and each scan stops at its first match.
            // Example: a tag found in both the installed and supported lists gives READY, because
            // the supported list is never reached.
            for (String candidate : installed_) {
                if (LanguageTags.normalize(candidate).equals(normalizedTag)) {
                    packStatus_ = AndroidLanguagePackStatus.READY;
                    break;
                }
            }
            if (packStatus_ == null) {
                for (String candidate : installing_) {
                    if (LanguageTags.normalize(candidate).equals(normalizedTag)) {
                        packStatus_ = AndroidLanguagePackStatus.DOWNLOAD_PENDING;
                        break;
                    }
                }
            }
            if (packStatus_ == null) {
                for (String candidate : supported_) {
                    if (LanguageTags.normalize(candidate).equals(normalizedTag)) {
                        packStatus_ = AndroidLanguagePackStatus.DOWNLOAD_AVAILABLE;
                        break;
                    }
                }
            }
            if (packStatus_ == null) {
                packStatus_ = AndroidLanguagePackStatus.UNSUPPORTED;
            }
        }
        // Mask 12 clears both progress and error code, so a support result carries only the tag
        // and the status.
        LanguagePackState state_ = new LanguagePackState(tag_, packStatus_, null, null, 12);
        continuation_.deliver(state_);
    }

}

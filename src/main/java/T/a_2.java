package T;

import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

/** The API 29 ContentCaptureSession call under the name the decompiled code uses. */
public final class a_2 {
    private a_2() {}

    /** ContentCaptureSession.newAutofillId */
    public static AutofillId e(ContentCaptureSession session, AutofillId hostId, long virtualChildId) {
        return session.newAutofillId(hostId, virtualChildId);
    }
}

/*
 * Builds an AutofillId for an item inside a view's content-capture session. Below API 29 it
 * returns null because ContentCaptureSession is unavailable.
 */
package app.autofill;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public final class AutofillIdResolver {

    public final Object session;
    public final View view;

    public AutofillIdResolver(ContentCaptureSession session, View view) {
        this.session = session;
        this.view = view;
    }

    /**
     * Passes the session, the view's AutofillId and itemId to T.a_2.e and returns that result.
     * Callers must handle null on older platforms.
     */
    public final AutofillId createAutofillId(long itemId) {
        // The same check also covers View.getAutofillId, which exists from API 26.
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        return T.a_2.e(
                (android.view.contentcapture.ContentCaptureSession) session,
                view.getAutofillId(),
                itemId);
    }
}

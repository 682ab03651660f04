/*
 * Guards installing an entry for one generation. invoke receives a Long key and the entry already
 * present, and throws IllegalStateException if there is one. Otherwise it returns the held value,
 * or null when the session is closed or the generation has been retired. The class id picks one of
 * two variants: one holds a BrowserNativeSession, the other MailboxCredentials.
 */
package app.signaling;

import app.browser.BrowserNativeSession;
import routing.MailboxCredentials;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class InstallGuardLambda implements Function2 {
    public final int $r8$classId;
    public final NativeSignalSession session;
    public final long generation;
    public final Object value;

    public /* synthetic */ InstallGuardLambda(NativeSignalSession session, long generation, Object value, int classId) {
        this.$r8$classId = classId;
        this.session = session;
        this.generation = generation;
        this.value = value;
    }

    @Override
    public final Object invoke(Object key, Object existing) {
        // Case 0 holds a BrowserNativeSession and any other id holds MailboxCredentials; the cast
        // throws ClassCastException if value has the other type.
        switch(this.$r8$classId) {
            case 0: {
                NativeSignalSession session = this.session;
                long generation = this.generation;
                BrowserNativeSession value = (BrowserNativeSession) this.value;
                Long unusedKey = (Long) key;
                BrowserNativeSession current = (BrowserNativeSession) existing;
                // The key is only null-checked; the checks below use the generation captured at
                // construction.
                Intrinsics.checkNotNullParameter(unusedKey, "<unused var>");
                if (current != null) {
                    throw new IllegalStateException("browser/native generation reused");
                }
                return session.closed || session.retiredGenerations.contains(Long.valueOf(generation)) ? null : value;
            }
            default: {
                NativeSignalSession session = this.session;
                long generation = this.generation;
                MailboxCredentials value = (MailboxCredentials) this.value;
                Long unusedKey = (Long) key;
                MailboxCredentials current = (MailboxCredentials) existing;
                Intrinsics.checkNotNullParameter(unusedKey, "<unused var>");
                if (current != null) {
                    throw new IllegalStateException("browser/native handle already installed");
                }
                // Credentials also need a session already recorded under this generation in
                // getSessions(). Example: for generation 7 with the session open and 7 not
                // retired, the result is still null if getSessions() has no entry for 7.
                return session.closed || session.retiredGenerations.contains(Long.valueOf(generation)) || session.getSessions().get(Long.valueOf(generation)) == null ? null : value;
            }
        }
    }
}

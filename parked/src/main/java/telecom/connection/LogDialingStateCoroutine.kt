/*
 * Suspends until the dialing or ringing state is reached, logging before and after; returns the
 * character count from the second Log.i.
 */
package telecom.connection

import android.util.Log

internal suspend fun AccountApiClient.logDialingStateCoroutine(): Int {
    Log.i(logTag, "setConnectionActive: mDialingOrRingingStateReached BEFORE")
    dialingState.awaitDialingOrRinging()
    return Log.i(logTag, "setConnectionActive: mDialingOrRingingStateReached AFTER")
}

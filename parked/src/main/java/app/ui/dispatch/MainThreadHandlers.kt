package app.ui.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Creates the main-thread dispatcher and the [Handler] it runs on.
 */
object MainThreadHandlers {
    /**
     * Null when building the handler throws, for instance when reflection is refused; callers then
     * get no dispatcher instead of a crash at class load.
     */
    private val mainDispatcher: MainHandlerDispatcher? =
        runCatching { MainHandlerDispatcher(createMainHandler(Looper.getMainLooper())) }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Creates an asynchronous [Handler] for [looper] when the platform supports it.
     */
    fun createMainHandler(looper: Looper): Handler {
        // From API 28 Handler.createAsync is public; it is still reached by reflection here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            // Older platforms only expose the async constructor as a hidden one.
            val constructor = try {
                Handler::class.java
                    .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                // Without the hidden constructor this falls back to a plain synchronous handler,
                // so messages lose async treatment but still run.
                return Handler(looper)
            }
            // The third argument marks the handler asynchronous; the null callback means messages
            // go to the handler itself.
            constructor.newInstance(looper, null, true)
        }
    }
}

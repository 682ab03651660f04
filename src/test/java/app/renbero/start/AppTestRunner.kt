package app.renbero.start

import androidx.compose.ui.platform.AndroidUiDispatcher
import app.renbero.stubs.AndroidKeyStoreStub
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric runner for tests that start the whole app from its manifest: the Android Keystore
 * stand-in is installed before RenbeRoApp.onCreate opens its encrypted stores, and the process-wide
 * cache of opened secure maps is emptied, so each test starts as a fresh install.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: java.lang.reflect.Method) {
        AndroidKeyStoreStub.install()
        // Loaded through the sandbox's class loader, because the app under test uses the sandbox's
        // copy of the class and its own CACHE.
        val cache = sandbox.robolectricClassLoader.loadClass("app.renbero.dedup.SecureStringMap").getField("CACHE").get(null)
        synchronized(cache) { (cache as MutableMap<*, *>).clear() }
        // The keystore is installed before super.beforeTest, which creates the application.
        super.beforeTest(sandbox, method, bootstrappedMethod)
        // Invoked by reflection through the sandbox loader so that it reaches the sandbox's
        // Compose dispatcher.
        sandbox.robolectricClassLoader.loadClass("app.renbero.start.AppTestRunnerKt").getMethod("rearmComposeDispatcher").invoke(null)
    }
}

/**
 * Compose's main dispatcher lives as long as the sandbox, but Robolectric empties the main looper
 * between tests: work it posted late in the last test (a state write from a background thread) is
 * dropped while the dispatcher still counts it as posted, and it never posts again, so no screen
 * of a later test would recompose. Posts it afresh.
 */
fun rearmComposeDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
        AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
    }
    // An empty dispatch makes the dispatcher post once more after its flags are cleared.
    dispatcher.dispatch(EmptyCoroutineContext) {}
}

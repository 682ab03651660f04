package app.renbero.start

import app.renbero.stubs.AndroidKeyStoreStub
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
        val cache = sandbox.robolectricClassLoader.loadClass("app.renbero.dedup.SecureStringMap").getField("CACHE").get(null)
        synchronized(cache) { (cache as MutableMap<*, *>).clear() }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

package app.renbero.start

import app.renbero.stubs.AndroidKeyStoreStub
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric runner for tests that start the whole app from its manifest: the Android Keystore
 * stand-in is installed before RenbeRoApp.onCreate opens its encrypted stores.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: java.lang.reflect.Method) {
        AndroidKeyStoreStub.install()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
